package com.lge.media.lgpocketphoto.util;

import android.app.DatePickerDialog;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.edit.template.TemplateViewActivity;

class TemplateDateSetListener implements DatePickerDialog.OnDateSetListener {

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
		AlertWorker.mMonth = monthOfYear + 1;
		AlertWorker.mDay = dayOfMonth;

		AlertWorker.newDate = Integer.toString(year) + "." 
		+ String.format("%02d", monthOfYear + 1) + "."
		+ String.format("%02d", dayOfMonth);

		if (AlertWorker.oldDate.equals(AlertWorker.newDate)) {
			viewDate.setText(info.getDateText());
		}
		else {
			info.putDateText(AlertWorker.newDate);
			viewDate.setText(AlertWorker.newDate);
		}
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
