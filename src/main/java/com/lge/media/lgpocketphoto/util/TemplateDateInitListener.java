/*
 * Fills the detail dialog for a template photo. It has a date field changed only through a
 * DatePickerDialog, a memo held to 250 characters and fewer than 15 line breaks, a row of color
 * swatches, and a preview that shows the checked parts in the chosen color. Working values live in
 * static AlertWorker fields: the old and new dates, year, month, day, the swatch row, the selected
 * color index and the scroll view. onInit must therefore run before the nested touch and date-set
 * listeners read them. OK packs date, flags, trimmed memo, color and size into a Bundle for the
 * listener; cancel passes null.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.template.DetailViewActivity;
import com.lge.media.lgpocketphoto.edit.template.TemplateViewActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

class TemplateDateInitListener extends AlertWorker.OnInitListener {
	private final DetailViewActivity activity;
	private final TemplateViewActivity.Data info;
	private final AlertWorker.OnAlertListener listener;
	CheckBox mCheckSize = null;

	TemplateDateInitListener(AlertWorker.OnAlertListener alertListener, DetailViewActivity activity, TemplateViewActivity.Data info,
			AlertWorker.OnAlertListener listener) {
		super(alertListener);
		this.activity = activity;
		this.info = info;
		this.listener = listener;
	}

	@Override
	public void onInit(final Dialog alert, View view)
	{
		{
			LayoutInflater factory = LayoutInflater.from(activity);
			View child_view = factory.inflate(R.layout.dialog_input_detail_body, null);

			// 본체 영역
			LinearLayout body_view = (LinearLayout) view.findViewById(R.id.idBody);
			body_view.addView(child_view);
			
			final TextView detailMemo = (TextView) view.findViewById(R.id.idCaption);
			detailMemo.setText(R.string.alert_caption_detail_memo);
			
			final TextView previewMemo = (TextView)view.findViewById(R.id.dailog_memo_preview);
			previewMemo.setMovementMethod(new ScrollingMovementMethod());

			final CheckBox checkDate = (CheckBox) view.findViewById(R.id.idDateCheck);
			checkDate.setChecked(info.mDateShow);
			// With no stored date text, the image date is shown as yyyy.MM.dd.
			String textDate = info.getDateText();
			if (textDate == null) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
				textDate = formatter.format(info.getImageDate());
			}
			final EditText viewDate = (EditText) view.findViewById(R.id.idDateText);
			viewDate.setText(textDate);
			// TYPE_NULL and the hidden cursor stop typing into the date, so it changes only
			// through the picker opened on touch.
			viewDate.setInputType(InputType.TYPE_NULL);
			viewDate.setCursorVisible(false);

			
			final CheckBox checkMemo = (CheckBox) view.findViewById(R.id.idMemoCheck);
			checkMemo.setChecked(info.mShortShow);
			final EditText viewMemo = (EditText) view.findViewById(R.id.idMemoText);
			
			////////////////////////////////////////////////////////////////////////////////////////////////////
			// DatePicker 에서 쓰이는 변수
			AlertWorker.oldDate = textDate;
			// oldDate keeps the starting text so onDateSet can tell a real change from picking the
			// same day again. These are static fields, so another dialog using them would
			// overwrite them.
			AlertWorker.newDate = textDate;
			// The parsing assumes yyyy.MM.dd: the year from characters 0 to 3, the month from 5 to
			// 6, the day from 8 to 9, so ".03." yields month 3. mMonth is kept 1-based, and the
			// picker converts it.
			AlertWorker.mYear = Integer.parseInt(AlertWorker.newDate.substring(0, 4));
			AlertWorker.mMonth = Integer.parseInt(AlertWorker.newDate.substring(5, 7));
			AlertWorker.mDay = Integer.parseInt(AlertWorker.newDate.substring(8, 10));
			
			// mDateSetListener must be set before the touch listener below can open a picker that
			// reads it through owner.
			mDateSetListener = new TemplateDateSetListener(this, viewDate, info, checkDate, checkMemo, viewMemo, previewMemo);
			
			viewDate.setOnTouchListener(new TemplateDateTouchListener(this, activity));
			////////////////////////////////////////////////////////////////////////////////////////////////////
			
			
			checkDate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// An unchecked date is drawn in gray 0xFF838383 rather than hidden.
					if (isChecked) 
						viewDate.setTextColor(Color.BLACK);
					else
						viewDate.setTextColor(0xFF838383);
					// This is the preview rule, which appears in four places that must stay alike.
					// Both checked gives date, newline and memo; only memo gives the memo; only
					// date gives the date; neither gives an empty preview.
					String previewStr = "";
					if(checkDate.isChecked() && checkMemo.isChecked())
						previewStr = viewDate.getText().toString()+"\n"+viewMemo.getText().toString();
					else if(!checkDate.isChecked() && checkMemo.isChecked())
						previewStr = viewMemo.getText().toString();
					else if(checkDate.isChecked() && !checkMemo.isChecked())
						previewStr = viewDate.getText().toString();
					previewMemo.setText(previewStr);
				}
			});

			if (viewMemo.getText() == null || viewMemo.getText().length()==0) {
				checkMemo.setEnabled(false);
			}
			
			if(info.getShortText() != null)
				checkMemo.setEnabled(true);
			// The memo text is set before addTextChangedListener further down, so loading the
			// stored memo does not run the watcher.
			viewMemo.setText(info.getShortText());
			
			
			//메모 글자수 제한, 글 개수 제한(enter)
			final int maxLength = 250;
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			viewMemo.setFilters(FilterArray);
			// oldMemo holds the stored memo so the watcher can spot an edit that returns to it and
			// restore the original checkbox state.
			AlertWorker.oldMemo = info.getShortText();
			AlertWorker.newMemo = info.getShortText();
			
			final TextWatcher textWatcherInput = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					// newMemo takes the text as it was before each edit, so afterTextChanged can
					// roll back an edit that passes the line limit.
					AlertWorker.newMemo = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					
					// Any edit enables the memo checkbox. The empty-text check at the end disables
					// it again if nothing is left.
					checkMemo.setEnabled(true);
					
					//글개수 제한
					byte[] strbyte = s.toString().getBytes();
					// This counts byte value 10, the line-feed character; for example "a\nb\nc"
					// gives 2.
					int newcount=0;
					for(int i=0;i<strbyte.length;i++)
					{
						//enter
						if(strbyte[i] == 10)
							newcount++;
					}
					
					final int limitLines = 15;
					// At 15 or more line breaks, the text before this edit is put back. That
					// setText runs this watcher once more on the restored text.
					if(newcount >= limitLines){
						viewMemo.setText(AlertWorker.newMemo);
					}
					
					//글의 변화가 원래의 글과 다를경우(원상태로 돌아가는 것은 제외한다)
					if(!AlertWorker.newMemo.equals(s))
						checkMemo.setChecked(true);
					
					//글이 원상태로 돌아 같는 경우
					if (AlertWorker.oldMemo != null && AlertWorker.oldMemo.equals(s.toString())) {
						//원래 체크상태로 복귀한다.
						if (info.mShortShow)
							checkMemo.setChecked(true);
						else
							checkMemo.setChecked(false);
					}
					
					//disabled
					if (viewMemo.getText() == null || viewMemo.getText().length()==0) {
						// An empty memo is disabled and unchecked, so the preview falls back to
						// the date alone.
						checkMemo.setEnabled(false);
						checkMemo.setChecked(false);
					}
					
					String previewStr = "";
					if(checkDate.isChecked() && checkMemo.isChecked())
						previewStr = viewDate.getText().toString()+"\n"+viewMemo.getText().toString();
					else if(!checkDate.isChecked() && checkMemo.isChecked())
						previewStr = viewMemo.getText().toString();
					else if(checkDate.isChecked() && !checkMemo.isChecked())
						previewStr = viewDate.getText().toString();
					previewMemo.setText(previewStr);
				}
			};
			viewMemo.addTextChangedListener(textWatcherInput);
			
			checkMemo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					String previewStr = "";
					if(checkDate.isChecked() && checkMemo.isChecked())
						previewStr = viewDate.getText().toString()+"\n"+viewMemo.getText().toString();
					else if(!checkDate.isChecked() && checkMemo.isChecked())
						previewStr = viewMemo.getText().toString();
					else if(checkDate.isChecked() && !checkMemo.isChecked())
						previewStr = viewDate.getText().toString();
					previewMemo.setText(previewStr);
				}
			});

			// 글자색 변경
			AlertWorker.colorList = (LinearLayout)view.findViewById(R.id.idColorList);
			// colorList에 childview 추가
			for (int i = 0; i < AlertWorker.arrColorList.length; i++) {
				// The tag is the palette index. The same index picks the hex string in
				// arrColorList and the normal and selected images in arrColorListValue and
				// arrSelectedColorListValue.
				ImageView iv = new ImageView(activity);
				iv.setTag(i);
				iv.setImageResource(AlertWorker.arrColorListValue[i]);
				AlertWorker.colorList.addView(iv);
				iv.setPadding(5, 0, 5, 0);
				
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Choosing a color hides the soft keyboard opened for the memo.
						InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(viewMemo.getWindowToken(), 0);
						Integer colorType = (Integer) v.getTag();
						// Finding the previous swatch by index assumes the loop added the image
						// views as the row's children in palette order.
						ImageView prevSelectedIv = (ImageView)AlertWorker.colorList.getChildAt(AlertWorker.mSelectedColor);
						prevSelectedIv.setImageResource(AlertWorker.arrColorListValue[AlertWorker.mSelectedColor]);

						AlertWorker.mSelectedColor = colorType;
						ImageView iv = (ImageView) v;
						iv.setImageResource(AlertWorker.arrSelectedColorListValue[colorType]);

						previewMemo.setTextColor(Color.parseColor(AlertWorker.arrColorList[colorType]));
						
						// Palette index 2 gets a light gray preview background and all others get
						// white. The same rule is applied when the initial color is matched below.
						if(colorType == 2)
						previewMemo.setBackgroundColor(Color.LTGRAY);
						else
						previewMemo.setBackgroundColor(Color.WHITE);
					}
				});
			}
			
			// 글자 색
			String hexColor = String.format("#%06X", (0xFFFFFF & info.getTextColor())).toLowerCase();
			previewMemo.setTextColor(Color.parseColor(hexColor));
			for(int i=0;i<AlertWorker.arrColorList.length;i++)
			{
				// If no palette entry matches, mSelectedColor keeps its earlier static value and
				// no swatch is highlighted.
				if(AlertWorker.arrColorList[i].equals(hexColor))
				{
					AlertWorker.mSelectedColor = i;
					if(AlertWorker.mSelectedColor == 2)
						previewMemo.setBackgroundColor(Color.LTGRAY);
					else
						previewMemo.setBackgroundColor(Color.WHITE);

					// 선택된 이미지만 따로 selected 이미지로 변경함.
					ImageView imageview = (ImageView) AlertWorker.colorList.getChildAt(i);
					imageview.setImageResource(AlertWorker.arrSelectedColorListValue[i]);
					break;
				}
			}
			
			AlertWorker.hScroll = (HorizontalScrollView)view.findViewById(R.id.idColorScroll);
			// Half a second later, a selected index above 4 scrolls the swatch row right, so that
			// swatch is visible once the row has laid out.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(AlertWorker.mSelectedColor > 4)
						AlertWorker.hScroll.scrollBy(AlertWorker.hScroll.getRight(), AlertWorker.hScroll.getTop());
				}
			}, 500);
			
			// Builds the first preview from the initial checkbox states, using the same rule as
			// the listeners.
			String previewStr = "";
			if(checkDate.isChecked() && checkMemo.isChecked())
				previewStr = viewDate.getText().toString()+"\n"+viewMemo.getText().toString();
			else if(!checkDate.isChecked() && checkMemo.isChecked())
				previewStr = viewMemo.getText().toString();
			else if(checkDate.isChecked() && !checkMemo.isChecked())
				previewStr = viewDate.getText().toString();
			previewMemo.setText(previewStr);
			
			
			Button okBtn = (Button) view.findViewById(R.id.idOK);
			okBtn.setText(R.string.dialog_ok);
			okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// data 적용
					////////////////////////////////////////////////////////////////////////////////////////////////////
					
					Bundle bundle = new Bundle();
					info.getDateText();
					// The date comes from info, which onDateSet updates only when the pick differs
					// from the starting date, not from the text field.
					bundle.putString("date", info.getDateText());
					bundle.putBoolean("dateShow", checkDate.isChecked());
					
					String sMemo = viewMemo.getText().toString();
					if (sMemo != null) sMemo = sMemo.trim();
					bundle.putString("memo", sMemo);
					bundle.putBoolean("memoShow", checkMemo.isChecked());
					// The color is the hex entry of the selected swatch parsed to an int. The size
					// is an integer read from a string resource.
					bundle.putInt("textColor", Color.parseColor(AlertWorker.arrColorList[AlertWorker.mSelectedColor]));

					bundle.putInt("textSize", Integer.valueOf(AppUtil.getString(R.string.dailog_default_memo_font_size)));

					////////////////////////////////////////////////////////////////////////////////////////////////////
					alert.dismiss();
					// The dialog is dismissed before the listener receives the Bundle.
					if (listener != null) {
						listener.onClick(bundle);
					}
				}
			});

			// As in the album picker, the cancel button has a null tag and the base class's
			// mClickListener.
			Button noBtn = (Button) view.findViewById(R.id.idCancel);
			noBtn.setTag(null);
			noBtn.setOnClickListener(mClickListener);
		}
	}
	
	@Override
	public void OnCancel()
	{
		// A null Bundle reports a cancelled edit.
		if (listener != null) {
			listener.onClick(null);
		}
	}

	/**
	 * Applies a date picked in the picker to the static year, month and day, to info, to the date
	 * field and to the preview.
	 */
	static class TemplateDateSetListener implements DatePickerDialog.OnDateSetListener {

		final TemplateDateInitListener owner;
		private final EditText viewDate;
		private final TemplateViewActivity.Data info;
		private final CheckBox checkDate;
		private final CheckBox checkMemo;
		private final EditText viewMemo;
		private final TextView previewMemo;

		TemplateDateSetListener(	TemplateDateInitListener owner,
									EditText editDate,
									TemplateViewActivity.Data info,
									CheckBox checkDate,
									CheckBox checkMemo,
									EditText editMemo,
									TextView previewMemo) {
			this.owner = owner;
			this.viewDate = editDate;
			this.info = info;
			this.checkDate = checkDate;
			this.checkMemo = checkMemo;
			this.viewMemo = editMemo;
			this.previewMemo = previewMemo;
		}

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			AlertWorker.mYear = year;
			// The picker gives a 0-based month, so mMonth is stored 1-based to match the parsed
			// value.
			AlertWorker.mMonth = monthOfYear + 1;
			AlertWorker.mDay = dayOfMonth;

			// Builds yyyy.MM.dd with zero-padding, so monthOfYear 0 and dayOfMonth 5 give ".01.05"
			// after the year.
			AlertWorker.newDate = Integer.toString(year) + "." 
			+ String.format("%02d", monthOfYear + 1) + "."
			+ String.format("%02d", dayOfMonth);

			// Picking the starting date again shows the stored text and leaves info as it is. Any
			// other date is written into info and shown.
			if (AlertWorker.oldDate.equals(AlertWorker.newDate)) {
				viewDate.setText(info.getDateText());
			}
			else {
				info.putDateText(AlertWorker.newDate);
				viewDate.setText(AlertWorker.newDate);
			}
			// Picking a date turns date display on. If that changes the state, the checkbox
			// listener also runs before the preview is rebuilt here.
			checkDate.setChecked(true);

			String previewStr = "";
			if(checkDate.isChecked() && checkMemo.isChecked()) {
				previewStr = viewDate.getText().toString() + "\n" + viewMemo.getText().toString();
			}
			else {
				if(!checkDate.isChecked() && checkMemo.isChecked()) {
					previewStr = viewMemo.getText().toString();
				}
				else {
					if(checkDate.isChecked() && !checkMemo.isChecked()) {
						previewStr = viewDate.getText().toString();
					}
				}
			}
			previewMemo.setText(previewStr);
		}
	}

	/**
	 * Opens the date picker on the shared mDateSetListener when the date field is tapped.
	 */
	static class TemplateDateTouchListener implements View.OnTouchListener {

		final TemplateDateInitListener owner;

		private final DetailViewActivity activity;

		TemplateDateTouchListener(	TemplateDateInitListener owner,
									DetailViewActivity activity) {
			this.owner = owner;
			this.activity = activity;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Only touch-up opens the picker, so one tap opens one dialog. The month is passed
				// back as 0-based.
				new DatePickerDialog(activity,owner.mDateSetListener, AlertWorker.mYear, AlertWorker.mMonth-1, AlertWorker.mDay).show();
			}
			// Returning false leaves the touch unconsumed, so the field still receives its normal
			// handling.
			return false;
		}
	}
}
