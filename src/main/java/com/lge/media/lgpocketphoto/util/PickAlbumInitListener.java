/*
 * Fills the album-picker dialog with one row per bucket path, sorted by the folder name after the
 * last '/', and keeps the caller's current album checked and scrolled into view. OK reports the
 * checked path in a Bundle under "albumPath" with "buttonId" set to BUTTON_POSITIVE. If nothing is
 * checked, OK shows a toast and leaves the dialog open. Cancel and OnCancel pass null to the
 * listener.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PickAlbumInitListener extends AlertWorker.OnInitListener {
	private final Activity activity;
	private final List<String> bucketPaths;
	private final String albumPath;
	private final int resIdOk;
	private final AlertWorker.OnAlertListener listener;

	/**
	 * alertListener goes to the base class; listener is the one this class calls with the result
	 * or with null.
	 */
	PickAlbumInitListener(AlertWorker.OnAlertListener alertListener, Activity activity, List<String> bucketPaths, String albumPath,
			int resIdOk, AlertWorker.OnAlertListener listener) {
		super(alertListener);
		this.activity = activity;
		this.bucketPaths = bucketPaths;
		this.albumPath = albumPath;
		this.resIdOk = resIdOk;
		this.listener = listener;
	}

	@Override
	public void onInit(Dialog alert, View view)
	{
		// 본체 영역
		View child_view = LayoutInflater.from(activity).inflate(R.layout.dialog_pick_album_body, null);
		LinearLayout body_view = (LinearLayout) view.findViewById(R.id.idBody);
		body_view.addView(child_view);
		
		// 제목 영역
		{
			TextView viewCaption = (TextView) view.findViewById(R.id.idCaption);
			viewCaption.setText(R.string.alert_caption_pick_album);
		}

		// 앨범 목록
		{
			ListView viewList = (ListView) child_view.findViewById(R.id.idList);

			final Map<String, AlertWorker.AlbumItem> albumMap = new HashMap<String, AlertWorker.AlbumItem>();
			for (String path: bucketPaths) {
				AlertWorker.AlbumItem item = new AlertWorker.AlbumItem();
				item.album_path = path;
				// The album name is the text after the last '/', so "/x/y/Camera" gives "Camera";
				// a path with no '/' gives index -1 and keeps the whole string.
				int index = path.lastIndexOf('/');
				item.album_name = path.substring(index+1);
				item.image = ImageDBManager.getAlbumImage(path);
				
				// A duplicate path overwrites its map entry but stays twice in the list, so both
				// rows share one AlbumItem.
				albumMap.put(path, item);
			}
			
			// 앨범 이름 소트
			Collections.sort(bucketPaths, new Comparator<String>() {
				@Override
				public int compare(String lhs, String rhs) {
					String album_name_lhs = albumMap.get(lhs).album_name;
					String album_name_rhs = albumMap.get(rhs).album_name;
					
					return album_name_lhs.compareTo(album_name_rhs);
				}
			});
			
			// The adapter reads names and images from the map, keyed by the sorted path list, and
			// remembers the list view so rows can find each other by tag when checked.
			final AlertWorker.AlbumListAdapter adapter = new AlertWorker.AlbumListAdapter<String>(alert.getContext(), R.layout.dialog_pick_album_body_row, bucketPaths);
			adapter.setMap(albumMap);
			adapter.setSelect(albumPath);
			adapter.setListView(viewList);
			viewList.setAdapter(adapter);
			
			if (albumPath != null) {
				// Runs after the sort, so pos is the position of the selected row in the sorted
				// list; a path not in the list is simply not scrolled to.
				int pos = bucketPaths.indexOf(albumPath);
				if (pos >= 0) {
					viewList.setSelection(pos);
				}
			}
			
			Button okBtn = (Button)child_view.findViewById(R.id.idOK);
			okBtn.setText(resIdOk);
			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String selAlbumPath = adapter.getSelect();
					if (selAlbumPath == null) {
						AppUtil.createToast(activity, R.string.alert_albumpick_onlyselect, Toast.LENGTH_SHORT);
						AppUtil.showToast();
					} else {
						// The dialog is dismissed before the listener runs, so the listener can
						// open another dialog.
						mAlert.dismiss();
						
						Bundle boundle = new Bundle();
						boundle.putInt("buttonId", DialogInterface.BUTTON_POSITIVE);
						boundle.putString("albumPath", selAlbumPath);

						if (listener != null) {
							listener.onClick(boundle);
						}
					}
				}
			});
			
			Button noBtn = (Button)child_view.findViewById(R.id.idCancel);
			// The cancel button carries a null tag and uses the shared mClickListener from the
			// base class.
			noBtn.setTag(null);
			noBtn.setOnClickListener(mClickListener);			
		}
	}
	
	@Override
	public void OnCancel()
	{
		// A null Bundle tells the listener the pick was cancelled.
		if (listener != null) {
			listener.onClick(null);
		}
	}
}
