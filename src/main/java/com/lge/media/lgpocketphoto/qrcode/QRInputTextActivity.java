/*
 * Shows a dialog-styled text input screen and returns the entered text to the caller. onCreate
 * reads the caption, description, starting text and an optional length limit from the launching
 * intent and fills the layout. OK returns the text in a "text" extra with RESULT_OK, while Cancel
 * and Back close the screen with the default cancelled result. The NFCManager is enabled and
 * disabled along with the screen's foreground lifecycle.
 */
package com.lge.media.lgpocketphoto.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

public class QRInputTextActivity extends Activity
{
	/**
	 * Created in onCreate and released in onDestroy; onResume enables it and onPause disables it,
	 * so it is active only while this screen is in the foreground.
	 */
	NFCManager nfcManager;

	protected void onPause() {
		super.onPause();
		nfcManager.disable();
	}

	protected void onResume() {
		super.onResume();
		nfcManager.enable();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.fade, R.anim.hold);
		// Sets the default result to cancelled, so Cancel, Back or any other exit reports
		// RESULT_CANCELED; only the OK button replaces it.
		setResult(RESULT_CANCELED);

		nfcManager =  new NFCManager(this);
		Intent inIntent = getIntent();
		final String 	longText = inIntent.getStringExtra("edit_text");
		String strCaption = inIntent.getStringExtra("caption");
		String strDescription = inIntent.getStringExtra("description");
		// An absent maxlength gives 0, which means no length filter is installed below.
		int				maxlength = inIntent.getIntExtra("maxlength", 0);

		// requestWindowFeature must run before setContentView, which Android requires; the
		// transparent window background lets only the dialog layout show.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_qr_input);
		LinearLayout child_view = (LinearLayout)findViewById(R.id.idBody);
		if(strCaption != null)
			((TextView)findViewById(R.id.idCaption)).setText(strCaption);
		else
			((TextView)findViewById(R.id.idCaption)).setText(R.string.alert_caption_input_longtext);
		if(strDescription != null)
			((TextView)findViewById(R.id.idDescription)).setText(strDescription);
		

		final EditText viewEdit = (EditText)child_view.findViewById(R.id.descript_edit);
		if(maxlength>0) {
			// LengthFilter also applies to setText below, so a starting text longer than maxlength
			// is cut; with maxlength 20, a 25-character text keeps its first 20.
			viewEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxlength) });
		}

		if(longText != null){
			viewEdit.setText(longText);
			// Places the cursor after the last character so typing continues at the end.
			if(viewEdit.length() > 0)
				viewEdit.setSelection(viewEdit.length());
		}
		
		Button okBtn = (Button)findViewById(R.id.idOK);
		okBtn.setText(R.string.dialog_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String newLongText = viewEdit.getText().toString();
				newLongText.trim();
				Intent i = new Intent();
				i.putExtra("text",newLongText);
				setResult(RESULT_OK, i);
				finish();
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
			}});
		Button noBtn = (Button)findViewById(R.id.idCancel);
		noBtn.setTag(null);
		noBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.hold, R.anim.fade_out);
			}
		});
	}
	/**
	 * Back is handled like Cancel; the result stays the cancelled value set in onCreate.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		switch( keyCode ) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.fade_out);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		nfcManager = null;
		// Recycles resources held by the view tree once the activity is gone.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
}
