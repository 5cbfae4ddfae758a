/*
 * Base activity for template editing screens: it keeps one Data object describing the current edit
 * (photo, filter, card, QR code, text, overlay positions) and a SaveData snapshot of the last
 * saved state. updateSaveInfo copies Data into the snapshot, filling any position still at -1 from
 * the matching view's layout margins. IsModify compares Data against that snapshot to report
 * unsaved changes. setTemplate swaps the template view inside mBodyLayout and carries the image
 * matrix across. mBodyLayout is never assigned here, so it must be set before setTemplate runs,
 * and mTemplate must be set before IsModify, updateSaveInfo or getSaveInfo are used.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AppUtil;

public abstract class TemplateViewActivity extends Activity {

    /**************** template *******************/
    /// size of QR-Code
    float QR_DP_SIZE_SMAIL = 0.0f;
    float QR_DP_SIZE_BIG   = 0.0f;
    
    static final int QRSIZE_SMAIL = 0;
    static final int QRSIZE_BIG   = 1;

    /**************** NFC *******************/
    /*package*/NFCManager nfcManager;

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enable in onResume, so the NFC manager is active only between resume and
        // pause; it is created in onCreate, which runs before either.
        nfcManager.disable();
        // Only a request to the VM, which may ignore it.
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcManager.enable();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    
    /**************** Global *******************/
    TemplateBase mTemplate = null;
    /**
     * Set at the start of onDestroy, before the superclass call and before the fields below are
     * nulled.
     */
    boolean isDestroy = false;

    /**
     * Inner, non-static class: isVert reads the activity's mCardVert, getSaveInfo reads mTemplate,
     * and the text size, colour, short text, date text and image date live in the activity's
     * mOutput rather than in Data, so these accessors only work while mOutput is non-null.
     */
    public class Data {
        Bitmap mImageOrg = null;
        Bitmap mImage = null;

        Matrix mMatrix = null;
        public boolean mTextShow = false;
        public boolean mDateShow = false;
        public boolean mShortShow = false;

        Bitmap mQRcode = null;
        boolean mQRshow = false;
        public int mQRsize = 0;

        long mDDayPhotoDay = 0;
        String mDDayName = null;
        int mDDayResId = 0;
        float mDDayAlpha = 1.0f;
        long mDDayNumber = 0;

        int mDDayTextClr = 0;

        /**
         * IsModify calls equals on mFilterName and mCardName whenever their references differ from
         * the snapshot, so neither may be null by then.
         */
        String mFilterName = "original";
        String mCardName = "t0";
        String mDivisionName = null;

        Bitmap mDivisionImageShow = null;
        Bitmap mDivisionImageSave = null;

        public boolean isVert() {
            return mCardVert;
        }

        /**
         * -1 means the position is not known yet; updateSaveInfo replaces a negative pair with the
         * margins of the matching view.
         */
        public int mText_X = -1;
        public int mText_Y = -1;
        public int mQR_X = -1;
        public int mQR_Y = -1;
        public int mDDay_X = -1;
        public int mDDay_Y = -1;

        /**
         * Any difference from the snapshot in these three values makes IsModify flag the image
         * itself as edited.
         */
        public int mLuminosity = 10;
        public int mContrast = 10;
        public int mSaturation = 10;
        
        public Bitmap mMemoBitmap = null;
        public Matrix mImageMatrix = null;
        
        public int getTextSize() {
            return mOutput.mTextSize;
        }

        public int getTextColor() {
            return mOutput.mTextColor;
        }

        public void setTextColor(int value) {
            mOutput.mTextColor = value;
        }

        public String getShortText() {
            return mOutput.getShortText();
        }

        public void putShortText(String value) {
            mOutput.putShortText(value);
        }

        public String getDateText() {
            return mOutput.getDateText();
        }

        public void putDateText(String newDate) {
            mOutput.putDateText(newDate);
        }
        
        public long getImageDate() {
            return mOutput.getImageDate();
        }
        
        /**
         * Builds the save record from flags and from the live layout margins of the QR image, text
         * layout and idDDay views, not from the stored position fields; each of those views must
         * exist in mTemplate with RelativeLayout params.
         */
        public String[] getSaveInfo() {
        	String array[] = new String[19];
        	
        	// Slot layout: 0 QR shown, 1 QR size, 2 D-Day name, 3 card, 4-6 show flags, 7 text
        	// colour, 8 text size, 10-11 text margins, 12-13 QR margins, 14-15 idDDay margins,
        	// 16-18 the fixed string "10".
        	array[0] = Boolean.toString(mQRshow);
        	array[1] = Integer.toString(mQRsize);
        	// A null name is stored as an empty string.
        	array[2] = (mDDayName == null) ? "" : mDDayName;
        	array[3] = mCardName;
        	array[4] = Boolean.toString(mTextShow);
        	array[5] = Boolean.toString(mDateShow);
        	array[6] = Boolean.toString(mShortShow);
        	array[7] = Integer.toString(getTextColor());
        	array[8] = Integer.toString(getTextSize());
        	
        	array[16] = "10";
        	array[17] = "10";
        	array[18] = "10";
        	        		
        	ImageView viewQRCode  = (ImageView) mTemplate.findViewById(R.id.qrcodeImage);
        	RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) viewQRCode.getLayoutParams();
        	array[12] = Integer.toString(param.leftMargin);
        	array[13] = Integer.toString(param.topMargin);
        	
        	ViewGroup viewText    = (ViewGroup) mTemplate.findViewById(R.id.idTextLayout);
        	param = (RelativeLayout.LayoutParams) viewText.getLayoutParams();
        	array[10] = Integer.toString(param.leftMargin);
        	array[11] = Integer.toString(param.topMargin);
        	
        	ViewGroup viewDDay    = (ViewGroup) mTemplate.findViewById(R.id.idDDay);
        	param = (RelativeLayout.LayoutParams) viewDDay.getLayoutParams();
        	array[14] = Integer.toString(param.leftMargin);
        	array[15] = Integer.toString(param.topMargin);
        	
        	return array;      	        	
        }
    }

    /**
     * Both are created at field initialisation, so Data's forwarding methods work from
     * construction onward and stop working once onDestroy nulls mOutput.
     */
    Data mData = new Data();
    OutputWorker mOutput = new OutputWorker();


    /**
     * Snapshot of the last saved state, written only by updateSaveInfo and compared against Data
     * by IsModify.
     */
    class SaveData {
        boolean mIsImageEdit = false;
        boolean mIsStart = false;

        String mFilterName;
        String mCardName;
        Bitmap mQRcode;
        boolean mQRshow;
        String mDDayName;
        String mShortText;
        String mDateText;
        int mTextColor;
        int mTextSize;

        Matrix mMatrix;
        boolean mTextShow;
        boolean mDateShow;
        boolean mShortShow;              
        
        int mText_X = -1;
        int mText_Y = -1;
        int mQR_X = -1;
        int mQR_Y = -1;
        int mDDay_X = -1;
        int mDDay_Y = -1;

        int mLuminosity = 10;
        int mContrast = 10;
        int mSaturation = 10;
        
        /**
         * Sticky: once IsModify sets it true it stays true until updateSaveInfo clears it.
         */
        boolean mIsModify = false;
        public String mFontTypePath = null;
        public int    mFontTypeIndex = 0;
        
    }

    SaveData mSave = new SaveData();

    public static final int RESULT_ALBUM_LOAD_IMAGE = 2;

    protected static final int RESULT_QR_GENERATED = 0;
    protected static final int RESULT_COLLAGE_GENERATED = 1;
    protected static int RESULT_QR_CHECK_NONE = 3;
    protected static int RESULT_COLLAGE_CANCLE = 4;



    boolean mCardVert = true;
    boolean mOrgCardVert = true;

    RelativeLayout mBodyLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Runs before the NFC manager is built and before any AppUtil lookup made later by
       // IsModify, updateSaveInfo or the templates.
       AppUtil.initAppUtil(this);
       nfcManager = new NFCManager(this);

    }

    /**
     * Reads the outgoing template's matrix into mData.mMatrix and applies it to the incoming
     * template, so the photo's pan and zoom carry over; on the first call there is no old
     * template, and a null matrix leaves the new template's own.
     */
    void setTemplate(TemplateBase template) {
        if (mTemplate != null) {
            mData.mMatrix = mTemplate.getImageMatrix();
        }
        
        if (mData.mMatrix != null) {
            template.setImageMatrix(mData.mMatrix);
        }

        // Clears the body first so only the new template is attached.
        mBodyLayout.removeAllViews();
        mTemplate = template;
        
        mBodyLayout.addView(mTemplate);
    }

    /**
     * Compares each edited value with the snapshot using a reference check first and equals only
     * when references differ; result collects any change, and the return value is the sticky
     * mIsModify, so once any change has been seen this keeps returning true until updateSaveInfo.
     */
    boolean IsModify() {

        // Both flags already set: the answer cannot change, so the comparisons are skipped.
        if (mSave.mIsModify && mSave.mIsImageEdit) {
            return true;
        }

        mSave.mIsImageEdit = false;
        boolean result = false;

        // Before the first updateSaveInfo the saved name is null, equals returns false and the
        // filter counts as changed.
        if (mData.mFilterName != mSave.mFilterName) {
        	 if (!mData.mFilterName.equals(mSave.mFilterName)) {
	             result = true;
	             mSave.mIsImageEdit = true;
        	 }
        }

        if (mData.mCardName != mSave.mCardName) {
	        	if (!mData.mCardName.equals(mSave.mCardName)) {
	        		result = true;
	        	}
        }

        // A null current name against a non-null saved one counts as a change; the reverse falls
        // through to equals(null), which is false.
        if (mData.mDDayName != mSave.mDDayName) {
        	if (mData.mDDayName == null) {
        		result = true;
        	} else if (!mData.mDDayName.equals(mSave.mDDayName)) {
	             result = true;
        	 }
        }

        if ((mData.mQRcode != mSave.mQRcode) && (mData.mQRcode != null) && mData.mQRshow) {
        	if (!mData.mQRcode.equals(mSave.mQRcode)) {
	            result = true;
        	}
        }

        // Position is compared only while the QR code is shown, so moving a hidden QR code is not
        // a change.
        if (mData.mQRshow != mSave.mQRshow) {
            result = true;
        } else if (mData.mQRshow == true) {
        	if ((mData.mQR_X != mSave.mQR_X) 
        		|| (mData.mQR_Y != mSave.mQR_Y)) {
        		result = true;
        	}
        }

        // With a division image the stored mData.mMatrix is compared as is instead of being
        // refreshed from the template.
        if (mData.mDivisionName == null) {
            mData.mMatrix = mTemplate.getImageMatrix();
        }
        // If mData.mMatrix is null while the saved one is not, equals throws NullPointerException,
        // and the catch treats that as an image change.
        try {
            if (mData.mMatrix != mSave.mMatrix) {
            	if (!mData.mMatrix.equals(mSave.mMatrix)) {
            		result = true;
            		mSave.mIsImageEdit = true;
            	}
            }
        } catch (Exception e) {
            result = true;
            mSave.mIsImageEdit = true;
        }

        if (mData.mTextShow != mSave.mTextShow) {
            result = true;
        } else if (mData.mTextShow == true) {
        	if ((mData.mText_X != mSave.mText_X) 
            		|| (mData.mText_Y != mSave.mText_Y)) {
            		result = true;
            }
        }
        
        if (mData.mDateShow != mSave.mDateShow) {
           result = true;
        }

        if (mData.mShortShow != mSave.mShortShow) {
           result = true;
        }

        if (mData.getTextColor() != mSave.mTextColor) {
           result = true;
        }

        if (mData.getTextSize() != mSave.mTextSize) {
            result = true;
        }

        
        // The same default text is substituted in updateSaveInfo, so an untouched default does not
        // count as a change.
        String newShort = mData.getShortText();
        if(newShort == null) {
            newShort = AppUtil.getString(R.string.default_text_long);
        }
        if(newShort != mSave.mShortText) {
	        	if (!newShort.equals(mSave.mShortText)) {
	        		result = true;
	        	}
	     }
       
        // No default here: when the date text differs by reference from the saved one it must be
        // non-null.
        String newDate = mData.getDateText();
        if(newDate != mSave.mDateText) {
	        	if (!newDate.equals(mSave.mDateText)) {
	        		result = true;
	        	}
         }
        
        // Any division image always counts as a change.
        if ((mData.mDivisionName != null)) {
            result = true;
        }
        
        // Unlike text and QR, the idDDay position is compared whether or not it is shown.
        if ((mData.mDDay_X != mSave.mDDay_X) 
        		|| (mData.mDDay_Y != mSave.mDDay_Y)) {
        		result = true;
        }
        
		if ((mData.mLuminosity != mSave.mLuminosity) 
	    		|| (mData.mContrast != mSave.mContrast) 
	    		|| (mData.mSaturation != mSave.mSaturation)) {
	    		result = true;
	    		mSave.mIsImageEdit = true;
        }

        // Overwrites the per-field image-edit marks, so after this call mIsImageEdit is true for
        // any change, not only image changes.
        mSave.mIsImageEdit = result;

        if (!mSave.mIsModify) {
            mSave.mIsModify = result;
        }

        return mSave.mIsModify;
    }

    /**
     * Records the current Data as the saved baseline and clears both flags; call it once the
     * template is in place and after each save.
     */
    void updateSaveInfo() {
        mSave.mIsModify = false;
        mSave.mIsImageEdit = false;

        mSave.mFilterName = mData.mFilterName;
        mSave.mCardName = mData.mCardName;
        mSave.mDDayName = mData.mDDayName;
        mSave.mQRcode = mData.mQRcode;
        mSave.mQRshow = mData.mQRshow;

        if (mData.mDivisionName == null) {
           // Data and the snapshot end up holding the same matrix object, so IsModify's reference
           // check sees no change until the template returns a different one.
           mData.mMatrix = mSave.mMatrix = mTemplate.getImageMatrix();
        }

        mSave.mTextShow = mData.mTextShow;
        mSave.mDateShow = mData.mDateShow;
        mSave.mShortShow = mData.mShortShow;
        mSave.mTextColor = mData.getTextColor();
        mSave.mTextSize = mData.getTextSize();

        
        String newShort = mData.getShortText();
        if(newShort == null) {
            newShort = AppUtil.getString(R.string.default_text_long);
        }
        mSave.mShortText = newShort;

        String newDate = mData.getDateText();
        mSave.mDateText = newDate;
        
        // A known pair is kept and also recorded as the Org position; otherwise the text layout's
        // margins are used, e.g. leftMargin 40 and topMargin 120 set Data, Save and Org to 40 and
        // 120. Without the view, Save takes Data's -1 values and Org is left as it was.
        if ((mData.mText_X >= 0) && (mData.mText_Y >= 0)) {
        	mOrgText_X = mSave.mText_X = mData.mText_X;
        	mOrgText_Y = mSave.mText_Y = mData.mText_Y;
        } else {
        	ViewGroup textLayout = (ViewGroup) mTemplate.findViewById(R.id.idTextLayout);
        	if (textLayout != null) {
        		RelativeLayout.LayoutParams param = 
        				(RelativeLayout.LayoutParams) textLayout.getLayoutParams();        	
        		mSave.mText_X = mOrgText_X = mData.mText_X = param.leftMargin;
        		mSave.mText_Y = mOrgText_Y = mData.mText_Y = param.topMargin;
        	} else {
        		mSave.mText_X = mData.mText_X;
        		mSave.mText_Y = mData.mText_Y;
        	}
        }
        

        // Same rule as the text position, using the QR image view.
        if ((mData.mQR_X >= 0) && (mData.mQR_Y >= 0)) {
        	mOrgQR_X = mSave.mQR_X = mData.mQR_X;
        	mOrgQR_Y = mSave.mQR_Y = mData.mQR_Y;
        } else {
        	ImageView viewQRCode = (ImageView) mTemplate.findViewById(R.id.qrcodeImage);
        	
        	if (viewQRCode != null) {
        		RelativeLayout.LayoutParams param = 
        				(RelativeLayout.LayoutParams) viewQRCode.getLayoutParams();  
        		mSave.mQR_X = mOrgQR_X = mData.mQR_X = param.leftMargin;
        		mSave.mQR_Y = mOrgQR_Y = mData.mQR_Y = param.topMargin;
        	} else {
        	    mSave.mQR_X = mData.mQR_X;
        	    mSave.mQR_Y = mData.mQR_Y;
        	}
        }

        // Same rule again for the idDDay view, but no Org values are kept for it.
        if ((mData.mDDay_X >= 0) && (mData.mDDay_Y >= 0)) {
        	mSave.mDDay_X = mData.mDDay_X;
        	mSave.mDDay_Y = mData.mDDay_Y;
        } else {
        	ViewGroup DDayLayout = (ViewGroup) mTemplate.findViewById(R.id.idDDay);
        	
        	if (DDayLayout != null) {
        		RelativeLayout.LayoutParams param = 
        				(RelativeLayout.LayoutParams) DDayLayout.getLayoutParams();  
            	mData.mDDay_X = mSave.mDDay_X = param.leftMargin;
            	mData.mDDay_Y = mSave.mDDay_Y = param.topMargin;
        	} else {
        		mSave.mDDay_X = mData.mDDay_X;
        		mSave.mDDay_Y = mData.mDDay_Y;
        	}
        }

        mSave.mLuminosity = mData.mLuminosity;
        mSave.mContrast = mData.mContrast;
        mSave.mSaturation = mData.mSaturation;

    }

    @Override
    protected void onDestroy() {
    	
    	// After onDestroy the fields below are null, so Data methods, IsModify and updateSaveInfo
    	// must not be called.
    	isDestroy = true;
    	
        super.onDestroy();
        
        mTemplate = null;
        mData = null;
        mOutput = null;
        mSave = null;
        mBodyLayout = null;
        
        nfcManager = null;
        
        MAC = null;
    }
    
    String MAC = null;
    
    /**
     * Filled by updateSaveInfo from the first known text and QR positions; -1 until then.
     */
    int mOrgText_X = -1;
    int mOrgText_Y = -1;
    int mOrgQR_X = -1;
    int mOrgQR_Y = -1;    
}
