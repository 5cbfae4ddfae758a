/*
 * Plays the video at the launching intent's data URI in a VideoView with play/pause, rewind,
 * fast-forward and a seek bar, and hands that URI to QRsettingUploadVideo when the user chooses
 * upload. While playing, a ProgressThread polls the player every 100 ms and posts the position to
 * mHandler, which updates the current-time label and, unless the user is dragging the bar, the
 * seek bar. The polling loop runs until mComplete turns true, which happens on completion, cancel
 * or destroy. Completion also drops the thread reference so the next play starts a new thread.
 * When the upload activity returns RESULT_OK, its "url" extra is passed back to this activity's
 * caller.
 */
package com.lge.media.lgpocketphoto.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewSwitcher;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AppUtil;

public class QRsettingUploadVideoPreview extends Activity {
	
	/**
	 * Request code for the upload activity; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int VIDEO_UPLOADED = 4;
	private int mDuration;	
	private Uri mUri;	
	private boolean mClickedBar = false;
	private SeekBar mSeekBar = null;
	private TextView mCurTimeTxt = null;
	private TextView mTotalTimeTxt = null;
	private ProgressThread mProgressThread = null;
	/**
	 * Stop flag for the ProgressThread loop, which reads it from its own thread.
	 */
	private boolean mComplete = false;
	private boolean mSeekStart = false;
	private VideoView mVideo = null;
	private ImageButton mPlayBtn = null;
	/**
	 * Position saved in onPause and restored by the seek in onPrepared, so playback resumes where
	 * it left off.
	 */
	private int mLastPosition=0;
	NFCManager nfcManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_setting_upload_preview);		
        nfcManager = new NFCManager(this);
		mUri = getIntent().getData(); 
		
		mVideo = (VideoView) findViewById(R.id.video);
		mVideo.setVideoURI(mUri);
		mCurTimeTxt = (TextView) findViewById(R.id.currentTime);
		mTotalTimeTxt = (TextView) findViewById(R.id.totalTime);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		
		// In "view" mode the bottom ViewSwitcher shows its second child instead of the first.
		if(getIntent().getStringExtra("mode").equals("view"))
		{
			ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.bottomLayout);
			vs.setDisplayedChild(1);
		}
		// Extra horizontal seek bar padding on Android 2.2.1
	    if (Build.VERSION.RELEASE.equals("2.2.1")) {
	    	mSeekBar.setPadding(AppUtil.DPtoPX(10.0F), 0, AppUtil.DPtoPX(10.0F), 0);
	    }
		
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Records whether the video was already paused when the drag began, so releasing the
			// bar restarts playback only if it had been playing.
			private boolean bPaused = false;
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            	if(!mVideo.isPlaying()){
            		bPaused = true;
            	} else {
            		bPaused = false;
                    mVideo.pause();	
            	}
                mClickedBar = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
					// The bar's max is the duration in ms, so progress is a position in ms.
					mVideo.seekTo(mSeekBar.getProgress());                    
                mClickedBar = false;
				if(!bPaused){
					mVideo.start();	
				}
				
            }
        });
		
		ImageButton btnRewind = (ImageButton) findViewById(R.id.rewind);
		btnRewind.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(mVideo.isPlaying()) {
					int cur = mVideo.getCurrentPosition();
					// Rewinds 10 s, clamped at 0, and only while playing: at 25000 ms it seeks to
					// 15000, at 4000 ms it seeks to 0.
					if(cur > 10000) {  // 10sec
						mVideo.seekTo(cur - 10000);
					}
					else {
						mVideo.seekTo(0);
					}
				}
			}
			
		});
		
		ImageButton btnFF = (ImageButton) findViewById(R.id.fastfoward);
		btnFF.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(mVideo.isPlaying()) {
					int cur = mVideo.getCurrentPosition();
					// Skips 15 s, clamped to the duration: with a 60000 ms video, 30000 goes to
					// 45000 and 50000 goes to 60000.
					if(cur + 15000 < mDuration ){
						mVideo.seekTo(mVideo.getCurrentPosition() + 15000); //15sec
					}
					else {
						mVideo.seekTo(mDuration);
					}
				}
			}
			
		});
		
		mPlayBtn = (ImageButton) findViewById(R.id.play);
		mPlayBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(mVideo.isPlaying()) {
					mVideo.pause();
					mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play));
				} 
				else {
					mVideo.start();
					mComplete=false;
					mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_pause));
					
			        // A Thread can be started only once; completion nulls mProgressThread, so the
			        // next play builds a fresh thread.
			        if (mProgressThread == null) {
			            mProgressThread = new ProgressThread(mVideo);
			        }
			        if (!mProgressThread.isAlive()) {
			            mProgressThread.start();
			        }
				}
			}
			
		});
		
        // On completion the video rewinds to the start and shows the play icon, and setting
        // mComplete ends the polling loop.
        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer arg0) {
                mVideo.seekTo(0);
                mVideo.pause();
                mSeekBar.setProgress(0);
                mCurTimeTxt.setText("00:00:00");
                mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play));
                mComplete = true;
                mProgressThread = null;
            }
        });
        
        // Duration is known only once the player is prepared; it becomes the bar's max, so
        // progress values are milliseconds.
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
        		mDuration = mVideo.getDuration();            	
                mSeekBar.setMax(mDuration);
		        mVideo.seekTo(mLastPosition);
                String totalTimeText = getMicroSecToString(mDuration);
                mTotalTimeTxt.setText(totalTimeText);
            }
        });
        
        Button idUpload = (Button) findViewById(R.id.idUpload);
        idUpload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mVideo.isPlaying()) {
					mVideo.pause();
					mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play));
				}
				Intent intent = new Intent(QRsettingUploadVideoPreview.this, QRsettingUploadVideo.class);
				intent.setData(mUri);		
				startActivityForResult(intent, VIDEO_UPLOADED);
			}
		});
        
        Button idCancel = (Button) findViewById(R.id.idCancel);
        idCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishCanceled();
			}
		});
    }
	
	protected void finishCanceled() {
		Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
		mComplete = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the "url" extra from the upload activity as this activity's own OK result.
		if(resultCode == Activity.RESULT_OK && requestCode == VIDEO_UPLOADED) {	
			final Intent i = new Intent();
			i.putExtra("url", data.getExtras().getString("url"));
			setResult(Activity.RESULT_OK, i);
			finish();
		}
	}
	
    /**
     * Treats the input as milliseconds and formats it as HH:MM:SS; for example 3725000 gives 3725
     * s, which is 01:02:05. Hours are not capped at two digits.
     */
    public String getMicroSecToString(int dur) {
    	int inputSec = dur/1000;
        int outputhour = inputSec / 3600;
        int outputmin = (inputSec % 3600 ) / 60;
        int outputsec = ( inputSec % 3600 ) % 60 % 60;
        
        String outputHourStr = String.format("%02d", outputhour);
    	String outputMinStr = String.format("%02d", outputmin);
    	String outputSecStr = String.format("%02d", outputsec);
    	
    	StringBuilder sb = new StringBuilder();
    	sb.append(outputHourStr);
    	sb.append(":");
    	sb.append(outputMinStr);
    	sb.append(":");
    	sb.append(outputSecStr);
    	
    	return sb.toString();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		nfcManager.enable();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		  nfcManager.disable();
		// Saves the position before pausing, so onPrepared can seek back to it.
		mLastPosition = mVideo.getCurrentPosition();
		if(mVideo.isPlaying()) {
			mVideo.pause();
        	mPlayBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_media_play));
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideo.stopPlayback();
		mComplete = true;
	}
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	// Back cancels with RESULT_CANCELED. The event is still dispatched, and true is returned
    	// for every key.
    	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finishCanceled();
		}
		super.dispatchKeyEvent(event);
		return true;
    }


    class ProgressThread extends Thread {

        VideoView videoView;

        public ProgressThread(VideoView video){
        	videoView = video;
        }

        public void run() {
            while (!mComplete) {
            	if(videoView.isPlaying())
            	{
                    // The position in ms travels in the message's what field.
                    mHandler.sendEmptyMessage(videoView.getCurrentPosition());	
            	}
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	String ss = getMicroSecToString(msg.what);
        	mCurTimeTxt.setText(ss);
            if (mClickedBar != true)
                mSeekBar.setProgress(msg.what);
        }
    };
}
