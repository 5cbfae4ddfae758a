/*
 * Shows a screen that explains and requests the app's runtime permissions, then finishes with
 * RESULT_OK or RESULT_CANCELED for the caller. The intent extra "value" picks the mode: TYPE_ALL
 * lists each missing location, photo and camera permission and requests all four at once, while
 * TYPE_CAMERA and TYPE_LOCATION show a single explanatory text. onCreate binds the views and calls
 * initialize, which sets visibility and click handlers for the mode. Permission outcomes arrive
 * through PermissionListener callbacks that either finish via sendResultFinish or redraw the list
 * with setWriting. In camera mode, onResumeFragments finishes as soon as the camera permission is
 * found granted.
 */
package com.lge.media.lgpocketphoto;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.custom.permission.Permission;
import com.lge.media.lgpocketphoto.custom.permission.PermissionListener;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.utill.DialogUtils;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * PermissionSetActivity
 * - Location + Photo
 * - Camera
 */
public class PermissionSetActivity extends PocketPhotoBaseActivity {
  /**
   * Values for the intent extra "value" read in onCreate; TYPE_ALL is also the default when the
   * extra is absent.
   */
  public static final int TYPE_ALL = 0;
  public static final int TYPE_CAMERA = 1;
  public static final int TYPE_LOCATION = 2;

  private static final String LOG_TAG = "PermissionSetActivity";

  // all
  View mAllLayer;
  /**
   * Used in TYPE_ALL mode; starts as the OK request button and is relabelled as a retry button
   * after a denial the system may still prompt for.
   */
  Button mPermissionBtn;
  /**
   * Holds the close and move-to-settings buttons, made visible in place of mPermissionBtn once a
   * required permission is denied without a rationale.
   */
  LinearLayout mDeniedBtnSet;
  Button mFinishBtn;
  Button mMovePermissionSettingBtn;
  /**
   * Container that setWriting empties and refills with one text per missing permission group.
   */
  LinearLayout mAllPermissionInfo;

  // func
  View mFuncLayer;
  /**
   * Explanation and action texts for the single-permission modes; a tap on mFuncInfo_1 does
   * something only in TYPE_CAMERA.
   */
  TextView mFuncInfo_0;
  TextView mFuncInfo_1;

  // data
  int mType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_permission_main);

    ViewGroup toolbarLayer = (ViewGroup) findViewById(R.id.toolBarLayer);
    // The home menu item closes the screen as cancelled, the same as the back key.
    setSupportActionBar(toolbarLayer, new PocketPhotoToolBar.onToolBarMenuSelected() {
      @Override
      public void onSelect(int resId) {
        if (resId == R.id.id_home) {
          sendResultFinish(false);
        }
      }
    });

    setStatusBarColor(this, Utils.getColor(R.color.theme_light_color));

    updateAppPos(this);

    mType = getIntent().getIntExtra("value", TYPE_ALL);

    mAllLayer = findViewById(R.id.id_all_permission_layer);
    mAllPermissionInfo = (LinearLayout) findViewById(R.id.id_all_permission_info);
    mPermissionBtn = (Button) findViewById(R.id.id_permission_btn);
    mDeniedBtnSet = (LinearLayout) findViewById(R.id.id_permission_denied_btn_set);
    mFinishBtn = (Button) findViewById(R.id.id_finish_btn);
    mFinishBtn.setContentDescription(Utils.getString(R.string.desc_app_close_btn));
    mMovePermissionSettingBtn = (Button) findViewById(R.id.id_move_setting_btn);

    mFuncLayer = findViewById(R.id.id_func_permission_layer);
    mFuncInfo_0 = (TextView) findViewById(R.id.id_func_info_0);
    mFuncInfo_1 = (TextView) findViewById(R.id.id_func_info_1);

    initialize();
  }

  @Override
  public void onBackPressed() {
    sendResultFinish(false);
  }

  @Override
  protected void initialize() {
    // An mType other than the three constants matches no case, so no layer visibility is set here
    // and only the mFuncInfo_1 listener below is installed.
    switch (mType) {
    case TYPE_ALL:
      mAllLayer.setVisibility(View.VISIBLE);
      mPermissionBtn.setVisibility(View.VISIBLE);
      // INVISIBLE rather than GONE keeps the denied button row's space reserved in the layout.
      mDeniedBtnSet.setVisibility(View.INVISIBLE);
      mFuncLayer.setVisibility(View.GONE);

      mPermissionBtn.setText(R.string.ok);
      mPermissionBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          checkAllPermission();
        }
      });

      mFinishBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          sendResultFinish(false);
        }
      });

      mMovePermissionSettingBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Resets the TYPE_ALL views first (OK button visible, denied row hidden, list rebuilt
          // from current grants), so the screen starts over when the user comes back.
          initialize(); // view init
          launchPermissionSetting();
        }
      });

      setWriting();
      setMenuDescription(R.id.id_home, Utils.getString(R.string.desc_app_close_btn));

      break;

    case TYPE_CAMERA:
      mAllLayer.setVisibility(View.GONE);
      mFuncLayer.setVisibility(View.VISIBLE);

      mFuncInfo_0.setText(R.string.permission_camera_info);
      String info = Utils.getString(R.string.permission_camera_set);
      mFuncInfo_1.setText(info);
      setMenuDescription(R.id.id_home, Utils.getString(R.string.desc_com_close));
      break;

    case TYPE_LOCATION:
      mAllLayer.setVisibility(View.GONE);
      mFuncLayer.setVisibility(View.VISIBLE);

      mFuncInfo_0.setText(R.string.permission_loc_info);
      info = Utils.getString(R.string.permission_loc_set);
      mFuncInfo_1.setText(info);
      setMenuDescription(R.id.id_home, Utils.getString(R.string.desc_com_close));
      break;
    }

    // Registered in every mode, but the tap only requests the camera; in TYPE_LOCATION it does
    // nothing.
    mFuncInfo_1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mType == TYPE_CAMERA) {
          checkCameraPermission();
        }
      }
    });
  }

  @Override
  protected void update() {
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(LOG_TAG, "onResume");

    setTitle(R.string.desc_permission_title);
  }

  @Override
  protected void onLoaderUpdate() {
  }

  @Override
  public void onFragmentLoad() {
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Calls updateAppPos again on every result, as onCreate does; the settings request code is
    // only logged.
    updateAppPos(this);

    if (requestCode == Define.REQUEST_CODE_PERMISSION_SETTING) {
      Log.d(LOG_TAG, "onActivityResult REQUEST_CODE_PERMISSION_SETTING");
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onResumeFragments() {
    super.onResumeFragments();
    Log.d(LOG_TAG, "onResumeFragments");

    // Runs on each resume, including after returning from another screen; in camera mode a granted
    // camera permission finishes with RESULT_OK right away. Other modes are not rechecked here.
    if (mType == TYPE_CAMERA) {
      boolean isAllow = ContextCompat.checkSelfPermission(PermissionSetActivity.this, android.Manifest.permission.CAMERA)
          == PackageManager.PERMISSION_GRANTED;
      if (isAllow) {
        sendResultFinish(true);
      }
    }
  }

  /**
   * Reports the outcome to the launching activity as RESULT_OK or RESULT_CANCELED with no data,
   * then closes.
   */
  private void sendResultFinish(boolean isPermissionAllow) {
    Log.d(LOG_TAG, "sendResultFinish: " + isPermissionAllow);
    if (isPermissionAllow) {
      setResult(RESULT_OK);
    } else {
      setResult(RESULT_CANCELED);
    }

    finish();
  }

  /**
   * True only when location and camera are granted and at least one of the two storage permissions
   * is granted. Storage counts as missing only if both write and read are not granted.
   */
  private boolean isAllPermissionEnabled() {
    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      return false;
    }

    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      return false;
    }

    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      return false;
    }

    return true;
  }

  /**
   * Pair of string resources, a title and an explanation, describing one missing permission group.
   */
  class PermissionWriting {
    public int mTitleRes;
    public int mInfoRes;

    public PermissionWriting(int titleRes, int infoRes) {
      mTitleRes = titleRes;
      mInfoRes = infoRes;
    }
  }

  /**
   * Uses the same three checks as isAllPermissionEnabled, in the order location, photo, camera, so
   * the list holds zero to three entries. With everything granted it is empty, and setWriting adds
   * no text.
   */
  private List<PermissionWriting> getCurrentPermissionWriting() {
    List<PermissionWriting> writingList = new ArrayList<>();
    writingList.clear();

    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
      writingList.add(new PermissionWriting(R.string.permission_all_location_title, R.string.permission_all_location_info));
    }

    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      writingList.add(new PermissionWriting(R.string.permission_all_photo_title, R.string.permission_all_photo_info));
    }

    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      writingList.add(new PermissionWriting(R.string.permission_all_camera_title, R.string.permission_all_camera_info));
    }

    return writingList;
  }

  /**
   * Rebuilds the list from scratch on each call, so it reflects the grants at the time of the
   * call; runs on setup and after each denial.
   */
  private void setWriting() {
    mAllPermissionInfo.removeAllViews();
    List<PermissionWriting> writingInfoList = getCurrentPermissionWriting();
    for (int i = 0; i < writingInfoList.size(); i++) {
      TextView infoTxt = new TextView(this);
      infoTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
      infoTxt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      PermissionWriting writing = writingInfoList.get(i);
      // Title in black and explanation in grey, separated by a blank line; the markup is turned
      // into styled text by Html.fromHtml.
      String title = "<font color='#000000'>" + Utils.getString(writing.mTitleRes) + "</font>";
      String info = "<font color='#4C4C4C'>" + Utils.getString(writing.mInfoRes) + "</font>";
      String result = title + "<br>" + "<br>" + info;
      // Entries at index 0 and 1 get an extra trailing break as spacing. Since the list has at
      // most three entries, only a third entry ends without it.
      if (i < 2) {
        result += "<br>";
      }
      // The two-argument fromHtml exists from API 24; older releases use the one-argument form.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        infoTxt.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
      } else {
        infoTxt.setText(Html.fromHtml(result));
      }

      mAllPermissionInfo.addView(infoTxt);
    }
  }

  /**
   * Requests location, both storage permissions and camera together through the Permission helper;
   * the listener decides the result.
   */
  private void checkAllPermission() {
    PermissionListener permissionListener = new PermissionListener() {

      @Override
      public void onPermissionGranted() {
        Log.d(LOG_TAG, "onPermissionGranted");
        sendResultFinish(true);
      }

      @Override
      public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        // Each flag starts true and is cleared only for a permission named in deniedPermissions. A
        // null list leaves all flags true, so the result is treated as granted.
        boolean isLocationEnabled = true;
        boolean isPhotoEnabled_w = true;
        boolean isPhotoEnabled_r = true;
        boolean isCameraEnabled = true;
        if (deniedPermissions != null) {
          for (int i = 0; i < deniedPermissions.size(); i++) {
            String permission = deniedPermissions.get(i);
            if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
              isLocationEnabled = false;
            }
            if (android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
              isPhotoEnabled_w = false;
            }
            if (android.Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
              isPhotoEnabled_r = false;
            }
            if (android.Manifest.permission.CAMERA.equals(permission)) {
              isCameraEnabled = false;
            }
          }
        }

        // Location and both storage permissions are required here, but camera is not. For example,
        // with only CAMERA denied, a toast is shown and the screen still finishes with RESULT_OK.
        // Both storage flags must be set here, while the listing accepts either storage grant.
        if (isLocationEnabled && isPhotoEnabled_w && isPhotoEnabled_r) {
          if (isCameraEnabled) {
            sendResultFinish(true);
          } else {
            DialogUtils.showToast(R.string.toast_msg_permission_not_allow);
            sendResultFinish(true);
          }
        } else {
          // Counts denied required permissions for which shouldShowRequestPermissionRationale
          // returns false. After a denial this generally means the system will not show its prompt
          // again. Camera is not counted.
          int isNotReCommandCount = 0;
          if (!isLocationEnabled) {
            boolean isDontReCommand = !ActivityCompat.shouldShowRequestPermissionRationale(PermissionSetActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (isDontReCommand) {
              isNotReCommandCount++;
            }
          }
          if (!isPhotoEnabled_w) {
            boolean isDontReCommand = !ActivityCompat.shouldShowRequestPermissionRationale(PermissionSetActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isDontReCommand) {
              isNotReCommandCount++;
            }
          }
          if (!isPhotoEnabled_r) {
            boolean isDontReCommand = !ActivityCompat.shouldShowRequestPermissionRationale(PermissionSetActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (isDontReCommand) {
              isNotReCommandCount++;
            }
          }
          Log.d(LOG_TAG, "isNotReCommandCount: " + isNotReCommandCount);

          // One or more such permissions swaps the request button for the close/settings row;
          // otherwise the same button is relabelled to retry the request.
          if (isNotReCommandCount > 0) {
            mPermissionBtn.setVisibility(View.INVISIBLE);
            mDeniedBtnSet = (LinearLayout) findViewById(R.id.id_permission_denied_btn_set);
            mDeniedBtnSet.setVisibility(View.VISIBLE);
          } else {
            mPermissionBtn.setText(R.string.retry2);
          }

          DialogUtils.showToast(R.string.toast_msg_necessary_permission_not_allow);

          // Redraws the list so that only groups still missing remain.
          setWriting();
        }
      }
    };
    new Permission(this)
        .setPermissionListener(permissionListener)
        .setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA)
        .check();
  }

  /**
   * Reached only from the mFuncInfo_1 tap in camera mode.
   */
  private void checkCameraPermission() {
    PermissionListener permissionListener = new PermissionListener() {

      @Override
      public void onPermissionGranted() {
        sendResultFinish(true);
      }

      @Override
      public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        DialogUtils.showToast(R.string.toast_msg_permission_not_allow);
      }
    };
    // When the platform reports that no rationale should be shown, the settings screen is launched
    // instead of a prompt. Otherwise the camera permission is requested again: a grant finishes
    // with RESULT_OK, and a denial only shows a toast.
    boolean isDontReCommand = ActivityCompat.shouldShowRequestPermissionRationale(PermissionSetActivity.this, android.Manifest.permission.CAMERA);
    Log.d(LOG_TAG, "isDontReCommand: " + isDontReCommand);
    if (!isDontReCommand) {
      launchPermissionSetting();
    } else {
      new Permission(this)
          .setPermissionListener(permissionListener)
          .setPermissions(android.Manifest.permission.CAMERA).check();
    }
  }
}
