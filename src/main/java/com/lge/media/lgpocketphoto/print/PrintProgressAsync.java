/*
 * Shows print progress on a progress bar and a text label. Callers pass a percentage to
 * setProgress, which goes through AsyncTask's publishProgress so that onProgressUpdate applies it
 * on the main thread. The background step does no work.
 */
package com.lge.media.lgpocketphoto.print;

import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AppUtil;

public final class PrintProgressAsync extends AsyncTask<Void, Integer, Void> {
	private final ProgressBar mProgress;
	private final TextView mTextView;
	
	public PrintProgressAsync(ProgressBar progress, TextView textView)
	{
		mProgress = progress;
		mTextView = textView;
		// A max of 100 makes each value passed to setProgress a percentage; for example, 42 fills
		// the bar to 42%.
		mProgress.setMax(100);
		
	}
	
	public void setProgress(int curr)
	{
		publishProgress(curr);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgress.setProgress(values[0]);
		mTextView.setText(AppUtil.getString(R.string.print_state_progress, values[0]));
		Log.e("PrintProgress", "fontsize: "+AppUtil.getDimenPixel(R.dimen.progress_popup_item_font));
		// The size is passed as raw pixels, so the dimension is not scaled again as sp.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.getDimenPixel(R.dimen.progress_popup_item_font));
		
	}
}
