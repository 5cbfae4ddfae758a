/*
 * Runs one bulk transfer on a background thread by handing the stored widgets and transfer
 * parameters to the transfer object held by a SettingActivity; the constructor only stores values
 * and start() launches the work.
 */
package com.lge.media.lgpocketphoto.bluetooth;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.SettingActivity;

public class Bulktransfer extends AsyncTask<Void, Integer, Void>{
	private Activity activity;
	private ProgressBar nProgressBar;
	private TextView nUpdateList;
	private TextView nProgressInfo;
	private Button cancel_button;
	
	private int max_payload_length;
	private String name;
	private byte sub_cmd;
	private int size;
	
	/**
	 * The activity must be a SettingActivity, because doInBackground casts it and would otherwise
	 * fail with ClassCastException.
	 */
	public Bulktransfer(Activity mActivity, ProgressBar progressBar,
						TextView textView, TextView NUpdateList, Button Cancel_button, 
						int Max_payload_length, String Name, byte Sub_cmd, int Size) throws Exception {

		super();
		activity = mActivity;
		nProgressBar = progressBar;
		max_payload_length = Max_payload_length;
		name = Name;
		sub_cmd = Sub_cmd;
		size = Size;
		nProgressInfo = textView;
		nUpdateList = NUpdateList;
		cancel_button = Cancel_button;
	}
	
	/**
	 * An AsyncTask executes at most once, so a second call on the same instance throws
	 * IllegalStateException; create a new object for each transfer.
	 */
	public void start() throws Exception {
		execute();
	}

	/**
	 * The call to update runs off the UI thread, while Android allows the passed views to be
	 * changed only from the main thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		((SettingActivity)activity).mtrans.update(
				nProgressBar, nProgressInfo,
				cancel_button , max_payload_length,
				name, sub_cmd, size);

		return null;
	}
}
