/*
 * Builds the body of a D-day settings dialog. It loads an existing entry by name, or defaults for
 * a new one, and wires a date picker, a background picker and an opacity picker that all update
 * one live DDayView preview. mDDay, mSelBack, mBackData and mAlpha are the shared state that the
 * picker callbacks write and the OK handler reads and saves through DDayWorker. The result reaches
 * listener as a Bundle on success, or as null on cancel.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.media.lgpocketphoto.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class DDaySettingInitListener extends AlertWorker.OnInitListener {

	private final Activity activity;
	private final AlertWorker.OnAlertListener listener;

	private final String nameDDay;
	private final long photoDay;

	DDaySettingInitListener(AlertWorker.OnAlertListener parentListener,
			AlertWorker.OnAlertListener listener,  Activity activity,
			String nameDDay, long photoDay) {
		super(parentListener);
		this.listener = listener;
		this.activity = activity;

		this.nameDDay = nameDDay;
		this.photoDay = photoDay;
	}

	/**
	 * Cancelling reports null to the caller's listener, so a null argument means no entry was
	 * saved.
	 */
	public void OnCancel() {
		if (listener != null)
			listener.onClick(null);
	}

	/**
	 * Chosen day as a day index, i.e. epoch milliseconds divided by 86,400,000; the preview always
	 * shows photoDay minus this value.
	 */
	long mDDay = 0;
	long mphotoDay = 0;
	/**
	 * Opacity from 0.01 to 1; the alpha picker shows it as a percentage.
	 */
	float mAlpha = 0;
	String mSelBack = null;
	DDayWorker.DDayRes mBackData = null;

	public void onInit(final Dialog alert, final View view) {
		LayoutInflater factory = LayoutInflater.from(activity);
		final View child_view = factory.inflate(R.layout.dialog_dday_setting_body, null);
		LinearLayout body_view = (LinearLayout)view.findViewById(R.id.idBody);
		body_view.addView(child_view);

		((TextView)view.findViewById(R.id.idCaption)).setText(
				R.string.alert_caption_dday_setting);

		view.findViewById(R.id.title_preview).setSelected(true);
		view.findViewById(R.id.title_backPicker).setSelected(true);
		view.findViewById(R.id.title_alphaPicker).setSelected(true);

		final List<String> resAry = new ArrayList<String>();
		final Map<String, DDayWorker.DDayRes> mapRes = DDayWorker.getResourcs();
		resAry.addAll(mapRes.keySet());
		// bNew stays true when no name was passed or DDayWorker has no entry under that name.
		boolean bNew = true;
		if (nameDDay != null) {
			// The entry holds strings in order: background key, day index, alpha. A malformed
			// number makes parseLong or parseFloat throw here.
			String[] data = DDayWorker.get(nameDDay);
			if (data != null) {
				mSelBack = data[0];
				mDDay = Long.parseLong(data[1]);
				mAlpha = Float.parseFloat(data[2]);
				bNew = false;
			}
		}
		Date oldDate;
		Boolean old = false;
		if (bNew) {
			mSelBack = "back1";
			oldDate = new Date(System.currentTimeMillis());
			// Rebuilding from year, month and date drops the time of day, so the index counts
			// local midnights; e.g. today at 15:30 and today at 00:00 give the same mDDay.
			oldDate = new Date(oldDate.getYear(), oldDate.getMonth(), oldDate.getDate());
			mDDay = oldDate.getTime() / (1000 * 60 * 60 * 24);
			mAlpha = 1;
		}
		else {
			old = true;
			// The reverse conversion gives UTC midnight of the stored index. In a zone ahead of
			// UTC, local midnight divides down to the previous day's index, so this Date reads one
			// calendar day earlier than the date first picked.
			oldDate = new Date(mDDay * 1000 * 60 * 60 * 24);
		}

		final EditText editName = (EditText)view.findViewById(R.id.idName);
		editName.setText(nameDDay);

		final DDayView ddayView = (DDayView)view.findViewById(R.id.preview);
		ddayView.setDDay(photoDay - mDDay);

		final DatePicker oDate = (DatePicker)child_view.findViewById(R.id.datePicker);

		// Each branch for a stored entry starts the picker one day after oldDate. A last day of a
		// month (31 in 31-day months, 30 in 30-day months, February 28) becomes the 1st of the
		// next month. December 31 rolls to January of the next year because Date normalizes month
		// 12. Other dates get date + 1.
		if(old) {
			
			if( (oldDate.getMonth() == 0 || oldDate.getMonth() == 2 || oldDate.getMonth() == 4 || oldDate.getMonth() == 6 || oldDate.getMonth() == 7 || oldDate.getMonth() == 9 || oldDate.getMonth() == 11) && oldDate.getDate() == 31){ 
				// 31일인 달은 한달 미래로 인식하게. 
				oldDate.setDate(1);
				oldDate.setMonth( oldDate.getMonth() + 1 );
				
				oDate.init(oldDate.getYear() + 1900, oldDate.getMonth(), oldDate.getDate(), new DatePicker.OnDateChangedListener() {
	
					public void onDateChanged(DatePicker view,   
							int year, int monthOfYear, int dayOfMonth) {
						// Same conversion as for a new entry; picking a date only moves mDDay and
						// the preview and saves nothing until OK.
						long selectedDay = new Date(year - 1900, monthOfYear, dayOfMonth).getTime() / (1000 * 60 * 60 * 24);
						mDDay = selectedDay;
						ddayView.setDDay(photoDay - mDDay);
					}
				});				
			} else if( (oldDate.getMonth() == 3 || oldDate.getMonth() == 5 || oldDate.getMonth() == 8 || oldDate.getMonth() == 10) && oldDate.getDate() == 30 ){
				oldDate.setDate(1);
				oldDate.setMonth( oldDate.getMonth() + 1 );
				
				oDate.init(oldDate.getYear() + 1900, oldDate.getMonth(), oldDate.getDate(), new DatePicker.OnDateChangedListener() {
	
					public void onDateChanged(DatePicker view,   
							int year, int monthOfYear, int dayOfMonth) {
						long selectedDay = new Date(year - 1900, monthOfYear, dayOfMonth).getTime() / (1000 * 60 * 60 * 24);
						mDDay = selectedDay;
						ddayView.setDDay(photoDay - mDDay);
					}
				});				
			} else if(oldDate.getMonth() == 1 && oldDate.getDate() == 28){ 
				oldDate.setDate(1);
				oldDate.setMonth( oldDate.getMonth() + 1 );
				
				oDate.init(oldDate.getYear() + 1900, oldDate.getMonth(), oldDate.getDate(), new DatePicker.OnDateChangedListener() {
	
					public void onDateChanged(DatePicker view,   
							int year, int monthOfYear, int dayOfMonth) {
						long selectedDay = new Date(year - 1900, monthOfYear, dayOfMonth).getTime() / (1000 * 60 * 60 * 24);
						mDDay = selectedDay;
						ddayView.setDDay(photoDay - mDDay);
					}
				});				
			} else if(oldDate.getMonth() == 1 && ((oldDate.getYear() + 0) == 0 && (oldDate.getYear() + 0) != 0 || oldDate.getYear() + 300 == 0) && oldDate.getDate() == 29){
				oldDate.setDate(1);
				oldDate.setMonth( oldDate.getMonth() + 1 );
				
				oDate.init(oldDate.getYear() + 1900, oldDate.getMonth(), oldDate.getDate(), new DatePicker.OnDateChangedListener() {
	
					public void onDateChanged(DatePicker view,   
							int year, int monthOfYear, int dayOfMonth) {
						long selectedDay = new Date(year - 1900, monthOfYear, dayOfMonth).getTime() / (1000 * 60 * 60 * 24);
						mDDay = selectedDay;
						ddayView.setDDay(photoDay - mDDay);
					}
				});				
			} 
			else {
				// Example: with oldDate at March 4, the picker opens at March 5.
				oDate.init(oldDate.getYear() + 1900, oldDate.getMonth(), oldDate.getDate()+1, new DatePicker.OnDateChangedListener() {
	
					public void onDateChanged(DatePicker view,   
							int year, int monthOfYear, int dayOfMonth) {
						long selectedDay = new Date(year - 1900, monthOfYear, dayOfMonth).getTime() / (1000 * 60 * 60 * 24);
						mDDay = selectedDay;
						ddayView.setDDay(photoDay - mDDay);
					}
				});	
				
			}
		} else {

			oDate.init(oldDate.getYear() + 1900, oldDate.getMonth(), oldDate.getDate(), new DatePicker.OnDateChangedListener() {

				public void onDateChanged(DatePicker view,   
						int year, int monthOfYear, int dayOfMonth) {
					long selectedDay = new Date(year - 1900, monthOfYear, dayOfMonth).getTime() / (1000 * 60 * 60 * 24);
					mDDay = selectedDay;
					ddayView.setDDay(photoDay - mDDay);
				}
			});
			
			
		}
		// A stored background key no longer in the resource map falls back to index 0, so the map
		// must hold at least one entry. Index order follows the map's key set.
		int oldIndex = 0;
		if (resAry.contains(mSelBack))
			oldIndex = resAry.indexOf(mSelBack);
		else
			mSelBack = resAry.get(oldIndex);
		mBackData = mapRes.get(resAry.get(oldIndex));
		ddayView.setImageResource(mBackData.mResId);
		ddayView.setTextColor(mBackData.getTextColor());
		ddayView.setAlpha(mAlpha);

		final CustomPicker backPicker = (CustomPicker)view.findViewById(R.id.backPicker);
		// Picker values map one to one onto resAry indices.
		backPicker.setRange(0, mapRes.size() - 1);
		backPicker.setCurrent(oldIndex);
		final ImageView viewRes = new ImageView(backPicker.getContext());
		backPicker.setView(viewRes);
		viewRes.setImageResource(mBackData.mResId);
		backPicker.setAdapter(new CustomPicker.CustomAdapter() {

			// Only a committed change updates the selection and the preview's image and text
			// color.
			public void onChanged(CustomPicker picker, int oldVal, int newVal) {
				String s = resAry.get(newVal);
				mSelBack = s;
				DDayWorker. DDayRes res = mapRes.get(mSelBack);
				mBackData = res;
				ddayView.setTextColor(mBackData.mTxtClr);
				ddayView.setImageResource(mBackData.mResId);
			}

			// Updates only the picker's own thumbnail while scrolling; mSelBack and the preview
			// stay unchanged.
			public void onUpdate(CustomPicker picker, int curVal) {
				DDayWorker.DDayRes res = mapRes.get(resAry.get(curVal));
				viewRes.setImageResource(res.mResId);
			}
		});

		final NumberPicker alphaPicker = (NumberPicker)view.findViewById(R.id.alphaPicker);
		alphaPicker.setRange(1, 100);
		// Example: alpha 0.35 shows as 35. New entries start at 100.
		alphaPicker.setCurrent((int)(mAlpha * 100));
		alphaPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {

			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// Example: 40 becomes 0.4f.
				mAlpha = newVal / 100f;
				ddayView.setAlpha(mAlpha);
			}
		});

		Button okBtn = (Button)view.findViewById(R.id.idOK);
		okBtn.setText(R.string.dialog_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabling blocks a second tap while saving; only the name errors re-enable it,
				// because the other paths dismiss the dialog.
				v.setEnabled(false);
				String dday_name = editName.getText().toString();
				int errCode;
				// A new entry is appended; an existing one is updated under its original name,
				// which also allows renaming to dday_name.
				if (nameDDay == null)
					errCode = DDayWorker.appand(dday_name, mSelBack, mAlpha, mDDay);
				else
					errCode = DDayWorker.update(nameDDay, dday_name, mSelBack, mAlpha, mDDay);

				// Any unlisted error code shows a generic toast and then still runs the success
				// path below.
				switch (errCode) {

					case DDayWorker.ERR_NAME_ALREADY: {
							showToast(R.string.dialog_dday_setting_error_name_already);
							v.setEnabled(true);
						}
						break;

					case DDayWorker.ERR_NAME_VALID: {
							showToast(R.string.dialog_dday_setting_error_name_valid);
							v.setEnabled(true);
						}
						break;

					default: {
							showToast(R.string.dialog_dday_setting_error_name_unknown);
						}
						// falls through to the success handling

					case DDayWorker.ERR_NONE: {
							Bundle boundle = new Bundle();
							boundle.putInt("workid", -1);
							boundle.putString("name", dday_name);
							boundle.putInt("back", mBackData.mResId);
							boundle.putFloat("alpha", mAlpha);
							// The stored value is the day index, but the caller receives the same
							// photoDay - mDDay difference the preview shows.
							boundle.putLong("day", photoDay - mDDay);
							boundle.putInt("color", mBackData.mTxtClr);
							alert.dismiss();
							if (listener != null)
								listener.onClick(boundle);
						}
						break;
				}
			}
		});

		Button noBtn = (Button)view.findViewById(R.id.idCancel);
		noBtn.setTag(null);
		// Cancel is handled by the inherited mClickListener.
		noBtn.setOnClickListener(mClickListener);
	}
	
	void showToast(int resID) {
		AppUtil.createToast(activity, resID, Toast.LENGTH_SHORT);
		AppUtil.showToast();
	}	
}
