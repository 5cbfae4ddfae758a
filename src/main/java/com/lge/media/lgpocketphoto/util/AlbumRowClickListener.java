/*
 * Keeps a single checked row in the album picker list, with the adapter's mSelectAlbumPath as the
 * selected path and each row tagged with its album path.
 */
package com.lge.media.lgpocketphoto.util;

import android.view.View;
import android.widget.CheckBox;

import com.lge.media.lgpocketphoto.R;

class AlbumRowClickListener implements View.OnClickListener {
	final AlertWorker.AlbumListAdapter adapter;

	AlbumRowClickListener(AlertWorker.AlbumListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		String newTag = (String)v.getTag();
		if (!adapter.mSelectAlbumPath.equals(newTag)) {
			((CheckBox)v.findViewById(R.id.idCheck)).setChecked(true);
			
			// The previous row is looked up by its path tag and may be absent from the list view,
			// hence the null check; clicking the already selected row changes nothing.
			View preView = adapter.mViewList.findViewWithTag(adapter.mSelectAlbumPath);
			if (preView != null) {
				((CheckBox)preView.findViewById(R.id.idCheck)).setChecked(false);
			}
			
			adapter.mSelectAlbumPath = newTag;
		}
	}
}
