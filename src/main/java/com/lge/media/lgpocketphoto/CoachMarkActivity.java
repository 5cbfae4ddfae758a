/*
 * Shows a full-screen coach-mark guide in a ViewPager, picking one of three guide sets from the
 * "value" intent extra, with the photo guide as the default. initialize records that id as the app
 * position in PocketPhotoDoc. The back key, paging, closing and the disconnect handler all read
 * that shared position back instead of keeping their own copy. The photo guide has four pages and
 * four indicator buttons that jump between them; the edit and print guides have one page and hide
 * the buttons. Closing saves a first-run preference for the guide shown and finishes, and a
 * device-disconnect broadcast, received only between onStart and onStop, finishes the print guide.
 */
package com.lge.media.lgpocketphoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lge.media.lgpocketphoto.adapter.CoachMarkAdapter;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.Utils;

/**
 * Implements View.OnClickListener so the four page indicator buttons can share one onClick that
 * maps each button to a page index.
 */
public class CoachMarkActivity extends PocketPhotoBaseActivity implements View.OnClickListener{

	ViewPager mViewPager;
	/**
	 * Set only for the photo guide; the edit and print guides never add a page listener.
	 */
	ViewPager.OnPageChangeListener mPageChangeListener;

	/* ********************************************************************************************
	 *   LIFE CYCLE
	 * ******************************************************************************************** */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.d("PocketPhotoBaseActivity", "onCreate");

    	setContentView(R.layout.activity_coach_mark_main);

		// Status bar color change.
		setStatusBarColor(this, Utils.getColor(R.color.black_opacity_86));

		mViewPager = (ViewPager) findViewById(R.id.id_coach_mark_pager);

        // Must run after mViewPager is looked up, because each guide initializer sets the pager's
        // adapter.
        initialize();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("PocketPhotoBaseActivity","onStart");

		// The receiver is registered here and unregistered in onStop, so disconnect events are
		// handled only while the activity is started.
		registerReceiver();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("PocketPhotoBaseActivity","onStop");

		unregisterReceiver();
	}

	@Override    
    protected void onResume() {
        super.onResume();
		setTitle(R.string.desc_coach_title);
    }//onResume
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches the listener added by initializePhotoViewCoachMark; for the edit and print
		// guides the list is already empty.
		mViewPager.clearOnPageChangeListeners();
	}

	@Override
	public void onBackPressed() {
		BluetoothOppService oppServerService = PocketPhotoManager.getInstance().getOppServerService();
		// The back key is ignored while the OPP service is receiving a share, so the guide stays
		// open during a transfer.
		if( oppServerService != null && oppServerService.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING) ) {
			return;
		}

		// the photo view coach mark cannot be closed with the back key
		if( PocketPhotoDoc.getInstance().getAppPos().getId() != Define.VIEW_COACH_MARK_PHOTO_ID ) {
			// Leaving the edit or print guide with the back key goes through coachMarkClose, so
			// its first-run preference is saved the same way as a normal close.
			coachMarkClose();
		}
	}

	@Override
	public void onFragmentLoad(){}//onFragmentLoad
	@Override
	protected void onLoaderUpdate(){}//onLoaderUpdate
	@Override
	protected void update(){}//update

	@Override
	protected void initialize() {
		// A missing extra falls back to the photo guide. The branches below read the id back from
		// PocketPhotoDoc, so they follow whatever updateAppPos recorded. An id matching none of
		// them leaves the pager without an adapter.
		updateAppPos(this, getIntent().getIntExtra("value", Define.VIEW_COACH_MARK_PHOTO_ID) );
		PocketPhotoDoc.APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
		if( appPos.getId() == Define.VIEW_COACH_MARK_PHOTO_ID ){
			initializePhotoViewCoachMark();
		}
		else if( appPos.getId() == Define.VIEW_COACH_MARK_EDIT_ID ){
			initializeEditViewCoachMark();
		}
		else if( appPos.getId() == Define.VIEW_COACH_MARK_PRINT_ID ){
			initializePrintViewCoachMark();
		}
	}//initialize

	/* ********************************************************************************************
	 *   CUSTOMIZE
	 * ******************************************************************************************** */

	// BroadcatReceiver
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the device-disconnect action is handled, and it has an effect only while the
			// print guide is shown.
			String action = intent.getAction();
			// Bluetooth Disconnect From PocketPhoto (Device)
			if ("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED".equals(action)) {
				Log.d("PocketPhotoBaseActivity", "POCKETPHOTO DISCONNECTED");
				// close the print view coach mark
				if (PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_COACH_MARK_PRINT_ID) {
					// Unlike coachMarkClose, this path finishes without saving the print first-run
					// preference.
					finish();
				}
			}//if_action
		}//onReceive
	};//mReceiver

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// Registering Bluetooth Disconnect event with PocketPhoto.
		filter.addAction("com.lge.media.lgpocketphoto.print.action.BT__DEVICE_DISCONNECTED");
		registerReceiver(mReceiver, filter);
	}//registerReceiver

	private void unregisterReceiver() {
		unregisterReceiver(mReceiver);
	}//unregisterReceiver

	/* ********************************************************************************************
	 *   INITIALIZE
	 * ******************************************************************************************** */

	void initializePhotoViewCoachMark(){

		// Page indices 0 to 3 match the four indicator buttons and the last page that
		// skipCoachMark jumps to.
		int[] pages = new int[]{ R.layout.coach_mark_photo_view_0, R.layout.coach_mark_photo_view_1,
				R.layout.coach_mark_photo_view_2, R.layout.coach_mark_photo_view_3  };

		final CoachMarkAdapter adapter = new CoachMarkAdapter(this, Define.VIEW_COACH_MARK_PHOTO_ID, pages);

		mViewPager.setAdapter(adapter);
		mPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d("CoachMark", "onPageScrolled: "+position);
			}
			@Override
			public void onPageSelected(int position) {
				Log.d("CoachMark", "onPageSelected: "+position);
				// The adapter is told the selected index on every page change, whether it came
				// from a swipe or from setCurrentItem via the buttons.
				adapter.refreshFocus(position);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d("CoachMark", "onPageScrollStateChanged: "+state);
			}
		};
		mViewPager.addOnPageChangeListener(mPageChangeListener);

		// The indicator buttons are looked up in the activity layout, not inside the pager pages,
		// so they exist for every guide.
		Button pageButton0 = (Button) findViewById(R.id.id_page_0);
		Button pageButton1 = (Button) findViewById(R.id.id_page_1);
		Button pageButton2 = (Button) findViewById(R.id.id_page_2);
		Button pageButton3 = (Button) findViewById(R.id.id_page_3);

		pageButton0.setOnClickListener(this);
		// Accessibility labels count from 1, so the button for page index 0 is announced as
		// indicator 1.
		pageButton0.setContentDescription( Utils.getStringFormat(R.string.desc_coach_indicator_btn,1) );
		pageButton1.setOnClickListener(this);
		pageButton1.setContentDescription( Utils.getStringFormat(R.string.desc_coach_indicator_btn,2) );
		pageButton2.setOnClickListener(this);
		pageButton2.setContentDescription( Utils.getStringFormat(R.string.desc_coach_indicator_btn,3) );
		pageButton3.setOnClickListener(this);
		pageButton3.setContentDescription( Utils.getStringFormat(R.string.desc_coach_indicator_btn,4) );

	}//initializePhotoViewCoachMark


	void initializeEditViewCoachMark(){

		// A single page needs no indicator. The buttons are hidden, and moveCoachMarkPage would
		// ignore them anyway outside the photo guide.
		int[] pages = new int[]{ R.layout.coach_mark_edit_view  };

		final CoachMarkAdapter adapter = new CoachMarkAdapter(this, Define.VIEW_COACH_MARK_EDIT_ID, pages);

		mViewPager.setAdapter(adapter);

		Button pageButton0 = (Button) findViewById(R.id.id_page_0);
		Button pageButton1 = (Button) findViewById(R.id.id_page_1);
		Button pageButton2 = (Button) findViewById(R.id.id_page_2);
		Button pageButton3 = (Button) findViewById(R.id.id_page_3);

		pageButton0.setVisibility(View.GONE);
		pageButton1.setVisibility(View.GONE);
		pageButton2.setVisibility(View.GONE);
		pageButton3.setVisibility(View.GONE);

	}//initializeEditViewCoachMark


	void initializePrintViewCoachMark(){

		int[] pages = new int[]{  R.layout.coach_mark_print_view  };

		final CoachMarkAdapter adapter = new CoachMarkAdapter(this, Define.VIEW_COACH_MARK_PRINT_ID, pages);

		mViewPager.setAdapter(adapter);

		Button pageButton0 = (Button) findViewById(R.id.id_page_0);
		Button pageButton1 = (Button) findViewById(R.id.id_page_1);
		Button pageButton2 = (Button) findViewById(R.id.id_page_2);
		Button pageButton3 = (Button) findViewById(R.id.id_page_3);

		pageButton0.setVisibility(View.GONE);
		pageButton1.setVisibility(View.GONE);
		pageButton2.setVisibility(View.GONE);
		pageButton3.setVisibility(View.GONE);

	}//initializePrintViewCoachMark

	/* ********************************************************************************************
	 *   EVENT
	 * ******************************************************************************************** */
	public void skipCoachMark(){
		if( PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_COACH_MARK_PHOTO_ID ){
			// Jumps with animation to index 3, the last of the four photo pages; on the one-page
			// guides it does nothing.
			mViewPager.setCurrentItem(3, true);
		}
	}//skipCoachMark

	public void moveCoachMarkPage(final int idx){
		if( PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_COACH_MARK_PHOTO_ID ){
			mViewPager.setCurrentItem(idx, true);
		}
	}//moveCoachMarkPage

	public void coachMarkClose(){
		PocketPhotoDoc.APP_POS appPos = PocketPhotoDoc.getInstance().getAppPos();
		// The preference saved depends on which guide is shown. An unrecognised id saves nothing
		// but still finishes.
		if( appPos.getId() == Define.VIEW_COACH_MARK_PHOTO_ID )
			PocketPhotoDoc.getInstance().savePreferencesPhotoViewFirstRun(true);
		else if( appPos.getId() == Define.VIEW_COACH_MARK_EDIT_ID )
			PocketPhotoDoc.getInstance().savePreferencesEditViewFirstRun(true);
		else if( appPos.getId() == Define.VIEW_COACH_MARK_PRINT_ID )
			PocketPhotoDoc.getInstance().savePreferencesPrintViewFirstRun(true);

		finish();
	}//coachMarkClose

	@Override
	public void onClick(View view) {
		// Button ids map directly to page indices 0 to 3; any other view id is ignored.
		switch(view.getId()){
			case R.id.id_page_0:{
				moveCoachMarkPage(0);
				break;
			}//case__id_page_0
			case R.id.id_page_1:{
				moveCoachMarkPage(1);
				break;
			}//case__id_page_1
			case R.id.id_page_2:{
				moveCoachMarkPage(2);
				break;
			}//case__id_page_2
			case R.id.id_page_3:{
				moveCoachMarkPage(3);
				break;
			}//case__id_page_3
		}//switch
	}//onClick

}//CoachMarkActivity
