package com.lge.media.lgpocketphoto.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.template.GiftiShowActivity;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.sns.SnsPhotoUpLoadActivity.OnUpLoadListener;
import com.lge.media.lgpocketphoto.sns.SnsWorker;
import com.lge.media.lgpocketphoto.util.AlbumWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class QRsettingActivity extends Activity {
    public static Bitmap mShareImage = null;
    /**
     * URLs longer than this many bytes are passed through Shortener.shortURL before they are
     * stored, e.g. a 20-byte URL is replaced and a 15-byte one kept.
     */
    public final static int SHORT_URL_BYTES = 15;
    /**
     * Lower capacity tier: while the checked items total at most 50 bytes the code is reported
     * with Size Small and the counter shows /50.
     */
    public final static int SMALL_QR_BYTES = 50;
    /**
     * Upper capacity tier and hard limit: a check that would push the total above 120 bytes is
     * rejected by setCurrentBytes.
     */
    public final static int LARGE_QR_BYTES = 120;
    /**
     * Used as the request code when starting GiftiShowActivity; its result is matched against the
     * same value in onActivityResult.
     */
    public static final int RESULT_GIFTISHOW_URL = 0;
    /**
     * Request codes that route child results in onActivityResult; the two video codes share one
     * branch and both lead to REQUEST_VIDEO_UPLOADED.
     */
    private static final int REQUEST_VIDEO_CAPTURED = 1;
    private static final int REQUEST_VIDEO_PICKED = 2;
    private static final int REQUEST_IMAGE_PICKED = 3;
    private static final int REQUEST_VIDEO_UPLOADED = 4;
    private static final int REQUEST_IMAGE_CROPED = 5;
    private static final int REQUEST_MAP_LOCATION_FINDED = 6;
    public static Bitmap mOrgQRImage = null;

    /**
     * Result code returned to the caller when the generate button is pressed with no item checked,
     * so no QR extras are sent.
     */
    private static final int RESULT_QR_CHECK_NONE = 3;
    /**
     * Holds the last generated or cropped QR image; it is static so the caller can read it through
     * getQRBitmp after this activity has finished.
     */
    private static Bitmap mQRBitmap = null;
    NFCManager nfcManager;    
    
    private LinearLayout mScrollLayout;
    private View mRemindView;
    private ViewSwitcher mAddrSwitcher;
    private TextView mMemoTxt;
    private TextView mMemoByteTxt;
    private TextView mDateTxt;
    private TextView mDateByteTxt;
    private TextView mAddrTxt;
    private TextView mAddrByteTxt;
    private CheckBox mMemoChk;
    private CheckBox mDateChk;
    private CheckBox mAddrChk;
    private Button mLocBtn;
    private Button mMapBtn;
    private View mMessageView;
    private View mShareView;
    private ViewSwitcher mUriSwitcher;
    private CheckBox mUriChk;
    private Button mGalleryBtn;
    private Button mVideoBtn;
    private Button mUriDelBtn;
    private Button mPhotoUpBtn;
    private CheckBox mShareMemoChk;
    private TextView mShareMemoTxt;
    private TextView mShareMemoByteTxt;
    private TextView mPickedUrlTxt;
    private Uri mPickedUri;
    private TextView mUriByteTxt;

    private View mProfileView;
    private TextView mProfileNameTxt;
    private TextView mProfileNameByteTxt;
    private TextView mProfileTelTxt;
    private TextView mProfileTelByteTxt;
    private TextView mProfileMailTxt;
    private TextView mProfileMailByteTxt;
    private CheckBox mProfileNameChk;
    private CheckBox mProfileTelChk;
    private CheckBox mProfileMailChk;
    private SharedPreferences.Editor mProfileEditor;

    private View mColorView;
    private ImageView mColorGrayImg;
    private ImageView mColorBlackImg;
    private ImageView mColorSkyImg;
    private ImageView mColorGreenImg;
    private ImageView mColorPinkImg;
    private ImageView mCurrentColorImg;
    private Button mGenBtn;

    private Context mCtx;
    private TextView mCurrentByteTxt;
    private Dialog mQRSizeAlergDlg = null;

    /**
     * Display orientation seen at the last layout pass; onConfigurationChanged compares it with
     * the current one to decide whether to re-apply widths.
     */
    private int mOrientation;

    /**
     * Coordinates start from the photo's MediaStore row and are replaced by map results or by
     * values parsed from a loaded geo: string.
     */
    private double mLatitude;
    private double mLongitude;

    private ViewSwitcher mGiftiShowUriSwitcher;
    private CheckBox mGiftishowChk;
    private Button mGiftiShowBtn;
    private Button mGiftishowdelBtn;
    private RelativeLayout mGiftishowLayout;
    private RelativeLayout mGiftishowLayoutTitle;

    /**
     * Set at the start of onDestroy so the delayed dismiss in showQRSizeAlert does not touch a
     * dialog of a destroyed activity.
     */
    boolean isDestroy = false;

    public boolean giftishowYesNo_result = false;

    /**
     * QRFormat - Enum Constant
     */
    public enum QRFormat {
        NONE, YOUTUBEURL, FACEBOOKURL, GIFTISHOWURL, URL, GEO, MAIL, TEL, CARD, CARD_WITH_NO_URL, CARD_WITH_FACEBOOK, CARD_WITH_YOUTUBE, CARD_WITH_BOTH_URL, CARD_WITH_URL, CROP, CARD_WITH_NO_URL_GEO
    }

    /**
     * QRColor - Enum Constant
     */
    public enum QRColor {
        NONE, GRAY, BLACK, SKY, GREEN, PINK
    }

    private TextView mGiftishowUrlTxt = null;
    private Uri mGiftishowUri = null;
    private TextView mGiftishowByteTxt = null;

    private TextView mUriTxt = null;
    /**
     * Chosen only while the generate button builds the code, or set to GIFTISHOWURL when a
     * giftishow result arrives; NONE at that point means nothing was checked.
     */
    private QRFormat mQRFormat = QRFormat.NONE;
    /**
     * Non-null only between initData and the end of onCreate while an existing code is being
     * loaded; showQRSizeAlert stays silent during that time so loading does not pop size notices.
     */
    private String mQROrgFormat = null;
    /**
     * The QR text passed in the QRstream extra, parsed by loadQRInfo to restore the checked rows.
     */
    private String mQROrgString = null;
    private QRSettingData mQRsetData = null;
    /**
     * True while onConfigurationChanged re-applies the layout, which also keeps showQRSizeAlert
     * silent.
     */
    private boolean mRestoring = false;

    /**
     * Running EUC-KR byte total of the checked items, kept only by setCurrentBytes and reset by
     * initView and giftishowDelete; mTotalByte is the tier it is shown against.
     */
    private int mCurrentByte = 0;
    private int mTotalByte = SMALL_QR_BYTES;

    /**
     * Receives the text typed in the input dialog for the row that the last setData call targeted;
     * a null tag means the dialog was closed without a value and only clears mType.
     */
    private InputTextListener mInputTextListener = new InputTextListener() {
        @Override
        public void onClick(Object tag) {
            if (tag == null) {
                mType = null;
            } else {
                // A URL goes through takenUrl, which shortens it when needed, shows it and checks
                // mUriChk itself, so the generic check handling below is skipped; an empty entry
                // leaves the URL box unchecked.
                if (mType.contains("web_url")) {
                    if (tag == null || ((String) tag).length() == 0) {
                        setCheckFalse(mChk);
                        mType = null;
                        return;
                    }
                    mQRsetData.mUri = (String) tag;
                    takenUrl((String) tag);
                } else {
                    // Share memo text lives only in mQRsetData, while profile values are written
                    // back to the profile preferences under the key held in mProfileEntity, such
                    // as user_name, so they prefill the next session.
                    if (mType.contains("sharememo")) {
                        mQRsetData.mShareMemo = (String) tag;
                    } else if (mType.contains("profile")) {
                        mProfileEditor.putString(mProfileEntity, (String) tag);
                        mProfileEditor.commit();
                    }

                    // Passing the box's current state keeps a checked row checked and recounts it,
                    // old text out and new text in; a negative result means the new text went past
                    // LARGE_QR_BYTES and the box was unchecked, so it is not checked again below.
                    int ret = setCheckedAndText(mChk, mTxtView, mTxtByteView, (String) tag,
                            mChk.isChecked(), false);
                    // An empty entry leaves the row unchecked; otherwise an accepted row is
                    // checked, which for a box that was unchecked runs mChkListener and adds the
                    // new text's bytes.
                    if (((String) tag).length() == 0) {
                        setCheckFalse(mChk);
                    } else if (ret >= 0) {
                        mChk.setChecked(true);
                    }
                }
                // Clearing mType after every handled entry leaves nothing for onSaveInstanceState
                // and restoreListenerData to rebind.
                mType = null;
            }
        }
    };

    /**
     * Listener : selectColorListener
     */
    private OnClickListener mColorListener = new OnClickListener() {
        // Moves the focus background from the previously chosen swatch to the tapped one and
        // records the matching QRColor; taps are ignored in view mode. mCurrentColorImg must
        // already point at a swatch, which initColorView sets up.
        @Override
        public void onClick(View view) {
            if (!mQRsetData.mQRLoadMode.equals("view")) {
                mCurrentColorImg.setBackgroundResource(0);
                mCurrentColorImg = (ImageView) view;
                mCurrentColorImg.setBackgroundResource(R.drawable.qr_focus);
                if (view == mColorGrayImg) {
                    mQRsetData.mQRColor = QRColor.GRAY;
                } else if (view == mColorBlackImg) {
                    mQRsetData.mQRColor = QRColor.BLACK;
                } else if (view == mColorSkyImg) {
                    mQRsetData.mQRColor = QRColor.SKY;
                } else if (view == mColorGreenImg) {
                    mQRsetData.mQRColor = QRColor.GREEN;
                } else if (view == mColorPinkImg) {
                    mQRsetData.mQRColor = QRColor.PINK;
                }
            }
        }
    };
    /**
     * Set Text Color
     * @param tv
     * @param isChecked
     */
    private void setTextColor(TextView tv, boolean isChecked){    	
    	// Checked rows use the dark text color and unchecked rows the light gray one, so the list
    	// shows which items will be encoded.
    	if(isChecked){
    		tv.setTextColor(Color.parseColor("#444444"));
    	} else if(!isChecked){
    		tv.setTextColor(Color.parseColor("#bababa"));
    	}    	
    }
    
    /**
     * Check Current Byte
     * @param buttonView
     * @param text
     * @param prevChecked
     * @param isChecked
     * @return
     */
    private int setCurrentBytes (CompoundButton buttonView, String text, boolean prevChecked, boolean isChecked) {
        // Adds or removes the EUC-KR byte length of text to mCurrentByte and picks the tier shown
        // as current/total. prevChecked says whether the box was already checked before this
        // change; it decides whether a rejected change must take its bytes back off. Returns -1
        // when the change was rejected, 0 otherwise.
        int byteLength = 0;
        int ret = 0;

        // If EUC-KR is unsupported the length stays 0, so the item is counted as empty instead of
        // failing.
        try {
            byteLength = text.getBytes("EUC-KR").length; // EUC-KR
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (isChecked) {
            mCurrentByte += byteLength;
        } else if (!isChecked) {
            mCurrentByte -= byteLength;
        }

        // Clamping keeps the counter at 0 when an item is removed after the total was reset, for
        // example by giftishowDelete.
        if (mCurrentByte < 0) {
            mCurrentByte = 0;
        }
        // Example: at 110 bytes, checking a 20-byte item gives 130, so the excess notice shows,
        // the 20 bytes are subtracted because the box was not checked before, and the box is
        // unchecked, which runs mChkListener again for the uncheck.
        if (mCurrentByte > LARGE_QR_BYTES) {
            showQRSizeAlert("excess");
            if (!prevChecked){
                mCurrentByte -= byteLength;
            }
            buttonView.setChecked(false);
            ret = -1;
        } else if (mTotalByte == SMALL_QR_BYTES && mCurrentByte > SMALL_QR_BYTES) {
            showQRSizeAlert("resize");
            mTotalByte = LARGE_QR_BYTES;
        } else if (mTotalByte == LARGE_QR_BYTES && mCurrentByte <= SMALL_QR_BYTES) {
            mTotalByte = SMALL_QR_BYTES;
        }
        mCurrentByteTxt.setText(new StringBuilder(""+Integer.toString(mCurrentByte)).append("/").append(Integer.toString(mTotalByte)).append("bytes").toString());
        return ret;
    }

    /**
     * Listener : setCheckedChangeListener 
     */
    private OnCheckedChangeListener mChkListener = new OnCheckedChangeListener() {
        // One handler for all checkboxes. Items with no value yet are unchecked again and routed
        // to their input: the URL or memo dialog, a profile dialog, the map screen or
        // GiftiShowActivity; the row is checked later when the value arrives. Items with a value
        // store their checked state in mQRsetData and update the counter, and the text is
        // recolored only when setCurrentBytes accepted the change.
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

            // prevChecked stays false, so each call below passes true when unchecking and false
            // when checking; setCurrentBytes then takes the added bytes back only for a rejected
            // check.
            boolean prevChecked = false;
            Log.e("QRSettingActivity", "buttonView: " + buttonView +", isChecked: " + isChecked);

            // Checking any other item while a giftishow URL is selected needs confirmation,
            // because the giftishow code is never combined with other items; refusing or closing
            // the dialog (null tag) unchecks the box that was just checked.
            if (mGiftishowChk.isChecked() && !(buttonView == mGiftishowChk) && isChecked) {
                AlertWorker.showAlertYesNo(QRsettingActivity.this,
                        R.string.qr_giftishow_warning_2,
                        new AlertWorker.OnAlertListener() {
                    @Override
                    public void onClick(Object tag) {
                        boolean prevChecked = false;
                        if (tag == null) {
                            buttonView.setChecked(false);
                        } else
                        {
                            int resultValue = (Integer) tag;
                            if (resultValue != DialogInterface.BUTTON_POSITIVE) {
                                buttonView.setChecked(false);
                            } 
                            else if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                // clear the giftishow data before applying the change
                                giftishowDelete();

                                // After confirmation the same per-item handling as the branches
                                // further down runs; giftishowDelete has just set mCurrentByte to
                                // 0, so the counter restarts from this item.
                                if (buttonView == mMemoChk) {
                                    mQRsetData.mMemoChecked = isChecked;
                                    if (setCurrentBytes(buttonView,
                                            mMemoTxt.getText().toString(),
                                            !isChecked ? true : prevChecked,
                                                    isChecked) >= 0) {
                                        setTextColor(mMemoTxt, isChecked);
                                    }
                                } else if (buttonView == mDateChk) {
                                    mQRsetData.mDateChecked = isChecked;

                                    if (setCurrentBytes(buttonView,
                                            mDateTxt.getText().toString(),
                                            !isChecked ? true : prevChecked,
                                                    isChecked) >= 0) {
                                        setTextColor(mDateTxt, isChecked);
                                    }
                                } else if (buttonView == mAddrChk) {
                                    // With no address yet the box is unchecked again and the map
                                    // screen opened, directly or after the agreement dialog, as in
                                    // the branch further down.
                                    if (isChecked && mAddrSwitcher.getDisplayedChild() == 0) {
                                        mAddrChk.setChecked(false);
                                        final SharedPreferences myPreferences = AppUtil.getPreferences();
                                        final Editor edit = myPreferences.edit();
                                        if (myPreferences.getBoolean("nolook_map_check", false)) {
                                            startMapviewActivity();
                                        } else {
                                            AlertWorker.showAlertYesNo(
                                                    QRsettingActivity.this,
                                                    R.string.qr_setting_remind_where_agree,
                                                    new AlertWorker.OnAlertListener() {
                                                @Override
                                                public void onClick(Object tag) {
                                                    if (tag != null) {
                                                        int resultValue = (Integer) tag;
                                                        if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                                            if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                                                edit.putBoolean(
                                                                        "nolook_map_check", true);
                                                                edit.commit();
                                                            }
                                                            startMapviewActivity();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else {
                                        mQRsetData.mAddrChecked = isChecked;
                                        if (setCurrentBytes(buttonView,
                                                mAddrTxt.getText().toString(),
                                                !isChecked ? true : prevChecked,
                                                        isChecked) >= 0) {
                                            setTextColor(mAddrTxt, isChecked);
                                        }
                                    }
                                } else if (buttonView == mUriChk) {
                                    // With no URL yet the URL dialog opens; with a URL shown but
                                    // mQRsetData.mUri null, the change is not counted.
                                    if (isChecked && mUriSwitcher.getDisplayedChild() == 0) {
                                        mUriChk.setChecked(false);
                                        mInputTextListener.setData(mUriChk, mUriTxt, mUriByteTxt, "web_url", null);
                                        showInputText("http://www.",
                                                getString(R.string.dialog_qr_youtube_url_caption),
                                                getString(R.string.dialog_qr_url_description));
                                    } else if (mQRsetData.mUri != null) {
                                        mQRsetData.mUriChecked = isChecked;
                                        if (setCurrentBytes(buttonView, mQRsetData.mUri,
                                                !isChecked ? true : prevChecked,
                                                        isChecked) >= 0) {
                                            setTextColor(mPickedUrlTxt, isChecked);
                                        }
                                    }
                                } else if (buttonView == mShareMemoChk) {
                                    // The memo dialog opens only while no memo has been stored;
                                    // afterwards the box toggles directly.
                                    if (isChecked && mQRsetData.mShareMemo == null) {
                                        mShareMemoChk.setChecked(false);
                                        mInputTextListener.setData(mShareMemoChk, mShareMemoTxt,
                                                mShareMemoByteTxt, "sharememo", null);
                                        showInputText(mShareMemoTxt.getText().toString(),
                                                getString(R.string.dialog_qr_share_memo_caption),
                                                getString(R.string.dialog_qr_share_memo_description));
                                    } else {
                                        mQRsetData.mShareMemoChecked = isChecked;
                                        if (setCurrentBytes(buttonView, mShareMemoTxt.getText()
                                                .toString(), !isChecked ? true : prevChecked,
                                                        isChecked) >= 0) {
                                            setTextColor(mShareMemoTxt, isChecked);
                                        }
                                    }
                                } else if (buttonView == mProfileNameChk) {
                                    // An empty profile field opens its dialog instead of checking
                                    // the box.
                                    if (isChecked && (mProfileNameTxt.getText() == null
                                            || mProfileNameTxt.getText().length() == 0)) {
                                        mProfileNameChk.setChecked(false);
                                        mInputTextListener.setData(mProfileNameChk,
                                                mProfileNameTxt, mProfileNameByteTxt,
                                                "profile_name", "user_name");
                                        showInputText(mProfileNameTxt.getText().toString(),
                                                getString(R.string.dialog_qr_profile_name_caption),
                                                getString(R.string.dialog_qr_profile_name_description));
                                    } else {
                                        mQRsetData.mProfileNameChecked = isChecked;
                                        if (setCurrentBytes(buttonView, mProfileNameTxt.getText()
                                                .toString(), !isChecked ? true : prevChecked,
                                                        isChecked) >= 0) {
                                            setTextColor(mProfileNameTxt, isChecked);
                                        }
                                    }
                                } else if (buttonView == mProfileTelChk) {
                                    if (isChecked && (mProfileTelTxt.getText() == null
                                            || mProfileTelTxt.getText().length() == 0)) {
                                        mProfileTelChk.setChecked(false);
                                        mInputTextListener.setData(mProfileTelChk, mProfileTelTxt,
                                                mProfileTelByteTxt, "profile_tel", "user_tel");
                                        showInputText(mProfileTelTxt.getText().toString(),
                                                getString(R.string.dialog_qr_profile_tel_caption),
                                                getString(R.string.dialog_qr_profile_tel_description));
                                    } else {
                                        mQRsetData.mProfileTelChecked = isChecked;
                                        if (setCurrentBytes(buttonView, mProfileTelTxt.getText()
                                                .toString(), !isChecked ? true : prevChecked,
                                                        isChecked) >= 0) {
                                            setTextColor(mProfileTelTxt, isChecked);
                                        }
                                    }
                                } else if (buttonView == mProfileMailChk) {
                                    if (isChecked && (mProfileMailTxt.getText() == null
                                            || mProfileMailTxt.getText().length() == 0)) {
                                        mProfileMailChk.setChecked(false);
                                        mInputTextListener.setData(mProfileMailChk,
                                                mProfileMailTxt, mProfileMailByteTxt,
                                                "profile_mail", "user_email");
                                        showInputText(mProfileMailTxt.getText().toString(),
                                                getString(R.string.dialog_qr_profile_mail_caption),
                                                getString(R.string.dialog_qr_profile_mail_description));
                                    } else {
                                        mQRsetData.mProfileMailChecked = isChecked;
                                        if (setCurrentBytes(buttonView,
                                                mProfileMailTxt.getText().toString(),
                                                !isChecked ? true : prevChecked, isChecked) >= 0) {
                                            setTextColor(mProfileMailTxt, isChecked);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
            else if (buttonView == mMemoChk) {
                mQRsetData.mMemoChecked = isChecked;
                if (setCurrentBytes(buttonView, mMemoTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                    setTextColor(mMemoTxt, isChecked);
                }
            } else if (buttonView == mDateChk) {
                mQRsetData.mDateChecked = isChecked;
                if (setCurrentBytes(buttonView, mDateTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                    setTextColor(mDateTxt, isChecked);
                }
            } else if (buttonView == mAddrChk) {
                // The address row has no value while the switcher shows child 0; the box is
                // unchecked again and the map screen opened, directly if nolook_map_check is
                // already set, otherwise after the agreement dialog, whose yes answer is saved so
                // the dialog is not shown again.
                if (isChecked && mAddrSwitcher.getDisplayedChild() == 0) {
                    mAddrChk.setChecked(false);
                    final SharedPreferences myPreferences = AppUtil.getPreferences();
                    final Editor edit = myPreferences.edit();
                    if (myPreferences.getBoolean("nolook_map_check", false)) {
                        startMapviewActivity();
                    } else {
                        AlertWorker.showAlertYesNo(QRsettingActivity.this,
                                R.string.qr_setting_remind_where_agree, new AlertWorker.OnAlertListener() {
                            @Override
                            public void onClick(Object tag) {
                                if (tag != null) {
                                    int resultValue = (Integer) tag;
                                    if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                        if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                            edit.putBoolean("nolook_map_check", true);
                                            edit.commit();
                                        }
                                        startMapviewActivity();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    mQRsetData.mAddrChecked = isChecked;
                    if (setCurrentBytes(buttonView, mAddrTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                        setTextColor(mAddrTxt, isChecked);
                    }
                }
            } else if (buttonView == mUriChk) {
                if (isChecked && mUriSwitcher.getDisplayedChild() == 0) {
                    mUriChk.setChecked(false);
                    mInputTextListener.setData(mUriChk, mUriTxt, mUriByteTxt, "web_url", null);
                    showInputText("http://www.", getString(R.string.dialog_qr_youtube_url_caption), 
                            getString(R.string.dialog_qr_url_description));
                } else if (mQRsetData.mUri != null) {
                    mQRsetData.mUriChecked = isChecked;
                    if (setCurrentBytes(buttonView, mQRsetData.mUri, !isChecked ? true : prevChecked, isChecked) >= 0) {
                        setTextColor(mPickedUrlTxt, isChecked);
                    }
                }
            } else if (buttonView == mShareMemoChk) {
                // The dialog opens only while mQRsetData.mShareMemo is null; once any text has
                // been stored the box toggles directly and counts the shown memo text.
                if (isChecked && mQRsetData.mShareMemo == null) {
                    mShareMemoChk.setChecked(false);
                    mInputTextListener.setData(mShareMemoChk, mShareMemoTxt,
                            mShareMemoByteTxt, "sharememo", null);
                    showInputText(mShareMemoTxt.getText().toString(), 
                            getString(R.string.dialog_qr_share_memo_caption), 
                            getString(R.string.dialog_qr_share_memo_description));
                } else {
                    mQRsetData.mShareMemoChecked = isChecked;
                    if (setCurrentBytes(buttonView, mShareMemoTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                        setTextColor(mShareMemoTxt, isChecked);
                    }
                }
            } else if (buttonView == mProfileNameChk) {
                // Profile rows open their dialog while their text is empty; setData passes the
                // preference key that InputTextListener saves the answer under.
                if (isChecked && (mProfileNameTxt.getText() == null || mProfileNameTxt.getText().length() == 0)) {
                    mProfileNameChk.setChecked(false);
                    mInputTextListener.setData(mProfileNameChk, mProfileNameTxt, mProfileNameByteTxt, "profile_name", "user_name");
                    showInputText(mProfileNameTxt.getText().toString(), getString(R.string.dialog_qr_profile_name_caption),
                            getString(R.string.dialog_qr_profile_name_description));
                } else {
                    mQRsetData.mProfileNameChecked = isChecked;
                    if (setCurrentBytes(buttonView, mProfileNameTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                        setTextColor(mProfileNameTxt, isChecked);
                    }
                }
            } else if (buttonView == mProfileTelChk) {
                if (isChecked && (mProfileTelTxt.getText() == null || mProfileTelTxt.getText().length() == 0)) {
                    mProfileTelChk.setChecked(false);
                    mInputTextListener.setData(mProfileTelChk, mProfileTelTxt, mProfileTelByteTxt, "profile_tel", "user_tel");
                    showInputText(mProfileTelTxt.getText().toString(), getString(R.string.dialog_qr_profile_tel_caption),
                            getString(R.string.dialog_qr_profile_tel_description));
                } else {
                    mQRsetData.mProfileTelChecked = isChecked;
                    if (setCurrentBytes(buttonView, mProfileTelTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                        setTextColor(mProfileTelTxt, isChecked);
                    }
                }
            } else if (buttonView == mProfileMailChk) {
                if (isChecked && (mProfileMailTxt.getText() == null || mProfileMailTxt.getText().length() == 0)) {
                    mProfileMailChk.setChecked(false);
                    mInputTextListener.setData(mProfileMailChk, mProfileMailTxt, mProfileMailByteTxt, "profile_mail", "user_email");
                    showInputText(mProfileMailTxt.getText().toString(), getString(R.string.dialog_qr_profile_mail_caption),
                            getString(R.string.dialog_qr_profile_mail_description));
                } else {
                    mQRsetData.mProfileMailChecked = isChecked;
                    if (setCurrentBytes(buttonView, mProfileMailTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                        setTextColor(mProfileMailTxt, isChecked);
                    }
                }
            } 
            else if (buttonView == mGiftishowChk) {

                // The giftishow box is never checked directly here: it is unchecked again and
                // GiftiShowActivity is started, and its result in onActivityResult builds the code
                // and finishes this screen. If other items are checked, the user must first agree
                // to have them all cleared.
                if (isChecked && mQRsetData.mGiftishowUri == null) {

                    if (mDateChk.isChecked()||mAddrChk.isChecked()||mUriChk.isChecked()||mShareMemoChk.isChecked()
                            ||mProfileNameChk.isChecked()||mProfileTelChk.isChecked()||mProfileMailChk.isChecked()) {

                        AlertWorker.showAlertYesNo(QRsettingActivity.this,
                                R.string.qr_giftishow_warning_3,
                                new AlertWorker.OnAlertListener() {
                            @Override
                            public void onClick(Object tag) {
                                if (tag == null) {
                                    mGiftishowChk.setChecked(false);
                                } else {
                                    int resultValue = (Integer) tag;
                                    if (resultValue != DialogInterface.BUTTON_POSITIVE) {
                                        mGiftishowChk.setChecked(false);
                                    } else if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                        // Each of these unchecks runs this listener again, which
                                        // removes that item's bytes from the counter before
                                        // GiftiShowActivity opens.
                                        mDateChk.setChecked(false);
                                        mAddrChk.setChecked(false);
                                        mUriChk.setChecked(false);
                                        mShareMemoChk.setChecked(false);
                                        mProfileNameChk.setChecked(false);
                                        mProfileMailChk.setChecked(false);
                                        mProfileTelChk.setChecked(false);
                                        mGiftishowChk.setChecked(false);
                                        //activity giftishow open
                                        Intent intent = new Intent(QRsettingActivity.this, GiftiShowActivity.class);
                                        startActivityForResult(intent, RESULT_GIFTISHOW_URL);
                                    }
                                }
                            }
                        });
                    } else {
                        mGiftishowChk.setChecked(false);
                        Intent intent = new Intent(QRsettingActivity.this, GiftiShowActivity.class);
                        startActivityForResult(intent, RESULT_GIFTISHOW_URL);
                    } 
                } else if ((mQRsetData.mGiftishowUri != null)){
                    if (!isChecked) {
                        AlertWorker.showAlertYesNo(QRsettingActivity.this,
                                R.string.qr_giftishow_warning_2,
                                new AlertWorker.OnAlertListener() {
                            @Override
                            public void onClick(Object tag) {
                                if (tag == null) {
                                    buttonView.setChecked(true);
                                } else
                                {
                                    int resultValue = (Integer) tag;
                                    if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                        giftishowDelete();

                                    } else {
                                        buttonView.setChecked(true);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Reached only when the box is unchecked with no stored URL, as happens inside
                    // giftishowDelete, so just the shown giftishow text bytes are removed.
                    mQRsetData.mGiftishowUriChecked = isChecked;
                    if (setCurrentBytes(buttonView, mGiftishowUrlTxt.getText().toString(), !isChecked ? true : prevChecked, isChecked) >= 0) {
                        setTextColor(mGiftishowUrlTxt, isChecked);
                    }
                }
            }
        }
    };

    /**
     * Listener : image gen Listener 
     */
    private OnClickListener mGenBtnListener = new OnClickListener() {
        // Builds the QR text from the checked rows, renders it into mQRBitmap and finishes with
        // the text, format and size as the result, or with RESULT_QR_CHECK_NONE when nothing was
        // checked. A checked giftishow row replaces every other item.
        public void onClick(View v) {
            StringBuilder qrString = new StringBuilder();
            // The skeleton starts as MECARD: NOTE:, so noteIdx is 7; card fields are inserted at 7
            // and each insert lands before the previous one, while note items are appended after
            // NOTE:. Example: name A and tel 123 give MECARD:TEL:123;N:A; NOTE:; with format
            // CARD_WITH_NO_URL.
            qrString.append("MECARD:").append(" NOTE:");
            int noteIdx = qrString.indexOf(" NOTE:", 0);

            Intent i;

            // The giftishow code encodes only the stored giftishow URL with the logo strip above
            // it and is always reported as Large; the NONE and CROP tests below do not match
            // because mQRFormat was just set.
            if(mGiftishowChk.isChecked()){
                mQRFormat = QRFormat.GIFTISHOWURL;
                generate_giftishiwQR(mQRsetData.mGiftishowUri);

                i = new Intent();
                if((mQRFormat == QRFormat.NONE)){
                    setResult(RESULT_QR_CHECK_NONE);
                }else{
                    i.putExtra("QRstream", mQRsetData.mGiftishowUri);
                    i.putExtra("QRformat", mQRFormat.toString()+"+"+ mQRsetData.mQRColor.toString());

                    if (mQRFormat == QRFormat.CROP) {
                        i.putExtra("Size", "Crop");
                    } else {
                        i.putExtra("Size", "Large");
                    }
                    i.putExtra("GiftishowQR", "true");
                    setResult(RESULT_OK, i);
                }

                finish();
            }
            else{
                // Format choice: a lone mail, address or URL keeps its own format; a name, phone,
                // memo or date, or any combination, makes a card, and a URL added to other items
                // gives CARD_WITH_URL.
                if (mProfileNameChk.isChecked()) {
                    if (mQRFormat == QRFormat.NONE) {
                        mQRFormat = QRFormat.CARD_WITH_NO_URL;
                    }
                    qrString.insert(noteIdx, "N:" + mProfileNameTxt.getText() + ";");
                }
                if (mProfileTelChk.isChecked()) {
                    if (mQRFormat == QRFormat.NONE) {
                        mQRFormat = QRFormat.CARD_WITH_NO_URL;
                    }
                    qrString.insert(noteIdx, "TEL:" + mProfileTelTxt.getText() + ";");
                }
                if (mProfileMailChk.isChecked()) {
                    if (mQRFormat == QRFormat.NONE) {
                        mQRFormat = QRFormat.MAIL;
                    } else {
                        mQRFormat = QRFormat.CARD_WITH_NO_URL;
                    }
                    qrString.insert(noteIdx, "EMAIL:" + mProfileMailTxt.getText() + ";");
                }
                // Note items are appended in a fixed order, Memo- then Address- then When-, which
                // is the order loadQRCardNoteInfo scans for when a card is loaded again.
                if (mShareMemoChk.isChecked()) {
                    mQRFormat = QRFormat.CARD_WITH_NO_URL;
                    qrString.append("Memo-").append(mShareMemoTxt.getText());
                }
                if (mAddrChk.isChecked()) {
                    if (mQRFormat == QRFormat.NONE) {
                        mQRFormat = QRFormat.GEO;
                    } else {
                        mQRFormat = QRFormat.CARD_WITH_NO_URL;
                    }
                    // The address text is followed directly by geo:latitude,longitude, e.g.
                    // Address-Main Stgeo:1.5,2.5, and setEnableCardItem splits it at geo: when the
                    // card is loaded again.
                    qrString.append(" Address-").append(mAddrTxt.getText());
                    qrString.append("geo:" + Double.toString(mLatitude) + "," + Double.toString(mLongitude));

                }
                if (mDateChk.isChecked()) {
                    mQRFormat = QRFormat.CARD_WITH_NO_URL;
                    qrString.append(" When-").append(mDateTxt.getText());
                }
                if (mUriChk.isChecked()) {
                    if (mQRFormat == QRFormat.NONE) {
                        mQRFormat = QRFormat.URL;
                    } else {
                        mQRFormat = QRFormat.CARD_WITH_URL;
                    }
                    // Inserted last at noteIdx, the URL ends up first among the card fields.
                    qrString.insert(noteIdx, "URL:" + mQRsetData.mUri+";");
                }
                qrString.append(';');
                switch (mQRFormat) {
                case YOUTUBEURL:
                case FACEBOOKURL:
                case URL:
                    qrString = new StringBuilder(mQRsetData.mUri);
                    break;
                case GEO:
                    qrString = new StringBuilder("geo:" + Double.toString(mLatitude) + "," + Double.toString(mLongitude)); 
                    break;
                case MAIL:
                    qrString = new StringBuilder("mailto:" + mProfileMailTxt.getText());
                    break;
                case TEL:
                    qrString = new StringBuilder("tel:+" + mProfileMailTxt.getText());
                    break;
                default:
                    break;
                }

                Log.e("QRsettingActivity", "mQRFormat: " + mQRFormat.toString());
                Log.e("QRsettingActivity", "qrString: " + qrString.toString());

                // If encoding throws, generateQR leaves mQRBitmap as it was; the result extras are
                // still set below.
                generateQR(qrString.toString());

                i = new Intent();
                // Size follows the tier reached in setCurrentBytes: Small while the total stayed
                // within 50 bytes, Large once it went above.
                if ((mQRFormat == QRFormat.NONE)) {
                    setResult(RESULT_QR_CHECK_NONE);
                } else {
                    i.putExtra("QRstream", qrString.toString());
                    i.putExtra("QRformat", mQRFormat.toString() + "+" + mQRsetData.mQRColor.toString());
                    if (mQRFormat == QRFormat.CROP) {
                        i.putExtra("Size", "Crop");
                    } else if (mTotalByte == SMALL_QR_BYTES ) {
                        i.putExtra("Size", "Small");
                    } else if (mTotalByte == LARGE_QR_BYTES ) {
                        i.putExtra("Size", "Large");
                    }
                    setResult(RESULT_OK, i);
                }
            }
            finish();
        }
    };

    /**
     * Opens the map screen at the current coordinates for this image id; the chosen address and
     * coordinates come back in onActivityResult under REQUEST_MAP_LOCATION_FINDED.
     */
    protected void startMapviewActivity() {
        Log.e("QRSettingAvtivity", "mLongitude: " + mLongitude + ", mLatitude: " + mLatitude);
        Intent i = new Intent(mCtx, QRsettingMapview.class);
        i.putExtra("longitude", mLongitude);
        i.putExtra("latitude", mLatitude);
        i.putExtra("img_id", mQRsetData.mImgID);
        startActivityForResult(i, REQUEST_MAP_LOCATION_FINDED);
    }

    /**
     * Shows one of three notices, resize, excess or disable, in a themed dialog and closes it
     * after two seconds. Nothing is shown while an existing code is being loaded or the layout is
     * being restored, so those programmatic checks stay silent.
     */
    private void showQRSizeAlert (String type) {
        if (mQROrgFormat == null && !mRestoring) {
            LayoutInflater factory = LayoutInflater.from(this);
            View alertView = null;

            if (type.equals("resize")) {
                alertView = factory.inflate(R.layout.dialog_qr_resize, null);
            } else if (type.equals("excess")) {
                alertView = factory.inflate(R.layout.dialog_qr_excess, null);
            } else if (type.equals("disable")){
                alertView = factory.inflate(R.layout.dialog_qr_checkbox_disable, null);
            }

            mQRSizeAlergDlg = new AlertWorker.AlertDlg(this, R.style.Theme_Dialog);
            mQRSizeAlergDlg.setContentView(alertView);
            mQRSizeAlergDlg.show();

            Handler handler = new Handler();

            // The isDestroy check keeps the delayed runnable from dismissing after onDestroy, and
            // the null test skips a dialog that an earlier runnable already dismissed and cleared.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!isDestroy){
                        try{
                            if (mQRSizeAlergDlg != null) {
                                mQRSizeAlergDlg.dismiss();
                                mQRSizeAlergDlg = null;
                            }
                        }catch(NullPointerException e){}
                    }
                }
            }, 2 * 1000); // delay 2 seconds
        }
    }

    /**
     * Sets a row's text and byte label and reconciles its checkbox with bChecked, keeping
     * mCurrentByte in step. The order of setText and setChecked in each case matters, because
     * setChecked runs mChkListener, which counts whatever text the view holds at that moment.
     * Returns -1 only when an already checked row's new text was rejected.
     */
    private int setCheckedAndText (CheckBox box, TextView txtView, TextView txtByteView, String text, boolean bChecked, boolean bDisable) {
        int byteLength = 0;
        int ret = 0;
        try {
            byteLength = text.getBytes("EUC-KR").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("QRsettingActivity", "str: " + text);
        Log.e("QRsettingActivity", "byteLength: " + byteLength);
        // A non-empty value always enables the box; an empty one disables it only when bDisable is
        // set, which the date, URL and giftishow rows request.
        if (text != null && text.length() > 0) {
            box.setEnabled(true);
        } else {
            if (bDisable) {
                box.setEnabled(false);
            }
        }
        // The byte label is hidden for empty text and shown otherwise, e.g. (5B) for hello.
        if (text.length() > 0) {
            txtByteView.setVisibility(View.VISIBLE);
        } else if (text.length() == 0) {
            txtByteView.setVisibility(View.INVISIBLE);
        }

        // Box checked and staying checked: no change event fires, so the old text's bytes are
        // removed by hand, the text replaced and the new bytes added. Example: abc to hello
        // removes 3 and adds 5.
        if (box.isChecked() && bChecked) {
            setCurrentBytes(box, txtView.getText().toString(), true, false);
            txtView.setText(text);
            txtByteView.setText("(" + byteLength + "B)");
            ret = setCurrentBytes(box, txtView.getText().toString(), true, true);

        } else if (box.isChecked() && !bChecked) {
            box.setChecked(bChecked);
            txtView.setText(text);
            txtByteView.setText("(" + byteLength + "B)");
        } else if (!box.isChecked() && bChecked) {
            txtView.setText(text);
            txtByteView.setText("(" + byteLength + "B)");
            box.setChecked(bChecked);
        } else if (!box.isChecked() && !bChecked) {
            txtView.setText(text);
            txtByteView.setText("(" + byteLength + "B)");
        }

        // In the other cases mChkListener did the counting and any rejection, so 0 is returned.
        return ret;
    }

    /**
     * Unchecking runs mChkListener, which removes the item's bytes, before the box is disabled.
     */
    private void setFalseAndDisable(CheckBox box) {
        box.setChecked(false);
        box.setEnabled(false);
    }

    /**
     * true unchecks and disables every item except giftishow, plus the location, map, gallery,
     * video, URL delete and upload buttons. false enables them again, the date box only when date
     * text exists and the URL box only while a URL is shown.
     */
    private void setComponentDisable(boolean val) {
        if (val) {
            setFalseAndDisable(mDateChk);
            setFalseAndDisable(mAddrChk);
            setFalseAndDisable(mUriChk);
            setFalseAndDisable(mShareMemoChk);
            setFalseAndDisable(mProfileMailChk);
            setFalseAndDisable(mProfileTelChk);
            setFalseAndDisable(mProfileNameChk);
            mLocBtn.setEnabled(false);
            mMapBtn.setEnabled(false);
            mGalleryBtn.setEnabled(false);
            mVideoBtn.setEnabled(false);
            mUriDelBtn.setEnabled(false);
            mPhotoUpBtn.setEnabled(false);

        } else if (!val) {
            if (mDateTxt.getText() != null && mDateTxt.getText().length() > 0) {
                mDateChk.setEnabled(true);                
            }
            mAddrChk.setEnabled(true);
            if (mUriSwitcher.getDisplayedChild() == 1) {
                mUriChk.setEnabled(true);
            }
            mShareMemoChk.setEnabled(true);
            mProfileMailChk.setEnabled(true);
            mProfileTelChk.setEnabled(true);
            mProfileNameChk.setEnabled(true);
            mLocBtn.setEnabled(true);
            mMapBtn.setEnabled(true);
            mGalleryBtn.setEnabled(true);
            mVideoBtn.setEnabled(true);
            mUriDelBtn.setEnabled(true);
            mPhotoUpBtn.setEnabled(true);
        }
    }

    /**
     * Inflates the color swatches, clears every swatch's focus background and then highlights the
     * one for mQRsetData.mQRColor, turning NONE into GRAY. The inflated view is kept in mColorView
     * and is not attached to the screen here.
     */
    private void initColorView() {
        mColorView = LayoutInflater.from(this).inflate(R.layout.qr_setting_color, null);
        mColorGrayImg = (ImageView) mColorView.findViewById(R.id.idFocusGray);
        mColorGrayImg.setOnClickListener(mColorListener);
        mColorGrayImg.setBackgroundResource(0);

        mColorBlackImg = (ImageView) mColorView.findViewById(R.id.idFocusBlack);
        mColorBlackImg.setOnClickListener(mColorListener);
        mColorBlackImg.setBackgroundResource(0);

        mColorSkyImg = (ImageView) mColorView.findViewById(R.id.idFocusSky);
        mColorSkyImg.setOnClickListener(mColorListener);
        mColorSkyImg.setBackgroundResource(0);

        mColorGreenImg = (ImageView) mColorView.findViewById(R.id.idFocusGreen);
        mColorGreenImg.setOnClickListener(mColorListener);
        mColorGreenImg.setBackgroundResource(0);

        mColorPinkImg = (ImageView) mColorView.findViewById(R.id.idFocusPink);
        mColorPinkImg.setOnClickListener(mColorListener);
        mColorPinkImg.setBackgroundResource(0);

        if (mQRsetData.mQRColor == QRColor.NONE) {
            mCurrentColorImg = mColorGrayImg;
            mColorGrayImg.setBackgroundResource(R.drawable.qr_focus);
            mQRsetData.mQRColor = QRColor.GRAY;
        } else {
            setQRColor (mQRsetData.mQRColor);
        }
    }

    /**
     * Highlights the swatch for qrColor and makes it mCurrentColorImg so mColorListener can clear
     * it later; NONE leaves the swatches and mCurrentColorImg unchanged.
     */
    private void setQRColor (QRColor qrColor) {
        switch (qrColor) {
        case GRAY:
            mColorGrayImg.setBackgroundResource(R.drawable.qr_focus);
            mCurrentColorImg = mColorGrayImg;
            break;
        case BLACK:
            mColorBlackImg.setBackgroundResource(R.drawable.qr_focus);
            mCurrentColorImg = mColorBlackImg;
            break;
        case SKY:
            mColorSkyImg.setBackgroundResource(R.drawable.qr_focus);
            mCurrentColorImg = mColorSkyImg;
            break;
        case GREEN:
            mColorGreenImg.setBackgroundResource(R.drawable.qr_focus);
            mCurrentColorImg = mColorGreenImg;
            break;
        case PINK:
            mColorPinkImg.setBackgroundResource(R.drawable.qr_focus);
            mCurrentColorImg = mColorPinkImg;
            break;
        default:
            break;
        }       
    }

    /**
     * A stored value is shown and checked as bChecked asks; a missing preference leaves the row
     * unchecked, and in view mode also disabled.
     */
    private void setProfileEntity(String value, TextView txtView, TextView txtByteView, CheckBox chk, boolean bChecked) {
        if (value != null) {
            setCheckedAndText(chk, txtView, txtByteView, value, bChecked, false);
        } else {
            setCheckFalse(chk);
        }
    }

    /**
     * Binds the name, phone and mail rows, attaches mChkListener and tap handlers, and fills them
     * from the private profile preferences. The editor is kept in mProfileEditor so
     * mInputTextListener can save edited values under the same keys.
     */
    private void initProfileView() {
        SharedPreferences pref = AppUtil.getContext().getSharedPreferences("profile", Activity.MODE_PRIVATE);
        mProfileEditor = pref.edit();           
        String userName = pref.getString("user_name", null);
        String userTel = pref.getString("user_tel", null);
        String userEmail = pref.getString("user_email", null);

        mProfileNameTxt = (TextView) findViewById(R.id.profile_name_text);
        mProfileNameByteTxt = (TextView) findViewById(R.id.profile_name_byte);

        mProfileNameChk = (CheckBox) findViewById(R.id.profile_name_check);
        mProfileNameChk.setOnCheckedChangeListener(mChkListener);
        mProfileNameTxt.setSelected(true);
        mProfileNameByteTxt.setVisibility(View.INVISIBLE);

        mProfileTelTxt = (TextView) findViewById(R.id.profile_tel_text);
        mProfileTelByteTxt = (TextView)findViewById(R.id.profile_tel_byte);

        mProfileTelChk = (CheckBox) findViewById(R.id.profile_tel_check);
        mProfileTelChk.setOnCheckedChangeListener(mChkListener);
        mProfileTelTxt.setSelected(true);
        mProfileTelByteTxt.setVisibility(View.INVISIBLE);

        mProfileMailTxt = (TextView) findViewById(R.id.profile_mail_text);
        mProfileMailByteTxt = (TextView) findViewById(R.id.profile_mail_byte);

        mProfileMailChk = (CheckBox) findViewById(R.id.profile_mail_check);
        mProfileMailChk.setOnCheckedChangeListener(mChkListener);
        mProfileMailTxt.setSelected(true);
        mProfileMailByteTxt.setVisibility(View.INVISIBLE);

        // Tapping a profile text opens its edit dialog; with a giftishow selection the user must
        // agree first, and the giftishow URL is cleared after the dialog is shown.
        mProfileNameTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_2, 
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag != null) {

                                if ((Integer) tag == DialogInterface.BUTTON_POSITIVE) {
                                    mInputTextListener.setData(mProfileNameChk, mProfileNameTxt, mProfileNameByteTxt, "profile_name", "user_name");
                                    showInputText(mProfileNameTxt.getText().toString(), 
                                            getString(R.string.dialog_qr_profile_name_caption), 
                                            getString(R.string.dialog_qr_profile_name_description));

                                    // clear the giftishow data
                                    giftishowDelete();

                                }
                            }
                        }
                    });
                }else{
                    mInputTextListener.setData(mProfileNameChk, mProfileNameTxt, mProfileNameByteTxt, "profile_name", "user_name");
                    showInputText(mProfileNameTxt.getText().toString(), 
                            getString(R.string.dialog_qr_profile_name_caption), 
                            getString(R.string.dialog_qr_profile_name_description));
                }
            }
        });

        mProfileTelTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_2, 
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag != null) {
                                if ((Integer) tag == DialogInterface.BUTTON_POSITIVE) {
                                    mInputTextListener.setData(mProfileTelChk, mProfileTelTxt, mProfileTelByteTxt, "profile_tel", "user_tel");
                                    showInputText(mProfileTelTxt.getText().toString(), 
                                            getString(R.string.dialog_qr_profile_tel_caption), 
                                            getString(R.string.dialog_qr_profile_tel_description));

                                    // clear the giftishow data
                                    giftishowDelete();
                                }
                            }
                        }
                    });
                }else{
                    mInputTextListener.setData(mProfileTelChk, mProfileTelTxt, mProfileTelByteTxt, "profile_tel", "user_tel");
                    showInputText(mProfileTelTxt.getText().toString(), 
                            getString(R.string.dialog_qr_profile_tel_caption), 
                            getString(R.string.dialog_qr_profile_tel_description));
                }
            }
        });
        mProfileMailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_2, 
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag != null){
                                if ((Integer) tag == DialogInterface.BUTTON_POSITIVE) {                               
                                    mInputTextListener.setData(mProfileMailChk, mProfileMailTxt, mProfileMailByteTxt, "profile_mail", "user_email");
                                    showInputText(mProfileMailTxt.getText().toString(), 
                                            getString(R.string.dialog_qr_profile_mail_caption), 
                                            getString(R.string.dialog_qr_profile_mail_description));

                                    // clear the giftishow data
                                    giftishowDelete();

                                }
                            }
                        }
                    });
                }else{
                    mInputTextListener.setData(mProfileMailChk, mProfileMailTxt, mProfileMailByteTxt, "profile_mail", "user_email");
                    showInputText(mProfileMailTxt.getText().toString(), 
                            getString(R.string.dialog_qr_profile_mail_caption), 
                            getString(R.string.dialog_qr_profile_mail_description));
                }
            }
        });

        // Filling runs after mChkListener is attached, so restoring a checked state also counts
        // its bytes.
        setProfileEntity(userName, mProfileNameTxt, mProfileNameByteTxt, mProfileNameChk, mQRsetData.mProfileNameChecked);
        setProfileEntity(userTel, mProfileTelTxt, mProfileTelByteTxt, mProfileTelChk, mQRsetData.mProfileTelChecked);
        setProfileEntity(userEmail, mProfileMailTxt, mProfileMailByteTxt, mProfileMailChk, mQRsetData.mProfileMailChecked);        
    }

    /**
     * Binds the share memo row and its tap handler, then restores the memo and its checked state
     * from mQRsetData, or leaves the row unchecked when there is no memo.
     */
    private void initMessageView() {        
        mShareMemoChk = (CheckBox)findViewById(R.id.share_inputmemo_check);
        mShareMemoChk.setOnCheckedChangeListener(mChkListener);
        mShareMemoTxt = (TextView)findViewById(R.id.share_memo_text);
        mShareMemoByteTxt = (TextView)findViewById(R.id.share_memo_byte);
        mShareMemoTxt.setSelected(true);
        mShareMemoByteTxt.setVisibility(View.INVISIBLE);

        // Tapping the memo text opens the memo dialog prefilled with the current text; with a
        // giftishow selection the user must confirm first and the giftishow URL is then cleared.
        mShareMemoTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_2, 
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag != null) {
                                if ((Integer) tag == DialogInterface.BUTTON_POSITIVE) {                               
                                    mInputTextListener.setData(mShareMemoChk, mShareMemoTxt, mShareMemoByteTxt, "sharememo", null);
                                    showInputText(mShareMemoTxt.getText().toString(), getString(R.string.dialog_qr_share_memo_caption), 
                                            getString(R.string.dialog_qr_share_memo_description));

                                    // clear the giftishow data
                                    giftishowDelete();

                                }
                            }
                        }
                    });
                }else{
                    mInputTextListener.setData(mShareMemoChk, mShareMemoTxt, mShareMemoByteTxt, "sharememo", null);
                    showInputText(mShareMemoTxt.getText().toString(), getString(R.string.dialog_qr_share_memo_caption), 
                            getString(R.string.dialog_qr_share_memo_description));
                }
            }
        });

        if (mQRsetData.mShareMemo != null) {
            setCheckedAndText(mShareMemoChk, mShareMemoTxt, mShareMemoByteTxt, mQRsetData.mShareMemo, mQRsetData.mShareMemoChecked, false);
        } else {
            setCheckFalse(mShareMemoChk);
        }    
    }

    /**
     * Binds the URL row: the switcher's child 0 is the input text and child 1 the picked URL. It
     * wires the tap handlers, the gallery, video and delete buttons, and shows a URL already in
     * mQRsetData on child 1.
     */
    private void initShareView() {
        mUriSwitcher = (ViewSwitcher)findViewById(R.id.shareview_vmemo_swithcer);
        mPickedUrlTxt = (TextView)findViewById(R.id.picked_url);
        mUriByteTxt = (TextView)findViewById(R.id.share_byte);
        mPickedUrlTxt.setSelected(true);
        mUriByteTxt.setVisibility(View.INVISIBLE);

        // Tapping the shown URL opens the video preview in view mode for mPickedUri; after a
        // giftishow confirmation it does so only when a video URI exists and child 1 is shown.
        mPickedUrlTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_2, 
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag != null) {
                                int resultValue = (Integer) tag;

                                if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                    if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                        if (mPickedUri != null && mUriSwitcher.getDisplayedChild() == 1) {
                                            Intent intent = new Intent(mCtx, QRsettingUploadVideoPreview.class);
                                            intent.setData(mPickedUri);
                                            intent.putExtra("mode", "view");
                                            startActivityForResult(intent, REQUEST_VIDEO_UPLOADED);
                                        }

                                        // clear the giftishow data
                                        giftishowDelete();
                                    }
                                }
                            }
                        }
                    });

                }else{
                    Intent intent = new Intent(mCtx, QRsettingUploadVideoPreview.class);
                    intent.setData(mPickedUri);
                    intent.putExtra("mode", "view");
                    startActivityForResult(intent, REQUEST_VIDEO_UPLOADED);
                }
            }
        }); 

        mUriChk = (CheckBox)findViewById(R.id.share_memo_check);
        mUriChk.setOnCheckedChangeListener(mChkListener);
        mUriTxt = (TextView)findViewById(R.id.share_input_text);

        mUriTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this, R.string.qr_giftishow_warning_2, new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag != null) {
                                if ((Integer) tag == DialogInterface.BUTTON_POSITIVE) {
                                    mInputTextListener.setData(mUriChk, mUriTxt, mUriByteTxt, "web_url", null);
                                    showInputText("http://www.", 
                                            getString(R.string.dialog_qr_youtube_url_caption), 
                                            getString(R.string.dialog_qr_url_description));

                                    // clear the giftishow data
                                    giftishowDelete();
                                }
                            }
                        }
                    });
                }else{
                    mInputTextListener.setData(mUriChk, mUriTxt, mUriByteTxt, "web_url", null);
                    showInputText("http://www.", 
                            getString(R.string.dialog_qr_youtube_url_caption), 
                            getString(R.string.dialog_qr_url_description));
                }
            }
        });

        // Picks an existing video; the chosen URI is sent to the upload preview in
        // onActivityResult, which returns the URL to encode.
        mGalleryBtn = (Button)findViewById(R.id.gallery);
        mGalleryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_2, 
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag == null){
                                // A refused or closed dialog only records false in
                                // giftishowYesNo_result; the gallery is not opened.
                                giftishowYesNo_result = false;
                            }else
                            {
                                int resultValue = (Integer) tag;
                                if (resultValue != DialogInterface.BUTTON_POSITIVE) {
                                    giftishowYesNo_result = false;
                                } else if (resultValue == DialogInterface.BUTTON_POSITIVE) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_PICK);
                                    intent.setType("video/*");
                                    startActivityForResult(intent, REQUEST_VIDEO_PICKED);

                                    // clear the giftishow data
                                    giftishowDelete();

                                }
                            }
                        }
                    });
                }else{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_PICK);
                    intent.setType("video/*");
                    startActivityForResult(intent, REQUEST_VIDEO_PICKED);
                }
            }
        });
        // Records a new video with the camera app; the result takes the same upload path as a
        // picked video.
        mVideoBtn = (Button)findViewById(R.id.video);
        mVideoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this, R.string.qr_giftishow_warning_2, new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if (tag != null) {
                                int resultValue = (Integer)tag;
                                if (((Integer) tag) == DialogInterface.BUTTON_POSITIVE){
                                    Intent captureVideoIntent  = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    startActivityForResult(captureVideoIntent, REQUEST_VIDEO_CAPTURED);
                                    // clear the giftishow data
                                    giftishowDelete();
                                }
                            }
                        }
                    });
                }else{
                    Intent captureVideoIntent  = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(captureVideoIntent, REQUEST_VIDEO_CAPTURED);
                }
            }
        });
        // Clearing the URL returns the switcher to child 0, so checking the box again prompts for
        // a new URL instead of reusing the old one.
        mUriDelBtn = (Button)findViewById(R.id.url_delete);
        mUriDelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckFalse(mUriChk);
                mUriSwitcher.setDisplayedChild(0);
                mUriByteTxt.setText("(0B)");
                mUriByteTxt.setVisibility(View.INVISIBLE);
                mQRsetData.mUri = null;
                mPickedUri = null;
            }
        });
        // Passing bDisable true disables the box when the stored URL is empty.
        if (mQRsetData.mUri != null) {
            setCheckedAndText(mUriChk, mPickedUrlTxt, mUriByteTxt, mQRsetData.mUri, mQRsetData.mUriChecked, true);
            mUriSwitcher.setDisplayedChild(1);
        } else {
            setCheckFalse(mUriChk);
        }
    }

    /**
     * In view mode a row without a value is unchecked and disabled, in edit mode only unchecked;
     * any other mode value leaves the box as it is.
     */
    private void setCheckFalse(CheckBox box){
        if (mQRsetData.mQRLoadMode.equals("view")) {
            setFalseAndDisable(box);
        } else if (mQRsetData.mQRLoadMode.equals("edit")) {
            box.setChecked(false);
        }
    }

    /**
     * Opens the text dialog unless in view mode and hands its answer, or null when closed, to
     * mInputTextListener. The byte argument is 0 for the URL dialog and SMALL_QR_BYTES for all
     * others; mType must already be set through setData for this choice.
     */
    protected void showInputText(String editText, String caption, String description) {
        if (!mQRsetData.mQRLoadMode.equals("view")) {
            AlertWorker.showQRInputText(QRsettingActivity.this,
                    editText,
                    description,
                    caption,
                    mInputTextListener.mType != null && mInputTextListener.mType.contains("web_url") ? 0 : SMALL_QR_BYTES,
                            new AlertWorker.OnAlertListener() {
                @Override
                public void onClick(Object tag) {
                    if (tag == null) {
                        mInputTextListener.onClick(null);
                    } else {
                        mInputTextListener.onClick(tag.toString());
                    }
                }
            });
        }
    }

    /**
     * called onSaveInstanceState(Bundle bundle) Here you can save the selected
     * data in the Listener.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Only the dialog target's type and preference key are saved; the views are rebound from
        // the new layout in restoreListenerData after recreation.
        super.onSaveInstanceState(bundle);
        bundle.putString("mInputTextListener.mType", mInputTextListener.mType);
        bundle.putString("mInputTextListener.mProfileEntity", mInputTextListener.mProfileEntity);        
    }

    /**
     * Holds the row an open text dialog will write to: its checkbox, text view, byte label, a type
     * string (web_url, sharememo or a profile_ type) and the preference key for profile values.
     * mType doubles as a pending flag; it is null when no dialog answer is awaited.
     */
    public class InputTextListener extends AlertWorker.OnAlertListener {
        protected CheckBox mChk;
        protected TextView mTxtView;
        protected TextView mTxtByteView;
        protected String mType = null;
        protected String mProfileEntity;

        @Override
        public void onClick(Object tag) {
            // do on child classes
        }

        /**
         * This form only rebinds views and keeps mType and mProfileEntity, which
         * restoreListenerData relies on after recreation.
         */
        public void setData(CheckBox chk, TextView txt, TextView txtByte) {
            this.mChk = chk;
            this.mTxtView = txt;
            this.mTxtByteView = txtByte;
        }

        public void setData(CheckBox chk, TextView txt, TextView txtByte, String type, String profile) {
            this.mType = type;
            this.mProfileEntity = profile;
            setData(chk, txt, txtByte);
        }
    }

    /**
     * Working state of the screen: each value has a checked flag, and values stay set when
     * unchecked so a row can be checked again without re-entering it.
     */
    public class QRSettingData
    {
        public String mGiftishowUri = null;
        public boolean mGiftishowUriChecked = false;
        public String mUri = null;
        public boolean mUriChecked = false;    
        public String mShareMemo = null;
        public boolean mShareMemoChecked = false;
        public String mDate = null;
        public boolean mDateChecked = false;
        public String mAddrStr = null;
        public boolean mAddrChecked = false;
        public String mMemo = null;
        public boolean mMemoChecked = false;
        /**
         * -1 when the caller passed no img_index; uploadPhoto does nothing for a negative index.
         */
        public long mImgIndex;
        public Bitmap mCropBtm = null;
        public boolean mCropChecked = false;
        public boolean mProfileNameChecked = false;
        public boolean mProfileTelChecked = false;        
        public boolean mProfileMailChecked = false;
        /**
         * Sent with the format as FORMAT+COLOR in the result; the encoder itself always draws
         * black modules.
         */
        public QRColor mQRColor = QRColor.NONE;
        /**
         * view or edit, from the load_mode extra; view makes the screen read-only and lets
         * setCheckFalse disable rows without values.
         */
        public String mQRLoadMode = null;
        public String mImgID = null;
    }

    /**
     * Shares the photo at mImgIndex through ImageDBManager.showSNS with the image memo and, on
     * success, makes the returned URL the encoded URL; a declined result unchecks the URL row.
     * Nothing happens in view mode or without an index.
     */
    protected void uploadPhoto(Object caller) {
        if (!mQRsetData.mQRLoadMode.equals("view")) {
            int idx = (int)mQRsetData.mImgIndex;            
            if (idx >= 0) {
                ImageDBManager.showSNS(
                        this, 
                        3, 
                        idx,
                        AlbumWorker.get(idx).getPath(),
                        AlbumWorker.get(idx).getImageMicro(),
                        mQRsetData.mMemo,
                        new OnUpLoadListener() {                        
                            @Override
                            public void onUpLoaderResult(SnsWorker worker, boolean useResult, String url) {
                                if (!useResult) {
                                    setCheckFalse(mUriChk);
                                } else {
                                    mQRsetData.mUri = url;                                     
                                    // In the global build a URL over 15 bytes is replaced by its
                                    // shortened form; takenUrl then receives the original url and
                                    // stores its own result in mQRsetData.mUri.
                                    if (mQRsetData.mUri.getBytes().length > SHORT_URL_BYTES) {
                                        try {
                                            if (AppUtil.isGlobal()) {
                                                String shortUrl = Shortener.shortURL(mQRsetData.mUri);
                                                mQRsetData.mUri = shortUrl;
                                            }
                                        } catch (Exception e) { 
                                            e.printStackTrace(); 
                                        }
                                    }
                                    takenUrl(url);                                 
                                }
                            }
                        });
            }
        }
    }

    /**
     * Binds the giftishow row and its buttons and starts the detail and title rows hidden. It runs
     * first in initView because the other init methods change checkboxes, whose listener reads
     * mGiftishowChk.
     */
    private void initGiftiShow()
    {
        mGiftiShowUriSwitcher = (ViewSwitcher)findViewById(R.id.giftishow_switch);
        mGiftishowChk = (CheckBox)findViewById(R.id.giftishow_check);
        mGiftishowChk.setOnCheckedChangeListener(mChkListener);
        mGiftishowUrlTxt = (TextView)findViewById(R.id.giftishow_picked_url);
        mGiftishowUrlTxt.setSelected(true);
        mGiftishowByteTxt = (TextView)findViewById(R.id.giftishow_byte);
        mGiftishowByteTxt.setVisibility(View.INVISIBLE);

        mGiftiShowBtn = (Button)findViewById(R.id.idGiftishowButton);
        // Opening the giftishow picker clears all other items first, after the user agrees when
        // any is checked; the box itself stays unchecked until the picker's result arrives.
        mGiftiShowBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDateChk.isChecked()||mAddrChk.isChecked()||mUriChk.isChecked()||mShareMemoChk.isChecked()
                        ||mProfileNameChk.isChecked()||mProfileTelChk.isChecked()||mProfileMailChk.isChecked()) {

                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_3,
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if (tag == null) {
                                mGiftishowChk.setChecked(false);
                            } else {
                                int resultValue = (Integer) tag;
                                if (resultValue != DialogInterface.BUTTON_POSITIVE) {
                                    mGiftishowChk.setChecked(false);
                                } else if (resultValue == DialogInterface.BUTTON_POSITIVE) {

                                    mDateChk.setChecked(false);
                                    mAddrChk.setChecked(false);
                                    mUriChk.setChecked(false);
                                    mShareMemoChk.setChecked(false);
                                    mProfileNameChk.setChecked(false);
                                    mProfileMailChk.setChecked(false);
                                    mProfileTelChk.setChecked(false);
                                    mGiftishowChk.setChecked(false);
                                    //activity giftishow open
                                    Intent intent = new Intent(QRsettingActivity.this, GiftiShowActivity.class);
                                    startActivityForResult(intent, RESULT_GIFTISHOW_URL);
                                }
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(QRsettingActivity.this, GiftiShowActivity.class);
                    startActivityForResult(intent, RESULT_GIFTISHOW_URL);
                } 
            }
        });

        mGiftishowdelBtn = (Button)findViewById(R.id.giftishow_delete);
        // Returns the row to its empty child and clears the stored URL; the byte label is reset to
        // (0B) and hidden.
        mGiftishowdelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckFalse(mGiftishowChk);
                mGiftiShowUriSwitcher.setDisplayedChild(0);
                mGiftishowByteTxt.setText("(0B)");
                mGiftishowByteTxt.setVisibility(View.INVISIBLE);
                mQRsetData.mGiftishowUri = null;            
            }
        });
        Locale loc = QRsettingActivity.this.getResources().getConfiguration().locale;
        String locStr = loc.getDisplayLanguage();
        mGiftishowLayout = (RelativeLayout)findViewById(R.id.idGiftiShowDetail);
        mGiftishowLayoutTitle = (RelativeLayout)findViewById(R.id.idGiftiShowText);
        mGiftishowLayout.setVisibility(View.GONE);
        mGiftishowLayoutTitle.setVisibility(View.GONE);
    }
    /**
     * Binds the date and address rows and the location and map buttons, then fills them from
     * mQRsetData: the date from the photo's capture time and the address when one is stored.
     */
    private void initRemindView() {
        mDateTxt = (TextView)findViewById(R.id.remind_when_text);
        mDateByteTxt = (TextView)findViewById(R.id.remind_when_byte);
        mDateChk = (CheckBox)findViewById(R.id.remind_when_check);
        mDateChk.setOnCheckedChangeListener(mChkListener);
        mDateTxt.setSelected(true);
        mDateByteTxt.setVisibility(View.INVISIBLE);

        mAddrSwitcher = (ViewSwitcher)findViewById(R.id.remind_switch);
        mAddrChk = (CheckBox)findViewById(R.id.remind_where_check);
        mAddrChk.setOnCheckedChangeListener(mChkListener);
        mAddrTxt = (TextView)findViewById(R.id.remind_address_text);

        mAddrByteTxt = (TextView)findViewById(R.id.remind_where_byte);
        mAddrTxt.setSelected(true);
        mAddrByteTxt.setVisibility(View.INVISIBLE);

        mLocBtn = (Button)findViewById(R.id.find_location);
        // Opens the map after the one-time location agreement, stored as nolook_map_check; with a
        // giftishow selection the user must confirm first, and the giftishow URL is cleared after
        // the map or agreement dialog is started.
        mLocBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final SharedPreferences myPreferences = AppUtil.getPreferences();
                final Editor edit = myPreferences.edit();
                if(mGiftishowChk.isChecked()){
                    AlertWorker.showAlertYesNo(QRsettingActivity.this,
                            R.string.qr_giftishow_warning_2, 
                            new AlertWorker.OnAlertListener() {
                        @Override
                        public void onClick(Object tag) {
                            if(tag != null){
                                int resultValue = (Integer) tag;
                                if (resultValue == DialogInterface.BUTTON_POSITIVE) {

                                    if (myPreferences.getBoolean("nolook_map_check", false)) {
                                        startMapviewActivity();
                                    } else {
                                        AlertWorker.showAlertYesNo(QRsettingActivity.this,
                                                R.string.qr_setting_remind_where_agree,
                                                new AlertWorker.OnAlertListener() {
                                            @Override
                                            public void onClick(Object tag) {
                                                if (tag != null) {
                                                    if ((Integer) tag == DialogInterface.BUTTON_POSITIVE) {
                                                        edit.putBoolean("nolook_map_check", true);
                                                        edit.commit();
                                                        startMapviewActivity();
                                                    }
                                                }
                                            }
                                        });
                                    }

                                    // clear the giftishow data
                                    giftishowDelete();
                                }
                            }
                        }
                    });

                }else{
                    if (myPreferences.getBoolean("nolook_map_check", false)) {
                        startMapviewActivity();
                    } else {
                        AlertWorker.showAlertYesNo(QRsettingActivity.this,
                                R.string.qr_setting_remind_where_agree,
                                new AlertWorker.OnAlertListener() {
                            @Override
                            public void onClick(Object tag) {
                                if (tag != null) {
                                    if ((Integer) tag == DialogInterface.BUTTON_POSITIVE) {
                                        edit.putBoolean("nolook_map_check", true);
                                        edit.commit();
                                        startMapviewActivity();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
        // The map button skips the agreement check and opens the map directly.
        mMapBtn = (Button)findViewById(R.id.go_map);
        mMapBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startMapviewActivity();
            }
        });

        if (mQRsetData.mDate != null) {

            // bDisable true disables the date box when the date text is empty.
            setCheckedAndText(mDateChk, mDateTxt, mDateByteTxt, mQRsetData.mDate, mQRsetData.mDateChecked, true);
        } else {
            // Without a date the box instead gets a click handler that unchecks it and shows the
            // disable notice.
            mDateChk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDateChk.setChecked(false);
                    showQRSizeAlert("disable");
                }
            });
            mDateChk.setChecked(false);
        }
        // A stored address shows child 1 with the text; otherwise child 0 stays shown and the box
        // unchecked, which makes mChkListener open the map on the next check.
        if (mQRsetData.mAddrStr != null) {
            mAddrSwitcher.setDisplayedChild(1);
            setCheckedAndText(mAddrChk, mAddrTxt, mAddrByteTxt, mQRsetData.mAddrStr, mQRsetData.mAddrChecked, false);
        } else {
            setCheckFalse(mAddrChk);
            mAddrSwitcher.setDisplayedChild(0);
        }
    }

    /**
     * Reads the intent extras and the image's MediaStore row into mQRsetData and the coordinate
     * fields, and splits the incoming format into mQROrgFormat and a color. It must run before
     * initView, whose init methods read mQRsetData.
     */
    private void initData() {
        mQRsetData = new QRSettingData();
        mQRsetData.mQRLoadMode = getIntent().getStringExtra("load_mode");
        mQRsetData.mImgID = getIntent().getStringExtra("img_id");

        mQRsetData.mImgIndex = getIntent().getLongExtra("img_index", -1);
        mQRsetData.mMemo = getIntent().getStringExtra("img_memo");
        mQROrgString = getIntent().getStringExtra("QRstream");

        String tempFormat = getIntent().getStringExtra("QRformat");
        mQROrgFormat = getIntent().getStringExtra("QRformat");

        Uri uri = getIntent().getData();

        String strUri = getIntent().getStringExtra("facebook_url");
        // A facebook_url over 15 bytes is stored as the URL, shortened first in the global build;
        // a shorter one is not stored.
        if (strUri != null && strUri.getBytes().length > SHORT_URL_BYTES) {
            try {
                if (AppUtil.isGlobal()) {
                    strUri = Shortener.shortURL(strUri);
                }
            } catch (Exception e) { 
                e.printStackTrace(); 
            }
            mQRsetData.mUri = strUri;
        }
        // The format extra has the form FORMAT+COLOR: URL+GRAY gives mQROrgFormat URL, and any
        // recognized color name sets the color to BLACK, anything else to NONE. A value without +
        // is taken as the format alone.
        if ((tempFormat != null) && (tempFormat.indexOf("+") > 0)) {
            mQROrgFormat = tempFormat.substring(0, tempFormat.indexOf("+"));                      

            if(checkValidQRColor(tempFormat.substring(tempFormat.indexOf("+") + 1))){
                mQRsetData.mQRColor = QRColor.BLACK;
            }else{
                mQRsetData.mQRColor = QRColor.NONE;
            }
        } else {
            mQROrgFormat = tempFormat;
        }
        String[] projection = {
                MediaStore.Images.Media.LONGITUDE, 
                MediaStore.Images.Media.LATITUDE, 
                MediaStore.Images.Media.DESCRIPTION, 
                MediaStore.Images.Media.DATE_TAKEN
        };
        // Looks up the image row by img_id; the projection order makes column 0 longitude, 1
        // latitude and 3 the date taken in milliseconds.
        Cursor result = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id= ?",
                new String[] { String.valueOf(mQRsetData.mImgID) }, null);

        result.moveToFirst();
        mLongitude = result.getDouble(0);
        mLatitude = result.getDouble(1);

        // The app's default short memo text counts as no memo.
        if (mQRsetData.mMemo != null && mQRsetData.mMemo.equals(getString(R.string.activity_detail_default_shorttext))) {
            mQRsetData.mMemo = null;
        }

        // The capture time is formatted with the default locale's date and time style and becomes
        // the date row's text.
        Long lDate = result.getLong(3);
        Date date = new Date(lDate);
        DateFormat dftime = DateFormat.getDateTimeInstance();
        mQRsetData.mDate = dftime.format(date);
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        // startManagingCursor ties the cursor to this activity's lifecycle so the platform closes
        // it.
        startManagingCursor(result);
    }

    /**
     * True when color equals the name of any QRColor constant, NONE included; e.g. PINK is
     * accepted and Pink is not.
     */
    private boolean checkValidQRColor(String color)
    {
        if (color.equals(QRColor.NONE.toString()) || color.equals(QRColor.GRAY.toString()) 
                ||color.equals(QRColor.BLACK.toString()) ||color.equals(QRColor.SKY.toString()) 
                ||color.equals(QRColor.GREEN.toString()) ||color.equals(QRColor.PINK.toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets up theme, window size and NFC, loads data and views, restores an existing code if one
     * was passed, applies view mode, and rebinds a pending text dialog after recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        boolean nIsTalet = false;
        nIsTalet = AppUtil.isTablet(this);

        // One device model is always treated as a phone, whatever AppUtil.isTablet reports.
        if( Build.MODEL.toLowerCase().contains("lg-f300")){
            nIsTalet = false;
        }
        // Phones get a translucent theme without a title bar; setTheme has to run before
        // super.onCreate and setContentView for the theme to apply to the views.
        if (nIsTalet == false) {
            //Not Talet
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);	
        }
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_setting);

        // set tablet window size
        if(nIsTalet == true)
        {   
            Window window = getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width  = AppUtil.getCustomDialogWidth(this);
            lp.height = AppUtil.getCustomDialogHeight(this);
            window.setAttributes(lp);
        }

        // NFCManager is enabled in onResume and disabled in onPause.
        nfcManager = new NFCManager(this);

        mOrientation = getOrientation();

        AppUtil.initAppUtil(this);
        mCtx = this;
        // initData fills mQRsetData before initView reads it, and setLayoutParams needs the views
        // bound by initView.
        initData();
        initView();
        setLayoutParams();
        // An existing code is loaded only when a format other than NONE was passed;
        // QRFormat.valueOf throws IllegalArgumentException for a name that is not a constant.
        if ((mQROrgFormat != null && !mRestoring) && (QRFormat.valueOf(mQROrgFormat) != QRFormat.NONE)) {
            loadQRInfo(QRFormat.valueOf(mQROrgFormat));
        }
        // View mode is applied after loading because disableAllComponent hides rows by their
        // checked state.
        if (mQRsetData.mQRLoadMode.equals("view")) {
            disableAllComponent();
        }
        // Clearing mQROrgFormat ends the loading phase, so later size changes show their notices.
        mQROrgFormat = null;
        mRestoring = false;
        // After recreation the pending dialog's type and key are restored and the views rebound,
        // so an answer still lands on the right row.
        if (savedInstanceState != null) {
            mInputTextListener.mType = savedInstanceState.getString("mInputTextListener.mType");
            mInputTextListener.mProfileEntity = savedInstanceState.getString("mInputTextListener.mProfileEntity");      
            restoreListenerData();
        }
        // Outside the global build the giftishow rows and two other layout rows, one of them the
        // address row, are hidden.
        if(AppUtil.isGlobal() == false){
            findViewById(R.id.idGiftiShowText).setVisibility(View.GONE);
            findViewById(R.id.idGiftiShowDetail).setVisibility(View.GONE);
            findViewById(R.id.RelativeUp2).setVisibility(View.GONE);
            findViewById(R.id.idRemindWhere).setVisibility(View.GONE);
        }
    }

    /**
     * Resets the byte counter and tier, writes the initial 0/50 label and runs the row init
     * methods in an order where giftishow comes first, because later init calls change checkboxes
     * and mChkListener reads mGiftishowChk.
     */
    private void initView() {
        mGenBtn = (Button)findViewById(R.id.gen);
        mGenBtn.setOnClickListener(mGenBtnListener);
        mScrollLayout = (LinearLayout)findViewById(R.id.scrolllayout);

        mCurrentByte = 0;
        mTotalByte = SMALL_QR_BYTES;

        Locale loc = QRsettingActivity.this.getResources().getConfiguration().locale;
        String locStr = loc.getDisplayLanguage();    

        mCurrentByteTxt = (TextView) findViewById(R.id.idCurrentByte);
        // When the display language name contains polski the unit text goes before the number;
        // otherwise 0/50 is followed by the unit.
        if (locStr.toLowerCase().contains("polski")) {
            mCurrentByteTxt.setText("0/" + getString(R.string.qr_bytes) + Integer.toString(SMALL_QR_BYTES));            
        } else {
            mCurrentByteTxt.setText("0/" + Integer.toString(SMALL_QR_BYTES) + getString(R.string.qr_bytes));
        }

        initGiftiShow();
        initShareView();
        initRemindView();
        initMessageView();
        initProfileView();
        // Any color loaded by initData is replaced by BLACK here, so every new result carries
        // BLACK unless a swatch is tapped.
        mQRsetData.mQRColor = QRColor.BLACK;
    }

    /**
     * Parses the passed QR text for the given format back into checked rows. The single-item
     * formats carry the bare value; card formats are scanned for N:, TEL:, EMAIL:, URL: and NOTE:
     * labels, each value running to the next semicolon.
     */
    private void loadQRInfo(QRFormat qrFormat) {
        switch (qrFormat) {            
        case GIFTISHOWURL:
            mQRsetData.mGiftishowUri = mQROrgString;
            setCheckedAndText(mGiftishowChk, mGiftishowUrlTxt, mGiftishowByteTxt, mQROrgString, true, true);
            break;
        case URL:
            mUriSwitcher.setDisplayedChild(1);
            mQRsetData.mUri = mQROrgString;
            setCheckedAndText(mUriChk, mPickedUrlTxt, mUriByteTxt, mQROrgString, true, true);
            break;
        case GEO:
            mAddrSwitcher.setDisplayedChild(1);

            // Example: geo:1.5,2.5 gives a start index of 4, latitude 1.5 from there up to the
            // comma and longitude 2.5 after it; the address text is then looked up for these
            // coordinates.
            int idx = mQROrgString.indexOf("geo:") + (new String("geo:")).length();
            mLatitude = Double.parseDouble(mQROrgString.substring(idx, mQROrgString.indexOf(",")));
            idx = mQROrgString.indexOf(",");
            mLongitude = Double.parseDouble(mQROrgString.substring(idx+1));
            String str = QRsettingMapview.getMapLocation (mCtx, mLatitude, mLongitude);
            setCheckedAndText(mAddrChk, mAddrTxt, mAddrByteTxt, str, true, false);
            mQRsetData.mAddrStr = str;
            break;
        case MAIL:
            setCheckedAndText(mProfileMailChk, mProfileMailTxt, mProfileMailByteTxt, 
                    mQROrgString.substring(mQROrgString.indexOf("mailto:")+(new String("mailto:")).length()), true, false);
            break;
        case TEL:
            setCheckedAndText(mProfileTelChk, mProfileTelTxt, mProfileTelByteTxt, 
                    mQROrgString.substring(mQROrgString.indexOf("tel:+")+(new String("tel:+")).length()), true, false);
            break;
        case CARD:
        case CARD_WITH_NO_URL:
        case CARD_WITH_FACEBOOK:
        case CARD_WITH_YOUTUBE:
        case CARD_WITH_BOTH_URL:
        case CARD_WITH_URL:
            int nameIdx = mQROrgString.indexOf("N:");
            int telIdx = mQROrgString.indexOf("TEL:");
            int emailIdx = mQROrgString.indexOf("EMAIL:");
            int noteIdx = mQROrgString.indexOf("NOTE:");
            int urlIdx = mQROrgString.indexOf("URL:");

            // A label is used only at an index above 0, since position 0 holds MECARD:; e.g. in
            // MECARD:TEL:123;N:A; NOTE:; N: is found at 15 and yields A.
            if (nameIdx > 0) {
                loadQRCardItemInfo("N:", mQROrgString.substring(nameIdx + (new String("N:")).length(), mQROrgString.indexOf(";", nameIdx)));
            }
            if (telIdx > 0) {
                loadQRCardItemInfo("TEL:", mQROrgString.substring(telIdx + (new String("TEL:")).length(), mQROrgString.indexOf(";", telIdx)));
            }
            if (emailIdx > 0) {
                loadQRCardItemInfo("EMAIL:", mQROrgString.substring(emailIdx + (new String("EMAIL:")).length(), mQROrgString.indexOf(";", emailIdx)));
            }
            // The URL: label is read only for the card formats that were built with a URL.
            if (qrFormat == QRFormat.CARD_WITH_URL 
                    || qrFormat == QRFormat.CARD_WITH_FACEBOOK
                    || qrFormat == QRFormat.CARD_WITH_YOUTUBE
                    || qrFormat == QRFormat.CARD_WITH_BOTH_URL) {
                loadQRCardItemInfo("URL:", mQROrgString.substring(urlIdx + (new String("URL:")).length(), mQROrgString.indexOf(";", urlIdx)));
            }
            if (noteIdx > 0) {
                loadQRCardNoteInfo();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Makes the screen read-only: every item and button is disabled, the generate button hidden,
     * unchecked rows and the color and byte rows removed, and the title set. It runs after
     * loading, because the hide methods decide by each box's checked state.
     */
    private void disableAllComponent() {
        mDateChk.setEnabled(false);
        mAddrChk.setEnabled(false);
        mProfileNameChk.setEnabled(false);
        mProfileTelChk.setEnabled(false);
        mProfileMailChk.setEnabled(false);
        mUriChk.setEnabled(false);
        mShareMemoChk.setEnabled(false);

        mLocBtn.setEnabled(false);
        mMapBtn.setEnabled(false);

        mGalleryBtn.setEnabled(false);

        mVideoBtn.setEnabled(false);

        mUriDelBtn.setEnabled(false);

        // the upload button is not bound to a view in this layout
        if (mPhotoUpBtn != null) {
            mPhotoUpBtn.setEnabled(false);
        }

        mGenBtn.setVisibility(View.INVISIBLE);

        hideRemindComponent();
        hideProfileComponent();
        hideShareComponent();
        hideCropComponent();

        RelativeLayout colorLayout = (RelativeLayout)findViewById(R.id.idLayoutColorBlank);
        colorLayout.setVisibility (View.GONE);


        RelativeLayout bytesLayout = (RelativeLayout)findViewById(R.id.idLayoutByteCount);
        bytesLayout.setVisibility(View.GONE);

        TextView txtTitle = (TextView)findViewById(R.id.idTitle);
        txtTitle.setText("QR Code Information");
    }

    private void hideCropComponent() {
    }

    /**
     * Hides the URL row, the memo row and their section titles when those items are not checked.
     */
    private void hideShareComponent() {
        if (!mUriChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutShareUri);
            layout.setVisibility (View.GONE);            
        }
        if (!mShareMemoChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutShareMemo);
            layout.setVisibility (View.GONE);
        }
        if (!mUriChk.isChecked() && !mUriChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutShareText);
            layout.setVisibility (View.GONE);
        }

        if (!mShareMemoChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutMessageText);
            layout.setVisibility (View.GONE);
        }
    }

    /**
     * Hides each unchecked profile row, and the profile title when none of the three is checked.
     */
    private void hideProfileComponent() {
        if (!mProfileNameChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutProfileName);
            layout.setVisibility (View.GONE);            
        }
        if (!mProfileTelChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutProfileTel);
            layout.setVisibility (View.GONE);
        }
        if (!mProfileMailChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutProfileMail);
            layout.setVisibility (View.GONE);
        }
        if (!mProfileNameChk.isChecked() && !mProfileTelChk.isChecked() && !mProfileMailChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutProfileText);
            layout.setVisibility (View.GONE);
        }
    }

    /**
     * Hides the unchecked date and address rows, and their title when both are unchecked.
     */
    private void hideRemindComponent() {
        if (!mDateChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idRemindWhen);
            layout.setVisibility (View.GONE);            
        }
        if (!mAddrChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idRemindWhere);
            layout.setVisibility (View.GONE);
        }
        if (!mDateChk.isChecked() && !mAddrChk.isChecked()) {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.idLayoutRemindText);
            layout.setVisibility (View.GONE);
        }
    }

    /**
     * Routes one card field to its row; the URL labels also switch the URL row to child 1 so the
     * value shows.
     */
    private void loadQRCardItemInfo(String label, String value) {        
        if (label.equals("N:")) {
            setCheckedAndText(mProfileNameChk, mProfileNameTxt, mProfileNameByteTxt, value, true, false);
        } else if (label.equals("TEL:")) {
            setCheckedAndText(mProfileTelChk, mProfileTelTxt, mProfileTelByteTxt, value, true, false);            
        } else if (label.equals("EMAIL:")) {
            setCheckedAndText(mProfileMailChk, mProfileMailTxt, mProfileMailByteTxt, value, true, false);
        } else if (label.equals("URL:") || label.equals("YOUTUBE_URL:") || label.equals("FACEBOOK_URL:")) {
            mUriSwitcher.setDisplayedChild(1);
            mQRsetData.mUri = value;
            setCheckedAndText(mUriChk, mPickedUrlTxt, mUriByteTxt, value, true, true);
        }
    }

    /**
     * Splits the note part of a card into its items by scanning for the labels in list order; each
     * value runs to the next label in the list that occurs in the text, or else to the end.
     */
    private void loadQRCardNoteInfo() {
        List<String> list = new ArrayList<String>();
        list.add("Memo-");
        list.add("Address-");
        list.add("Description-");
        list.add("When-");
        list.add("url-");

        boolean found = false;
        int curIdx = 0;
        // The next-label search follows list order, not position in the text, which matches the
        // order in which the generate button appends Memo-, Address- and When-.
        for (int i = 0; i < list.size(); i++) {            
            if (mQROrgString.indexOf(list.get(i)) > 0) {
                int prevIdx = mQROrgString.indexOf(list.get(i));
                for (int j = i+1; j < list.size(); j++) {
                    if (mQROrgString.indexOf(list.get(j)) > 0) {
                        found = true;
                        curIdx = mQROrgString.indexOf(list.get(j));
                        break;
                    } 
                }
                String text;
                if (found) {                    
                    // curIdx - 1 drops the space before the next label, and length - 1 drops the
                    // closing semicolon. Example: Memo-hi When-x; gives hi for Memo- and x for
                    // When-.
                    text = mQROrgString.substring(prevIdx + list.get(i).length(), curIdx - 1);
                } else {
                    text = mQROrgString.substring(prevIdx + list.get(i).length(), mQROrgString.length() - 1);
                } 
                setEnableCardItem(list.get(i), text);
                found = false;
            }
        }
    }

    /**
     * Applies one note item to its row and to mQRsetData; labels outside those checked below are
     * ignored.
     */
    private void setEnableCardItem(String label, String value) {
        if (label.equals("url-")||label.equals("Youtube-")||label.equals("Facebook-")) {
            mUriSwitcher.setDisplayedChild(1);
            mQRsetData.mUri = value;
            setCheckedAndText(mUriChk, mPickedUrlTxt, mUriByteTxt, value, true, true);
        } else if (label.equals("Memo-")) {
            mQRsetData.mShareMemo = value;
            setCheckedAndText(mShareMemoChk, mShareMemoTxt, mShareMemoByteTxt, value, true, false);
        } else if (label.equals("Address-")) {
            // The value has the form text geo:lat,lng: Main Stgeo:1.5,2.5 gives latitude 1.5,
            // longitude 2.5 and address text Main St.
            int idx1 = value.indexOf("geo:") + (new String("geo:")).length();
            mLatitude = Double.parseDouble(value.substring(idx1, value.indexOf(",", idx1)));
            int idx2 = value.indexOf(",", idx1);
            mLongitude = Double.parseDouble(value.substring(idx2+1));
            mQRsetData.mAddrStr = value.substring(0, value.indexOf("geo:"));
            mAddrSwitcher.setDisplayedChild(1);            
            setCheckedAndText(mAddrChk, mAddrTxt, mAddrByteTxt, mQRsetData.mAddrStr, true, false);
        } else if (label.equals("Description-")) {
            mQRsetData.mMemo = value;
            // the memo views are not bound to a view in this layout
            if (mMemoChk != null) {
                setCheckedAndText(mMemoChk, mMemoTxt, mMemoByteTxt, value, true, true);
            }
        } else if (label.equals("When-")) {
            mQRsetData.mDate= value;
            setCheckedAndText(mDateChk, mDateTxt, mDateByteTxt, value, true, true);
        }
    }

    /**
     * Returns UTF-8 when any character is above 0xFF, otherwise null so the encoder uses its
     * default character set.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Encodes contents as a QR code sized to the screen and stores the black-on-white image in
     * mQRBitmap; on any exception the stack trace is printed and mQRBitmap keeps its old value.
     */
    private void generateQR(String contents) {
        // Find screen dimensions
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
        Display display = manager.getDefaultDisplay();        
        int width = display.getWidth();
        int height = display.getHeight();

        // Uses 7/8 of the shorter screen side, multiplied before dividing: 1080 by 1920 gives
        // 1080*7/8 = 945.
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 7/8;

        try {
            // The character set hint is passed only when non-Latin-1 text needs UTF-8; otherwise
            // hints stay null.
            Hashtable<EncodeHintType,Object> hints = null;
            String encoding = guessAppropriateEncoding(contents);
            if (encoding != null) {
                hints = new Hashtable<EncodeHintType,Object>(2);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            MultiFormatWriter writer = new MultiFormatWriter();            
            BitMatrix bit = writer.encode(contents, BarcodeFormat.QR_CODE,smallerDimension, smallerDimension, hints);

            width = bit.getWidth();
            height = bit.getHeight();
            int qrColor = 0xFF000000;
            int WHITE = 0xFFFFFFFF;       
            // Rows are stored one after another, so module (x, y) sits at x + width*y, dark
            // modules opaque black and all others opaque white.
            int[] pixels = new int[width * height];         
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[x + width * y] = bit.get(x, y) ? qrColor : WHITE;
                }
            }         

            mQRBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);      
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * Encodes contents like generateQR, then builds a taller image with the giftishow logo as a
     * strip above the code and stores it in mQRBitmap.
     */
    private void generate_giftishiwQR(String contents) {
        // Find screen dimensions
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();  

        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 7/8;

        try {
            Hashtable<EncodeHintType,Object> hints = null;
            String encoding = guessAppropriateEncoding(contents);
            if (encoding != null) {
                hints = new Hashtable<EncodeHintType,Object>(2);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }

            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix bit = writer.encode(contents, BarcodeFormat.QR_CODE,smallerDimension, smallerDimension, hints);

            width = bit.getWidth();
            height = bit.getHeight();
            int qrColor = 0xFF000000;
            int WHITE = 0xFFFFFFFF;       
            int[] pixels = new int[width * height];         

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[x + width * y] = bit.get(x, y) ? qrColor : WHITE;
                }
            }         

            Bitmap qrcode = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);      
            Bitmap giftishowLogo = BitmapFactory.decodeResource(getResources(), R.drawable.qr_giftishow);            
            // The strip is the code's width and a fifth of its height: a 945 pixel code gets a 189
            // pixel strip and a 945 by 1134 final image.
            Bitmap giftishowLogoScale = Bitmap.createScaledBitmap(giftishowLogo, qrcode.getWidth(), qrcode.getHeight()/5, true);
            // The final image is a second scaled copy of the logo at full size; the strip and the
            // code are drawn over it, so it serves only as the canvas.
            Bitmap bitmap = Bitmap.createScaledBitmap(giftishowLogo, qrcode.getWidth(), qrcode.getHeight() + giftishowLogoScale.getHeight(), true);
            Paint paint = new Paint();
            paint.setDither(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(giftishowLogoScale, 0, 0, paint);         
            canvas.drawBitmap(qrcode, 0, giftishowLogoScale.getHeight(), paint);
            mQRBitmap = bitmap;

            // The intermediate bitmaps are recycled once drawn; the combined one stays in
            // mQRBitmap.
            qrcode.recycle();
            giftishowLogo.recycle();
            giftishowLogoScale.recycle();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the URL row's picked child, shortens a URL over 15 bytes, stores and displays the
     * result and checks the URL box. If shortening throws, the original URL is kept.
     */
    private void takenUrl(String strUrl) {
        mUriSwitcher.setDisplayedChild(1);
        if (strUrl.getBytes().length > SHORT_URL_BYTES) {
            try {
                strUrl = Shortener.shortURL(strUrl);
            } catch (Exception e) { 
                e.printStackTrace(); 
            }
        }
        mQRsetData.mUri = strUrl;
        mPickedUrlTxt.setText(strUrl);
        if (mQRsetData.mUri != null) {
            // Recounting while the box is checked replaces the old URL's bytes; the following
            // setChecked(true) counts the URL through mChkListener when the box was unchecked.
            setCheckedAndText(mUriChk, mPickedUrlTxt, mUriByteTxt, strUrl, mUriChk.isChecked(), true);
        }
        mUriChk.setChecked(true);

    }

    /**
     * Routes child results by request code; only a canceled map result is handled besides
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
            // A picked image goes to the platform crop action at 126 by 116 with the data
            // returned, whose result arrives as REQUEST_IMAGE_CROPED.
            case REQUEST_IMAGE_PICKED:            	
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(data.getData(), "image/*");
                intent.putExtra("outputX", 126);
                intent.putExtra("outputY", 116);
                intent.putExtra("aspectX", 126);
                intent.putExtra("aspectY", 116);
                intent.putExtra("scale", true);
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_IMAGE_CROPED);
                break;
            // A picked or recorded video is remembered in mPickedUri and sent to the preview
            // screen in upload mode, which returns the URL under REQUEST_VIDEO_UPLOADED.
            case REQUEST_VIDEO_PICKED:
            case REQUEST_VIDEO_CAPTURED:
                String uriStr = data.getData().toString();
                String filename = Uri.parse(uriStr).getLastPathSegment();
                intent = new Intent(this, QRsettingUploadVideoPreview.class);
                mPickedUri = data.getData();
                intent.setData(mPickedUri);
                intent.putExtra("mode", "upload");
                startActivityForResult(intent, REQUEST_VIDEO_UPLOADED);
                break;
            case REQUEST_VIDEO_UPLOADED:
                String requestUrl = data.getExtras().getString("url");
                if (requestUrl == null) {
                    Log.e("REQUEST_VIDEO_UPLOADED", "request_mPickedUri_fail");
                } else {
                    takenUrl(requestUrl);
                }

                break;
            // A returned address fills the address row and its coordinates and checks the box;
            // without an address the row is unchecked. Missing coordinates default to 0.
            case REQUEST_MAP_LOCATION_FINDED:
                mQRsetData.mAddrStr = data.getExtras().getString("address");
                if (mQRsetData.mAddrStr != null) {
                    mAddrSwitcher.setDisplayedChild(1);                    
                    // The text is set before the coordinates and the final check, so mChkListener
                    // counts the new address text.
                    setCheckedAndText(mAddrChk, mAddrTxt, mAddrByteTxt, mQRsetData.mAddrStr, mAddrChk.isChecked(), false);
                    mLatitude = data.getDoubleExtra("latitude", 0d);
                    mLongitude = data.getDoubleExtra("longitude", 0d);
                    mAddrChk.setChecked(true);
                } else {
                    setCheckFalse(mAddrChk);
                }   
                break;
            // A giftishow pick finishes this screen at once: the returned URL is encoded with the
            // logo strip and sent back with Size Large and GiftishowQR true.
            case RESULT_GIFTISHOW_URL :

                String uri = data.getStringExtra("GiftiShowURL");
                StringBuilder qrString = new StringBuilder();
                mQRFormat = QRFormat.GIFTISHOWURL;
                qrString.insert(0,uri);
                generate_giftishiwQR(qrString.toString());
                Intent i = new Intent();
                if ((mQRFormat == QRFormat.NONE)) {
                    setResult(RESULT_QR_CHECK_NONE);
                }else{
                    i.putExtra("QRstream", qrString.toString());
                    if (mQRFormat == QRFormat.CROP) {
                        i.putExtra("QRformat", mQRFormat.toString() + "+" + mQRsetData.mQRColor.toString());
                    } else {
                        i.putExtra("QRformat", mQRFormat.toString() + "+" + mQRsetData.mQRColor.toString());
                    }
                    if (mQRFormat == QRFormat.CROP) {
                        i.putExtra("Size", "Crop");
                    } else {
                        i.putExtra("Size", "Large");
                    }
                    i.putExtra("GiftishowQR", "true");
                    setResult(RESULT_OK, i);
                }
                finish();
                break;	
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch(requestCode) {
            case REQUEST_MAP_LOCATION_FINDED:
                setCheckFalse(mAddrChk);
                break;
            }
        }        
    }

    /**
     * Shows bmp in the crop image view and makes it the bitmap getQRBitmp returns.
     */
    private void setCropImage(Bitmap bmp) {
        ImageView cropImage = (ImageView)findViewById(R.id.crop_image);
        mQRBitmap = bmp;
        cropImage.setImageBitmap(mQRBitmap);
    }

    /**
     * Static so the caller can fetch the last generated image after this activity has finished; it
     * is null until a code has been generated.
     */
    public static Bitmap getQRBitmp() {
        return mQRBitmap;
    }

    /**
     * Returns the default display's current rotation value, used only to detect a change between
     * configuration callbacks.
     */
    private int getOrientation() {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getOrientation();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        nfcManager.disable();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        nfcManager.enable();
    }

    /**
     * Sets the fixed widths from dimension resources on the text rows; it runs after the views are
     * bound and again after an orientation change.
     */
    public void setLayoutParams() {
        ViewGroup.LayoutParams params;
        if (mPickedUrlTxt != null) {
            params = mPickedUrlTxt.getLayoutParams();
            params.width = (int)getResources().getDimension(R.dimen.qr_setting_url_text_width);
            mPickedUrlTxt.setLayoutParams(params);
        }
        params = mDateTxt.getLayoutParams();
        params.width = (int)getResources().getDimension(R.dimen.qr_setting_input_box_width);
        mDateTxt.setLayoutParams(params);

        params = mAddrTxt.getLayoutParams();
        params.width = (int)getResources().getDimension(R.dimen.qr_setting_address_width);
        mAddrTxt.setLayoutParams(params);

        params = mShareMemoTxt.getLayoutParams();
        params.width = (int)getResources().getDimension(R.dimen.qr_setting_input_memo_box_width);
        mShareMemoTxt.setLayoutParams(params);    

        params = mProfileNameTxt.getLayoutParams();
        params.width = (int)getResources().getDimension(R.dimen.qr_setting_input_box_width);
        mProfileNameTxt.setLayoutParams(params);        

        params = mProfileTelTxt.getLayoutParams();
        params.width = (int)getResources().getDimension(R.dimen.qr_setting_input_box_width);
        mProfileTelTxt.setLayoutParams(params);        

        params = mProfileMailTxt.getLayoutParams();
        params.width = (int)getResources().getDimension(R.dimen.qr_setting_input_box_width);
        mProfileMailTxt.setLayoutParams(params);        

    }

    /**
     * On a new orientation the widths are re-applied and a pending dialog target rebound, with
     * mRestoring set so these updates show no size notices.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOrientation != getOrientation()) {
            mRestoring = true;
            setLayoutParams();
            if (mInputTextListener.mType != null) {
                restoreListenerData();
            }
            if (mQRsetData.mQRLoadMode.equals("view")) {
                disableAllComponent();
            }
            mRestoring = false;
            mOrientation = getOrientation();
        }
    }

    /**
     * Rebinds the pending dialog's target views from mType; only the share memo and the three
     * profile types are rebound here.
     */
    private void restoreListenerData() {
        if (mInputTextListener.mType != null && mInputTextListener.mType.length() > 0) {
            if (mInputTextListener.mType.equals("sharememo")) {                
                mInputTextListener.setData(mShareMemoChk, mShareMemoTxt, mShareMemoByteTxt);
            } else if (mInputTextListener.mType.contains("profile")) {
                if (mInputTextListener.mType.equals("profile_name")) {
                    mInputTextListener.setData(mProfileNameChk, mProfileNameTxt, mProfileNameByteTxt);
                } else if (mInputTextListener.mType.equals("profile_tel")) {
                    mInputTextListener.setData(mProfileTelChk, mProfileTelTxt, mProfileTelByteTxt);
                } else if (mInputTextListener.mType.equals("profile_mail")) {
                    mInputTextListener.setData(mProfileMailChk, mProfileMailTxt, mProfileMailByteTxt);                    
                }
            } 
        }
    }

    /**
     * Clears the giftishow selection, resets the whole byte counter to 0 and unchecks the box.
     * Because the URL is cleared first, the uncheck lands in mChkListener's last giftishow branch,
     * which subtracts the shown text bytes from 0 and clamps at 0.
     */
    public void giftishowDelete(){

        mGiftiShowUriSwitcher.setDisplayedChild(0);
        mGiftishowByteTxt.setText("(0B)");
        mGiftishowByteTxt.setVisibility(View.INVISIBLE);
        mQRsetData.mGiftishowUri = null;            
        mCurrentByte = 0;
        setCheckFalse(mGiftishowChk);
    }

    /**
     * isDestroy is set before anything else so a pending dismiss runnable does nothing; the fields
     * are then cleared and the bitmaps under the window's view tree recycled.
     */
    @Override
    protected void onDestroy() {
        isDestroy = true;       
        super.onDestroy();

        nfcManager = null;
        mScrollLayout = null;
        mRemindView = null;
        mAddrSwitcher = null;
        mMemoTxt = null;
        mMemoByteTxt = null;
        mDateTxt = null;
        mDateByteTxt = null;
        mAddrTxt = null;
        mAddrByteTxt = null;
        mMemoChk = null;
        mDateChk = null;
        mAddrChk = null;
        mLocBtn = null;
        mMapBtn = null;
        mMessageView = null;
        mShareView = null;
        mUriSwitcher = null;
        mUriChk = null;
        mGalleryBtn = null;
        mVideoBtn = null;
        mUriDelBtn = null;
        mPhotoUpBtn = null;
        mShareMemoChk = null;
        mShareMemoTxt = null;
        mShareMemoByteTxt = null;
        mPickedUrlTxt = null;
        mPickedUri = null;
        mUriByteTxt = null;
        mProfileView = null;
        mProfileNameTxt = null;
        mProfileNameByteTxt = null;
        mProfileTelTxt = null;
        mProfileTelByteTxt = null;
        mProfileMailTxt = null;
        mProfileMailByteTxt = null;
        mProfileNameChk = null;
        mProfileTelChk = null;
        mProfileMailChk = null;
        mProfileEditor = null;
        mColorView = null;
        mColorGrayImg = null;
        mColorBlackImg = null;
        mColorSkyImg = null;
        mColorGreenImg = null;
        mColorPinkImg = null;
        mCurrentColorImg = null;
        mGenBtn = null;
        mCtx = null;
        mCurrentByteTxt = null;
        mQRSizeAlergDlg = null;
        mQROrgString = null;
        mInputTextListener = null;
        mGiftishowLayout = null;
        mGiftishowLayoutTitle = null;
        mGiftiShowBtn = null;
        mGiftiShowUriSwitcher = null;
        mGiftishowdelBtn = null;
        mGiftishowChk = null;
        mGiftishowUrlTxt = null;
        mGiftishowUri = null;
        mGiftishowByteTxt = null;

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }
}
