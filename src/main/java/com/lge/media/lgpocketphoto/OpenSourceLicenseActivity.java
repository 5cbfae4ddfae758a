/*
 * A tab-bar screen that shows the open-source license text inside the same top bar as the other
 * settings screens. It uses the same tablet sizing and entry animation as those screens, and
 * enables NFC only while it is resumed. Choosing another tab opens that screen with
 * intro_ani_disable, sets RESULT_OK and finishes. Quit and back set RESULT_CANCELED and finish.
 */
package com.lge.media.lgpocketphoto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

public class OpenSourceLicenseActivity extends Activity {
	NFCManager nfcManager;


	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	protected void onResume() {
		super.onResume();
		nfcManager.enable();
	}

	protected void onPause() {
		super.onPause();
		nfcManager.disable();
	}

	protected void onDestroy() {
		super.onDestroy();
		nfcManager = null;
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	public void onCreate(Bundle savedInstanceState) {
		boolean nIsTalet = AppUtil.isTablet(this);
		if (Build.MODEL.toLowerCase().contains("lg-f300")) {
			nIsTalet = false;
		}
		if (!nIsTalet) {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_source);
		if (nIsTalet) {
			Window window = getWindow();
			WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
			wl.copyFrom(window.getAttributes());
			wl.width = AppUtil.getCustomDialogWidth(this);
			wl.height = AppUtil.getCustomDialogHeight(this);
			window.setAttributes(wl);
		}
		Bundle extras = getIntent().getExtras();
		if (extras == null || !extras.getBoolean("intro_ani_disable")) {
			overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			overridePendingTransition(R.anim.hold, R.anim.hold);
		}
		nfcManager = new NFCManager(this);
		boolean print_setting = false;
    	SharedPreferences pref = getSharedPreferences("preferences", Activity.MODE_PRIVATE);
    	if(pref != null){
    		print_setting = pref.getBoolean("print_setting", false);
    	}
    	// The type4 tab, which opens the manual here, is hidden unless the "print_setting"
    	// preference is true.
    	if(print_setting == false){
			RadioButton setting = (RadioButton) findViewById(R.id.idRaidobutton_type4);
			setting.setVisibility(View.INVISIBLE);
    	}
	
		View nTopViews = findViewById(R.id.include_top_view);
		RadioGroup nRadioGroup = (RadioGroup) nTopViews.findViewById(R.id.radiogroup_setting);
		((TextView) nTopViews.findViewById(R.id.idCaption)).setText("Open Source License");
		// Tab type1 stands for this screen; it is checked before the listener is attached, so the
		// check does not trigger navigation, and the listener has no branch for it.
		nRadioGroup.check(R.id.idRaidobutton_type1);
		nRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup nRadioGroup, int nResID) {
				if (nResID == R.id.idRaidobutton_type2) {
					Intent nIntent = new Intent(OpenSourceLicenseActivity.this, HelpActivity.class);
					nIntent.putExtra("intro_ani_disable", true);
					OpenSourceLicenseActivity.this.startActivity(nIntent);
					// RESULT_OK tells the caller that the user moved to another tab, while quit
					// and back report RESULT_CANCELED.
					OpenSourceLicenseActivity.this.setResult(Activity.RESULT_OK);
					OpenSourceLicenseActivity.this.finish();
				} else if (nResID == R.id.idRaidobutton_type3) {
					Intent nIntent = new Intent(OpenSourceLicenseActivity.this, BuyPaperActivity.class);
					nIntent.putExtra("intro_ani_disable", true);
					OpenSourceLicenseActivity.this.startActivity(nIntent);
					OpenSourceLicenseActivity.this.setResult(Activity.RESULT_OK);
					OpenSourceLicenseActivity.this.finish();
				}else if (nResID == R.id.idRaidobutton_type4) {
					Intent nIntent = new Intent(OpenSourceLicenseActivity.this, ManualActivity.class);
					nIntent.putExtra("intro_ani_disable", true);
					OpenSourceLicenseActivity.this.startActivity(nIntent);
					OpenSourceLicenseActivity.this.setResult(Activity.RESULT_OK);
					OpenSourceLicenseActivity.this.finish();
				}
			}
		});
		findViewById(R.id.idSettingNew).setVisibility(AppUtil.isFirmwareUpdate() ? View.VISIBLE : View.INVISIBLE);
		nTopViews.findViewById(R.id.idQuit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenSourceLicenseActivity.this.setResult(Activity.RESULT_CANCELED);
				OpenSourceLicenseActivity.this.finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back closes this screen with RESULT_CANCELED, the same result as the quit button.
		setResult(Activity.RESULT_CANCELED);
		finish();
		return true;
	}
}
