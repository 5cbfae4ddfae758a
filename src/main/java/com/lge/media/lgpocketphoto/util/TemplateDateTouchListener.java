package com.lge.media.lgpocketphoto.util;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;

import com.lge.media.lgpocketphoto.edit.template.DetailViewActivity;

class TemplateDateTouchListener implements View.OnTouchListener {

	final TemplateDateInitListener owner;

	private final DetailViewActivity activity;

	TemplateDateTouchListener(	TemplateDateInitListener owner,
								DetailViewActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			new DatePickerDialog(activity,owner.mDateSetListener, AlertWorker.mYear, AlertWorker.mMonth-1, AlertWorker.mDay).show();
		}
		return false;
	}
}
