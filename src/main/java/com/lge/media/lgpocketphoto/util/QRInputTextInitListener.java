package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;

/**
 * Input dialog with a caller-supplied caption, description and optional length cap. OK passes the
 * trimmed text and cancel passes null.
 */
class QRInputTextInitListener extends AlertWorker.OnInitListener {

	private final Activity activity;
	private final String caption;
	private final int maxLength;
	private final String description;
	private final String initText;
	private final AlertWorker.OnAlertListener listener;

	QRInputTextInitListener(	AlertWorker.OnAlertListener parentListener, 
							Activity activity, 
							String caption,
							int maxLength,
							String description,
							String initText,
							AlertWorker.OnAlertListener listener) {
		super(parentListener);
		this.activity = activity;
		this.caption = caption;
		this.maxLength = maxLength;
		this.description = description;
		this.initText = initText;
		this.listener = listener;
	}

	public void onInit(final Dialog alert, View view) {
		View child_view = LayoutInflater.from(activity)
			.inflate(R.layout.dialog_info_qr_body, null);

		LinearLayout body_view = (LinearLayout)view.findViewById(R.id.idBody);
		body_view.addView(child_view);

		((TextView)view.findViewById(R.id.idCaption)).setText(caption);

		final EditText viewEdit = (EditText)child_view.findViewById(R.id.idEdit);
		// maxLength of zero or less means no limit.
		if (maxLength > 0)
			viewEdit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
		TextView viewDescription = (TextView)child_view.findViewById(R.id.idDescription);
		viewDescription.setText(description);

		if(initText != null) {
			viewEdit.setText(initText);
			// Puts the cursor at the end of the preset text.
			viewEdit.setSelection(initText.length());
		}

		// The keyboard opens as soon as the dialog shows.
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		Button okBtn = (Button)view.findViewById(R.id.idOK);
		okBtn.setText(R.string.dialog_ok);
		okBtn.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						String newLongText = viewEdit.getText().toString();
						newLongText = newLongText.trim();
						// The dialog is dismissed before the listener runs. A non-null string
						// means OK and null means cancel.
						alert.dismiss();
						if(listener!=null) listener.onClick(newLongText);
					}
				}
			);

		Button noBtn = (Button)view.findViewById(R.id.idCancel);
		noBtn.setTag(null);
		noBtn.setOnClickListener(mClickListener);
	}

	public void OnCancel() {
		if(listener!=null) listener.onClick(null);
	}

}
