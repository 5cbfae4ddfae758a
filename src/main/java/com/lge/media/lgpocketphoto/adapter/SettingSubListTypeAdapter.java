/*
 * Builds the rows of a settings sub-list, picking one of five row kinds for each item from its
 * type: title with info text, title with a move-setting image, title with a switch, title with a
 * check image, or title with a battery gauge. One layout resource holds every widget. Each getView
 * call inflates or reuses that layout, caches its widget lookups in a ViewHolder, shows the
 * widgets the row's kind needs and hides the rest. Device error, battery and firmware state are
 * read from the PocketPhotoDoc singleton. The last view built for each position is kept so callers
 * can fetch it through getView(int).
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.custom.CheckableImageButton;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.DeviceModel;
import com.lge.media.lgpocketphoto.model.SettingItem;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingSubListTypeAdapter extends BaseAdapter {
	/**
	 * These values are what SettingItem.getType returns, and they must stay within 0 to 4 because
	 * getViewTypeCount reports 5; the list view only recycles a row into another row of the same
	 * kind.
	 */
	public static final int ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM = 0; // 타이틀과
	// 정보와
	// 부가info(배지/아이콘
	// 표시)로 이루어진 리스트
	public static final int ITEM_VIEW_TYPE_ONE_TITLE_ITEM = 1; // 타이틀만 있는 리스트
	// (정보, 부가info 없음)
	public static final int ITEM_VIEW_TYPE_ONE_TITLE_SWITCH_ITEM = 2; // 타이틀, 스위치로
	// 이루어진 리스트
	public static final int ITEM_VIEW_TYPE_ONE_TITLE_CHECK_ITEM = 3; // 타이틀과 체크
	// 이미지지버튼로
	// 이루어진 리스트
	public static final int ITEM_VIEW_TYPE_ONE_TITLE_BATTERY_ITEM = 4; // 타이틀과
	// 배터리로
	// 이루어진 리스트
	
	private Context mContext;

	private LayoutInflater mInflater;

	private int mResource;

	private List<SettingItem> mItems;

	/**
	 * Holds one slot per item, filled with placeholder Views at construction and replaced by each
	 * row built in getView; it is sized once from the constructor's list and setList does not
	 * resize it.
	 */
	private  List<View> mViews;

	CheckableImageButton.OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * The items list is kept by reference, not copied, so setList later clears and refills the
	 * caller's own list; items must be non-null because its size is read here.
	 */
	public SettingSubListTypeAdapter(Context context, int resource,
			List<SettingItem> items) {
		super();
		this.mContext = context;
		this.mResource = resource;
		this.mItems = items;

		mViews = new ArrayList<View>();
		for(int i=0; i<mItems.size(); i++){
			mViews.add(new View(mContext));
		}
		
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemViewType(int position) {
		return mItems.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	public List<SettingItem> getList() {
		return mItems;
	}
	
	/**
	 * Refills the existing list in place instead of swapping the reference, and a null argument
	 * just empties it; no redraw is triggered, so the caller must call notifyDataSetChanged.
	 */
	public void setList(List<SettingItem> items){		
		this.mItems.clear();
		if(items != null){
			this.mItems.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the count yields null instead of an exception, but a negative
		// position still reaches mItems.get.
		if (getCount() <= position) {
			return null;
		}
		return mItems != null ? mItems.get(position) : null;
	}

	/**
	 * Returns the last row view built for this position, the placeholder if the row was never
	 * drawn, or null when the position is outside mViews, because the lookup exception is
	 * swallowed.
	 */
	public View getView(int position) {
		View view = null;
		if(mViews != null){
			try{
				view = mViews.get(position);
			}catch(Exception e){
				view = null;
			}
		}		
		return view;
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
			holder.mTitleView = (TextView) convertView
					.findViewById(R.id.id_title);
			holder.mInfoView = (TextView) convertView
					.findViewById(R.id.id_info);
			
			holder.mFwInfoView = (TextView) convertView
					.findViewById(R.id.id_fw_new_info);
			
			holder.mBatteryView = convertView
					.findViewById(R.id.id_battery);
			
			holder.mSwitch = (ImageView) convertView
					.findViewById(R.id.id_switch);
			holder.mBadge = (ImageView) convertView
					.findViewById(R.id.id_badge);
			holder.mMoveSetting = (ImageView) convertView
					.findViewById(R.id.id_move_setting);
			holder.mCheck = (ImageView) convertView
					.findViewById(R.id.id_check);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Because convert views are recycled, the same view object can end up stored under several
		// positions, so an entry for a scrolled-off position may now display another item.
		mViews.set(position, convertView);

		body: {
			Log.d("Adapter","SubListTypeAdapter position: " + position);
			
			SettingItem item = mItems.get(position);
			holder.mId = item.getViewID();
			
			int type = this.getItemViewType(position);			
			String title = item.getTitle();

			// Every case sets the visibility of every widget because a recycled row of the same
			// kind may still carry what the previous item showed, such as a visible firmware
			// badge.
			switch (type) {
			case ITEM_VIEW_TYPE_ONE_TITLE_ONE_INFO_ITEM: {
				holder.mTitleView.setText(title);
				String info = (String)item.getInfo();
				holder.mInfoView.setText(info);
				holder.mInfoView.setVisibility(View.VISIBLE);

				holder.mFwInfoView.setText(info);
				holder.mBadge.setVisibility(View.GONE);
				holder.mFwInfoView.setVisibility(View.GONE);
				holder.mBatteryView.setVisibility(View.GONE);
				// The device status text turns the warning color only when a device is connected
				// and DataParseHelper treats its error code as an error; with no connected device
				// the normal color is used.
				if(item.getViewID() == Define.VIEW_DEVICE_STATUS_ID){ // error status item
					DeviceModel device = PocketPhotoDoc.getInstance().getConnectDeviceItem();
					if(device!= null){
						int error_code = device.getErrorCode();					
						if(DataParseHelper.getInstance().isDeviceErrorStatus(error_code)){
							holder.mInfoView.setTextColor(Utils.getColor(R.color.setting_sub_menu_list_warning_info));
						}else{
							holder.mInfoView.setTextColor(Utils.getColor(R.color.setting_sub_menu_list_info));
						}
					}else{
						holder.mInfoView.setTextColor(Utils.getColor(R.color.setting_sub_menu_list_info));
					}
				}else if(item.getViewID() == Define.VIEW_FIRMWARE_VER_ID){ // firmware info item
					// Only a value of 1 swaps the plain info text for the badge and the firmware
					// info text; any other value keeps the defaults set above: info shown, badge
					// and firmware text hidden.
					if(PocketPhotoDoc.getInstance().isNewestVer() == 1){
						holder.mBadge.setVisibility(View.VISIBLE);
						holder.mFwInfoView.setVisibility(View.VISIBLE);
						holder.mInfoView.setVisibility(View.GONE);

						holder.mView.setContentDescription(Utils.getStringFormat(R.string.desc_setting_new_fw_status, title + ", " + info));
					}
				}else{
					holder.mInfoView.setTextColor(Utils.getColor(R.color.setting_sub_menu_list_info));
				}
				
				holder.mMoveSetting.setVisibility(View.GONE);
				holder.mSwitch.setVisibility(View.GONE);
				holder.mCheck.setVisibility(View.GONE);
				break;
			}
			case ITEM_VIEW_TYPE_ONE_TITLE_ITEM: {
				holder.mTitleView.setText(title);
				holder.mInfoView.setVisibility(View.GONE);

				holder.mFwInfoView.setVisibility(View.GONE);
				holder.mBatteryView.setVisibility(View.GONE);
				
				holder.mMoveSetting.setVisibility(View.VISIBLE);
				holder.mSwitch.setVisibility(View.GONE);
				holder.mCheck.setVisibility(View.GONE);
				holder.mBadge.setVisibility(View.GONE);
				break;
			}
			case ITEM_VIEW_TYPE_ONE_TITLE_SWITCH_ITEM: {
				holder.mView.setTag(title);
				holder.mTitleView.setText(title);				
				// For switch and check rows, info must hold a Boolean; a null would fail when it
				// is unboxed for setSelected or for the description.
				Boolean on = (Boolean)item.getInfo();
				holder.mSwitch.setSelected((Boolean)item.getInfo());
				holder.mView.setContentDescription(new StringBuilder().append(title).append(on? Utils.getString(R.string.desc_selected) : Utils.getString(R.string.desc_not_selected)).toString());
						
				holder.mInfoView.setVisibility(View.GONE);
				holder.mFwInfoView.setVisibility(View.GONE);
				holder.mBatteryView.setVisibility(View.GONE);
				holder.mMoveSetting.setVisibility(View.GONE);
				holder.mCheck.setVisibility(View.GONE);

				holder.mSwitch.setVisibility(View.VISIBLE);
				holder.mBadge.setVisibility(View.GONE);
				break;
			}
			case ITEM_VIEW_TYPE_ONE_TITLE_CHECK_ITEM: {
				holder.mTitleView.setText(title);
				// The item's position is stored on the check image's tag and is overwritten each
				// time a recycled row is bound to another item.
				holder.mCheck.setTag(Integer.valueOf(position));
								
				Boolean on = (Boolean)item.getInfo();
				holder.mCheck.setSelected(on);				
				holder.mView.setContentDescription(new StringBuilder().append(title).append(on? Utils.getString(R.string.desc_selected) : Utils.getString(R.string.desc_not_selected)).toString());
				
				holder.mInfoView.setVisibility(View.GONE);
				holder.mFwInfoView.setVisibility(View.GONE);
				holder.mBatteryView.setVisibility(View.GONE);
				holder.mMoveSetting.setVisibility(View.GONE);
				holder.mSwitch.setVisibility(View.GONE);

				holder.mCheck.setVisibility(View.VISIBLE);
				holder.mBadge.setVisibility(View.GONE);
				break;
			}
			case ITEM_VIEW_TYPE_ONE_TITLE_BATTERY_ITEM: {
				holder.mTitleView.setText(title);				
				holder.mBatteryView.setVisibility(View.VISIBLE);
				// The gauge is filled only for the battery status id; other items of this kind
				// show the battery view as it was last left.
				if(item.getViewID() == Define.VIEW_BATTERY_STATUS_ID){ // battery info item
					View batteryImg = holder.mBatteryView.findViewById(R.id.id_battery_view);
					TextView batteryTv = (TextView)holder.mBatteryView.findViewById(R.id.id_battery_level);
					int batteryLevel = 0;
					int batteryImgResId = R.drawable.battery_0;
					int batteryResId = 0;
					// Zero defaults are applied first, so when no device is connected the gauge
					// shows battery_0 and 0% rather than an earlier row's values.
					String batteryPercent = "0%";					
					batteryImg.setBackgroundResource(batteryImgResId);
					batteryTv.setText(batteryPercent);
					
					int level = 0;
					DeviceModel connectDevice = PocketPhotoDoc.getInstance().getConnectDeviceItem();
					if(connectDevice != null){
						int battery = connectDevice.getBattery();
						batteryResId = R.string.desc_setting_battery_normal_status;
						// level rounded down to tens for the description
						String batteryLevelDesc = String.valueOf(battery / 10) + "0";
						// The ranges are: 90 and up gives battery_100, 80–89 battery_80, 60–79
						// battery_60, 40–59 battery_40, and 20–39 battery_20. Below 20 the image
						// stays battery_0 and the description switches to the low-status string
						// with "20". For example, 57 gives battery_40, the text "57%" and the
						// description level "50".
						if(battery >= 90){
							batteryImgResId = R.drawable.battery_100;
						}else if(battery < 90 && battery >= 80){
							batteryImgResId = R.drawable.battery_80;
						}else if(battery < 80 && battery >= 60){
							batteryImgResId = R.drawable.battery_60;
						}else if(battery < 60 && battery >= 40){
							batteryImgResId = R.drawable.battery_40;
						}else if(battery < 40 && battery >= 20){
							batteryImgResId = R.drawable.battery_20;
						}else{
							batteryResId = R.string.desc_setting_battery_low_status;
							batteryLevelDesc = "20";
						}
						level = battery;
						
						batteryImg.setBackgroundResource(batteryImgResId);
						// A reported level of 0 or less is shown as 5%. For example, 0 gives
						// battery_0, "5%" and the low-status description with "20".
						batteryLevel = (level > 0)? level : 5;
						batteryPercent = batteryLevel + "%";
						batteryTv.setText(batteryPercent);
						
						holder.mView.setContentDescription(Utils.getStringFormat(batteryResId, title, batteryLevelDesc));
						
					}
				}
				holder.mInfoView.setVisibility(View.GONE);
				holder.mBadge.setVisibility(View.GONE);
				holder.mFwInfoView.setVisibility(View.GONE);
				holder.mMoveSetting.setVisibility(View.GONE);
				holder.mSwitch.setVisibility(View.GONE);
				holder.mCheck.setVisibility(View.GONE);
				break;
			}
			}
		}
		Log.d("ListTypeAdapter", "getView: 3");
		return convertView;

		
		
	}

	public void setOnCheckedChangeListener(CheckableImageButton.OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	/**
	 * Caches the widget references of one inflated row and is stored as that row's tag; mId is
	 * overwritten with the item's view id on every bind.
	 */
	class ViewHolder {
		View mView;
		TextView mTitleView;
		TextView mInfoView;
		TextView mFwInfoView; 
		View mBatteryView;
		ImageView mMoveSetting;
		ImageView mBadge;
		ImageView mSwitch;
		ImageView mCheck;
		public int mId;

		public ViewHolder() {
			mTitleView = null;
			mInfoView = null;
			mFwInfoView = null;
			mBatteryView = null;
			mMoveSetting = null;
			mBadge = null;
			mSwitch = null;
			mCheck = null;
			mId = 0;
		}

	}
}
