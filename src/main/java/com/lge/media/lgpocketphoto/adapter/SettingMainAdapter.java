/*
 * Supplies rows for the settings ListView from a list of SettingItem. Every row uses one layout
 * holding a category header, a two-line title and info block, a one-line title block and a badge.
 * getView shows the header alone when the item has a category, otherwise the info part with one of
 * the two title blocks chosen by the item's type. For the device info item it asks PocketPhotoDoc
 * whether a newer firmware is reported and, if so, shows the badge with a matching spoken
 * description.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.SettingItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.List;

// Setting Menu ListView Adapter

public class SettingMainAdapter extends BaseAdapter {
	/**
	 * Values of SettingItem.getType: 0 fills the two-line title and info block, 1 the one-line
	 * title block.
	 */
	public static final int ITEM_VIEW_TYPE_TWO_TITLE_ITEM = 0;
	public static final int ITEM_VIEW_TYPE_ONE_TITLE_ITEM = 1;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private int mResource;
	private List<SettingItem> mItems;

	/**
	 * items is kept by reference, and setList clears and refills that same list, so the caller's
	 * list changes with it.
	 */
	public SettingMainAdapter(Context context, int resource, List<SettingItem> items) {
		this.mContext = context;
		this.mResource = resource;
		this.mItems = items;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getCount() {
		return (mItems != null) ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Null for positions at or past the end; a negative position still reaches List.get.
		if (getCount() <= position)
			return null;
		
		return (mItems != null) ? mItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Views are looked up once per inflated row and kept in its tag for reuse.
		if (convertView == null) {		
			convertView = mInflater.inflate(mResource, parent, false);
			holder = new ViewHolder();
			
			holder.mView = convertView;
			// Category View
			holder.mCategoryLayer = convertView.findViewById(R.id.id_category_layer);
			holder.mCategoryView = (TextView) convertView.findViewById(R.id.id_category);
			
			// Info View
			holder.mInfoLayer = convertView.findViewById(R.id.id_info);
			
			holder.mTwoLineView 		= convertView.findViewById(R.id.id_two_line_view);
			holder.mTwoLineTitleView 	= (TextView) convertView.findViewById(R.id.id_two_line_title);
			holder.mTwoLineInfoView 	= (TextView) convertView.findViewById(R.id.id_two_line_info);

			holder.mOneLineView	 		= convertView.findViewById(R.id.id_one_line_view);
			holder.mOneLineTitleView 	= (TextView) convertView.findViewById(R.id.id_one_line_title);
			
			holder.mBadgeView			= (ImageView) convertView.findViewById(R.id.id_badge);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SettingItem item 		= mItems.get(position);
		int type = getItemViewType(position);
		String title 			= item.getTitle();
		String category 		= item.getCategory();
		// info is cast to String, so an item whose info is another type throws ClassCastException
		// here.
		String info 			= (String) item.getInfo();
		int viewID				= item.getViewID();
		
		// A non-null category makes this a header row: only the header shows, and type, title and
		// badge are not applied.
		if (isViewDisplay(holder.mCategoryView, category)) {
			holder.mCategoryView.setText(category);
			
			holder.mCategoryLayer.setVisibility(View.VISIBLE);
			holder.mInfoLayer.setVisibility(View.GONE);
		} else {
			holder.mCategoryLayer.setVisibility(View.GONE);
			holder.mInfoLayer.setVisibility(View.VISIBLE);
			// Badge hidden first because rows are recycled; only the device info branch below
			// turns it back on.
			holder.mBadgeView.setVisibility(View.GONE);

			switch (type) {
			case ITEM_VIEW_TYPE_TWO_TITLE_ITEM:
				holder.mTwoLineView.setVisibility(View.VISIBLE);
				holder.mTwoLineTitleView.setText(title);
				holder.mTwoLineInfoView.setText(info);

				// The unused block is hidden and blanked so a recycled row shows no leftover text.
				holder.mOneLineView.setVisibility(View.GONE);
				holder.mOneLineTitleView.setText("");
				break;
				
			case ITEM_VIEW_TYPE_ONE_TITLE_ITEM:
				holder.mOneLineView.setVisibility(View.VISIBLE);
				holder.mOneLineTitleView.setText(title);
				
				holder.mTwoLineView.setVisibility(View.GONE);
				holder.mTwoLineTitleView.setText("");
				holder.mTwoLineInfoView.setText("");
				break;
			}
			
			// firmware upgrade item
			if (viewID == Define.VIEW_DEVICE_INFO_ID) {
				try {
					// A value of 1 turns the badge on and any other value turns it off; an
					// exception leaves the item's previous flag in place.
					item.setBadgeVisible(((PocketPhotoDoc.getInstance().isNewestVer() == 1) ? true : false)); // shows the new-version badge when a newer firmware is reported
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (item.isBadgeVisible()) {
					holder.mBadgeView.setVisibility(View.VISIBLE);

					// widget content description for firmware upgrade badge
					String desc =  title + ","+info;
					// Title and info joined by a comma are placed into the new-firmware format
					// string and used as the whole row's spoken label.
					String descBadgeTitle = Utils.getStringFormat(R.string.desc_setting_new_fw_status, desc);
					holder.mView.setContentDescription(descBadgeTitle);
				}
			}
		}
		return convertView;
	}	

	/**
	 * Copies into the existing list instead of replacing it, and null leaves it empty; it does not
	 * call notifyDataSetChanged, so the caller must do so to redraw.
	 */
	public void setList(List<SettingItem> list) {
		mItems.clear();
		if (list != null) {
			mItems.addAll(list);
		}
	}
		
	/**
	 * True only when the view exists in the layout and the value is non-null.
	 */
	private boolean isViewDisplay(View view, Object info) {
		return (view != null && info != null) ? true : false;
	}

	// ---------------------------------------------------------------------------
	// View Holder
	// ---------------------------------------------------------------------------
	class ViewHolder {
		View mView;
		
		View mCategoryLayer = null;
		TextView mCategoryView = null;

		View mInfoLayer = null;

		View mTwoLineView = null;
		TextView mTwoLineTitleView = null;
		TextView mTwoLineInfoView = null;

		View mOneLineView = null;
		TextView mOneLineTitleView = null;
		
		ImageView mBadgeView = null;
	}
}
