/*
 * Shows a single-field text dialog prefilled with text and capped at 27 characters. OK returns the
 * trimmed input to listener; cancel returns null.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;

class InputTextInitListener extends AlertWorker.OnInitListener {

	private final Activity activity;
	private final String text;
	private final AlertWorker.OnAlertListener listener;

	InputTextInitListener(	AlertWorker.OnAlertListener parentListener, 
							Activity activity, 
							String text,
							AlertWorker.OnAlertListener listener) {
		super(parentListener);
		this.activity = activity;
		this.text = text;
		this.listener = listener;
	}

	public void onInit(final Dialog alert, View view) {
		View child_view = LayoutInflater.from(activity)
			.inflate(R.layout.dialog_input_description_body, null);

		LinearLayout body_view = (LinearLayout)view.findViewById(R.id.idBody);
		body_view.addView(child_view);

		((TextView)view.findViewById(R.id.idCaption)).setText(
				R.string.alert_caption_input_longtext);

		final EditText viewEdit = (EditText)child_view.findViewById(R.id.descript_edit);
		viewEdit.setHint(R.string.default_text_long);
		// LengthFilter also truncates the prefilled text to 27 characters, since setText runs
		// after the filter is set.
		viewEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(27)});
		viewEdit.setText(text);

		Button okBtn = (Button)view.findViewById(R.id.idOK);
		okBtn.setText(R.string.dialog_ok);
		okBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String newLongText = viewEdit.getText().toString();
						// Trimming means input of only spaces comes back as an empty string, not
						// null; null is reserved for cancel.
						newLongText = newLongText.trim();
						// The dialog is dismissed before the listener runs, so the listener can
						// open another dialog.
						alert.dismiss();
						if(listener!=null) listener.onClick(newLongText);
					}
				}
			);

		Button noBtn = (Button)view.findViewById(R.id.idCancel);
		noBtn.setTag(null);
		// Cancel goes through the inherited mClickListener.
		noBtn.setOnClickListener(mClickListener);
	}

	public void OnCancel() {
		if(listener!=null) listener.onClick(null);
	}

}
