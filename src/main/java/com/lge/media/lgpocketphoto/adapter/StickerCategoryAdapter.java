/*
 * Supplies the sticker category tab strip, where each row shows a category icon as the background
 * of a check image. A row is marked selected when its position equals mSelectIndex.
 * setSelectedIndex changes the index and triggers a redraw. While rows are built, the widest
 * measured row width seen so far is recorded and exposed through getItemWidth.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.model.EditItem;

import java.util.List;

public class StickerCategoryAdapter extends BaseAdapter {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = StickerCategoryAdapter.class.getSimpleName();

	private int mItemWidth = 0;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private List<EditItem> mItems;
	
	/**
	 * Starts at 0, so the first category is selected before any call to setSelectedIndex.
	 */
	int mSelectIndex = 0;
	
	public StickerCategoryAdapter(Context context, List<EditItem> items) {
		super();
		this.mContext = context;
		this.mResource = R.layout.row_sticker_tab_thumb;
		this.mItems = items;
		
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if( getCount() <= position ){
			return null;
		}
		return mItems!=null? mItems.get(position) : 0;
	}
	
	public void setSelectedIndex(int index) {
		this.mSelectIndex = index;

		this.notifyDataSetChanged();
	}
	
	public int getItemWidth() {
		return mItemWidth;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			holder.mView = convertView;
			holder.mCheck = (ImageView) convertView.findViewById(R.id.id_check); 
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		body: {
			EditItem item = mItems.get(position);
			if (position == mSelectIndex) {
				holder.mCheck.setSelected(true);
			} else {
				holder.mCheck.setSelected(false);
			}
			holder.mCheck.setBackgroundResource(item.getIcon());
			
			// getMeasuredWidth is 0 for a freshly inflated row that has not yet been measured, so
			// the width only grows as measured rows are reused and never shrinks.
			int doc_w = convertView.getMeasuredWidth();
			if (mItemWidth < doc_w) {
				mItemWidth = doc_w; 
			}
		}
		return convertView;
	}
	
	/**
	 * Forwards to the base class only; it adds no behavior.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
	}

	/**
	 * Replaces the reference without redrawing and keeps mSelectIndex; if the new list is shorter
	 * than that index, no row appears selected.
	 */
	public void setItems(List<EditItem> items) {
		mItems = items;
	}
	
	class ViewHolder {
		View mView;
		ImageView mCheck;
	}
}
