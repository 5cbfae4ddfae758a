/*
 * Represents one gallery image built from a MediaStore row or a ContentValues set, keeping its
 * path, id, orientation and capture date split into year, month and day. Extra per-image data
 * (description, weather, sharing URLs) lives in a record keyed by path in ImageDBManager. It is
 * fetched lazily once by loadExtInfo, and each setter writes it back with extUpdate. The item also
 * holds a thumbnail and a sized bitmap, which are decoded through ImageDBManager on first request,
 * cached, and reloaded after they are recycled.
 */
package com.lge.media.lgpocketphoto.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.lge.media.lgpocketphoto.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Date;

public class ImageItem {

	/**
	 * Columns requested when querying images; createItem(Cursor) looks them up by name, so their
	 * order does not matter.
	 */
	static String[] mProjections = {
        Images.Media._ID, 
        Images.Media.DATA,
        Images.Media.DATE_TAKEN,
        Images.Media.ORIENTATION,
        Images.Media.DESCRIPTION,
        Images.Media.SIZE,
    };
	
	/**
	 * NOT_HAS_THUMBNAIL is the value decodeFile writes to AppUtil.mBitmapError on a non-memory
	 * failure.
	 */
	public static final int HAS_THUMBNAIL 	= 1;
	public static final int NOT_HAS_THUMBNAIL 	= 2;

	public static final int OUT_OF_MEMORY	= 2;
	
	public int mPosition;

	/**
	 * Cleared by getImageMicro when the thumbnail cannot be decoded; after that getImageMicro,
	 * getPhoneBitmap and getHiqhPhoneBitmap return null without retrying.
	 */
	public boolean m_bEnable = true;
	String mDescription;
	String mPath;
	int mOrientation;
	long mDate;
	Long mId = null;

	int mYear = 0;
	int mMonth = 0;
	int mDay = 0;
	/**
	 * Set before the first fetch, so loadExtInfo queries the ext record at most once per item,
	 * even when no record exists.
	 */
	boolean mIsLoadExtInfo = false;
	
	String mWeather = null;
	int mWeatherResId = 0;
	String mFacebookURL = null;
	String mCyworldURL = null;
	String mMetodayURL = null;
	String mTwitterURL = null;
	boolean mCheck = false;
	public Bitmap mHighBitmap = null;

	/**
	 * mBitmap is cached by getBitmap(W, H, crop) and released by recyclePhoneImage; mMinBitmap is
	 * the 76x76 thumbnail from getImageMicro.
	 */
	public Bitmap mBitmap = null;
	public Bitmap mMinBitmap = null;
	

	ImageItem (Long id, String filePath, long dateTaken, String description, int orientation) {
		mId = id;
		mPath = filePath;
		mDate = dateTaken;
		mOrientation = orientation;
		
		Date currentTime = new Date(mDate);

		// The deprecated Date getters count years from 1900, months from 0 and days from 1, so
		// getMonth 0 becomes mMonth 1; they use the default time zone.
		mYear = currentTime.getYear() + 1900;
		mMonth = currentTime.getMonth() + 1;
		mDay = currentTime.getDate();
		
		mIsLoadExtInfo = false;

	}

	public static String [] getQueryProjection() {
		return mProjections;
	}

	/**
	 * Reads the cursor's current row and returns null when the DATA, SIZE or _ID column is
	 * missing, or when the file does not exist. DATE_TAKEN, DESCRIPTION and ORIENTATION are
	 * optional and default to 0, null and 0.
	 */
	public static ImageItem createItem (Cursor c) {
		Long id = null;
		String filePath = null;
		long dateTaken = 0;
		String description = null;
		int orientation = 0;
		long size = 0;
		
		int columnIndex = c.getColumnIndex(Images.Media.DATA);
		if (columnIndex < 0) return null;
        filePath = c.getString(columnIndex);
        
        File f = new File(filePath);
        if (f.exists() == false)
        	return null;

        columnIndex = c.getColumnIndex(Images.Media.SIZE);
        if (columnIndex < 0)
        	return null;
		size = c.getLong(columnIndex);
		// A stored size of 0 does not reject the row on its own; the file itself is checked with
		// isFileValid first.
		if(size == 0){
			if(ImageDBManager.isFileValid(filePath) == false)
				return null;
		}

        columnIndex = c.getColumnIndex(Images.Media._ID);
        if (columnIndex < 0) return null;
        id = Long.valueOf (c.getLong(columnIndex));

        columnIndex = c.getColumnIndex(Images.Media.DATE_TAKEN);
        if (columnIndex >= 0) {
            dateTaken = c.getLong(columnIndex);
        }
		
		columnIndex = c.getColumnIndex(Images.Media.DESCRIPTION);
		if (columnIndex >= 0) {
		    description = c.getString(columnIndex);
		}

		columnIndex = c.getColumnIndex(Images.Media.ORIENTATION);
		if (columnIndex >= 0)
			orientation = c.getInt(columnIndex);
		
		return new ImageItem (id, filePath, dateTaken, description, orientation);

	}
	
	
	
	/*
	 * To Add the image item in the Edit Mode
	 */
	@SuppressWarnings("deprecation")
	public static ImageItem createItem (ContentValues v) {
		// Same rules as the Cursor version, except that SIZE is optional here; without it the
		// isFileValid check is skipped.
		Long id = null;
		String filePath = null;
		long dateTaken = 0;
		String description = null;
		int orientation = 0;
		long size = 0;
		
		if (v.containsKey(Images.Media.DATA) == false)
			return null;
		filePath = v.getAsString(Images.Media.DATA);
        
        File f = new File(filePath);
        if (f.exists() == false)
        	return null;

		if (v.containsKey(Images.Media.SIZE) == true) {
			size = v.getAsLong(Images.Media.SIZE).longValue();
			if(size == 0){
				if(ImageDBManager.isFileValid(filePath) == false)
					return null;
			}
		}

		if (v.containsKey(Images.Media._ID) == false)
			return null;
		id = v.getAsLong(Images.Media._ID);

		if (v.containsKey(Images.Media.DATE_TAKEN) == true) {
			dateTaken = v.getAsLong(Images.Media.DATE_TAKEN);
        }
		
		if (v.containsKey(Images.Media.DESCRIPTION) == true) {
			description = v.getAsString(Images.Media.DESCRIPTION);
		}

		if (v.containsKey(Images.Media.ORIENTATION) == true)
			orientation = v.getAsInteger(Images.Media.ORIENTATION);

		return new ImageItem (id, filePath, dateTaken, description, orientation);

	}

	public Long getId() { return mId; }

	public String getPath() { return mPath; }
	
	public int getOrientation() { return mOrientation; }

	/**
	 * Get timestamp of image which it's taken date and time in EXIF
	 * @return Timestamp of image(ms)
	 */
	public long getDate () { return mDate; }

	public int getYear() { return mYear; }
	public int getMonth() { return mMonth; }
	public int getDay() { return mDay; }
	
	/**
	 * Each call reads the description again from the ext record through desctiptionUpdate, so the
	 * stored text replaces the cached mDescription.
	 */
	public String getLongText () {
		String ret;
		loadExtInfo();
		mDescription = desctiptionUpdate();
		ret = mDescription;
		
		return ret;
	}
	
	public String getDisplayLongText () {
		String ret;
		
		ret = getLongText();
		
		// A null or empty description falls back to the default_text_long string resource.
		if (ret == null || ret.length() == 0) {
			ret = AppUtil.getString(R.string.default_text_long);
		}

		return ret;
	}

	/**
	 * Updates memory and persists the text under DESCRIPTION in the record for mPath.
	 */
	public void setLongText (String text) {
		mDescription = text;
		ContentValues v = new ContentValues();
		v.put(Images.Media.DESCRIPTION, text);
		ImageDBManager.extUpdate(mPath, v);
	}

	/**
	 * Short and long text share one stored description.
	 */
	public String getShortText () {
		return getLongText();
	}
	public String getDisplayShortText () {
		return getDisplayLongText ();
	}
	
	public void setShortText (String text) {
		setLongText(text);
	}

	public int getWeatherResId() {
		loadExtInfo();
		return mWeatherResId;
	}

	public String getWeather() {
		loadExtInfo();
		return mWeather;
	}

	public void setWeather(String weatherID) {
		setExtData ("weather", weatherID);
		mWeather = weatherID;
		mWeatherResId = WeatherWorker.getWeatherResId(mWeather);
		ContentValues v = new ContentValues();
		v.put("weather", weatherID);
		ImageDBManager.extUpdate(mPath, v);
	}

	/**
	 * When fetchRecordOf returns null or an empty cursor, the fields keep their defaults; the flag
	 * is already set, so the query is not repeated.
	 */
	void loadExtInfo() {
		if (mIsLoadExtInfo == false){
			
			mIsLoadExtInfo = true;
			Cursor c = ImageDBManager.fetchRecordOf(mPath);
			if (c == null || c.getCount() == 0) {
				return;
			}

			mFacebookURL = c.getString(c.getColumnIndex("facebook"));
			mCyworldURL = c.getString(c.getColumnIndex("cyworld"));
			mMetodayURL = c.getString(c.getColumnIndex("metoday"));
			mTwitterURL = c.getString(c.getColumnIndex("twitter"));
			mWeather = c.getString(c.getColumnIndex("weather"));
			mWeatherResId = WeatherWorker.getWeatherResId(mWeather);
			mDescription = c.getString(c.getColumnIndex(Images.Media.DESCRIPTION));
			c.close();
		}
	}
	
	public String getFacebookUrl() {
		loadExtInfo();
		return mFacebookURL;
	}

	public String getCyworldUrl() {
		loadExtInfo();
		return mCyworldURL;
	}

	public String getMetodayUrl() {
		loadExtInfo();
		return mMetodayURL;
	}

	public String getTwitterUrl() {
		loadExtInfo();
		return mTwitterURL;
	}

	/**
	 * Keys other than the five listed change no field but are still written to the record for
	 * mPath.
	 */
	public void setExtData(String key, String data) {
		if (key.equals("facebook"))
			mFacebookURL = data;
		else if (key.equals("cyworld"))
			mCyworldURL = data;
		else if (key.equals("metoday"))
			mMetodayURL = data;
		else if (key.equals("twitter"))
			mTwitterURL = data;
		else if (key.equals("twitter"))
			mTwitterURL = data;
		else if (key.equals("weather")){
			mWeather = data;
			mWeatherResId = WeatherWorker.getWeatherResId(mWeather);
		}
		ContentValues v = new ContentValues();
		v.put(key, data);
		ImageDBManager.extUpdate(mPath, v);
		
	}
	
	public boolean isCheck() {
		return mCheck;
	}

	public void setCheck(boolean mCheck) {
		this.mCheck = mCheck;
	}

	/**
	 * Frees the pixels but keeps the reference; getImageMicro and isThumbnailEnable check
	 * isRecycled, so the next getImageMicro decodes again.
	 */
	public void recycleImageMicro()
	{
		if (this.mMinBitmap != null)
			this.mMinBitmap.recycle();
	}

	public void recyclePhoneImage()
	{
		if (this.mBitmap != null) {
			this.mBitmap.recycle();
			// Nulling the reference lets getBitmap(W, H, crop) decode anew on its next call.
			this.mBitmap = null;
		}
	}

	/**
	 * Makes two passes: a bounds-only decode to read the dimensions, then a decode with the sample
	 * size computed between them.
	 */
	private Bitmap decodeFile(File f, int size){
		Bitmap b = null;
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;

	        FileInputStream fis = new FileInputStream(f);
	        BitmapFactory.decodeStream(fis, null, o);
	        fis.close();

	        int scale = 1;
	        
	            //The new size we want to scale to
	            final int REQUIRED_SIZE = size;

	            //Find the correct scale value. It should be the power of 2.
	            int width_tmp = o.outWidth, height_tmp = o.outHeight;

	            // Halves while both halves stay at least size. Example: 1000x800 with size 200
	            // goes to 500x400, then 250x200, then stops because 125 < 200, giving a scale of
	            // 4.
	            while(true){
	                if(width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE){
	                    break;          
	                }
	                width_tmp /= 2;
	                height_tmp /= 2;
	                scale *=2;
	            }
	        

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        fis = new FileInputStream(f);
	        b = BitmapFactory.decodeStream(fis, null, o2);
	        fis.close();
	    } catch (OutOfMemoryError e) {
	    	// Both failure paths return null; out of memory records 1 in AppUtil.mBitmapError, and
	    	// any other exception records NOT_HAS_THUMBNAIL.
	    	Log.e("memory", "Out of Memory");
	    	AppUtil.mBitmapError = 1;
		} catch (Exception e) {
			AppUtil.mBitmapError = NOT_HAS_THUMBNAIL;
		}
	    return b;
	}

	public boolean isThumbnailEnable() {
		boolean ret = false;
		if(this.mMinBitmap != null && !this.mMinBitmap.isRecycled()){
			ret = true;
		}
		
		return ret;
	}

	public Bitmap getImageMicro() {
		if( m_bEnable == false ) {
			return null;
		}
		
		// Decodes only when there is no thumbnail or it was recycled; otherwise the cached one is
		// returned.
		if (this.mMinBitmap == null || this.mMinBitmap.isRecycled()) {
			this.mMinBitmap = ImageDBManager.getBitmap(getPath(), 76, 76, false, mOrientation);
		}
		if (this.mMinBitmap == null) {
			m_bEnable = false;
		}
		return this.mMinBitmap;
	}
	
	/**
	 * Decodes at full resolution; any Throwable, including out of memory, yields null. The result
	 * is then rotated by mOrientation.
	 */
	public Bitmap getBitmap() {
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(mPath);
		} catch (Throwable e) {
			return null;
		}
		bitmap = ImageDBManager.getRotatedBitmap(bitmap, mOrientation);
		return bitmap;
	}

	/**
	 * The first result is cached, and later calls return it whatever W, H and crop they pass,
	 * until recyclePhoneImage clears it.
	 */
	public Bitmap getBitmap (int W, int H, boolean crop) {

		if (this.mBitmap == null) {
			this.mBitmap = ImageDBManager.getBitmap(mPath, W, H, crop, mOrientation);
		}
		return this.mBitmap;
	}

	/**
	 * Uncached variant; each call decodes a new bitmap that the caller owns.
	 */
	public Bitmap getBitmap2 (int W, int H, boolean crop) {

		return ImageDBManager.getBitmap(mPath, W, H, crop, mOrientation);
	}

	public boolean validImage (boolean bThumb) {
		boolean ret;
		if (bThumb) {
			ret = (mMinBitmap != null && mMinBitmap.isRecycled() == false);
		} else {
			ret = (mBitmap != null && mBitmap.isRecycled() == false);
		}
		
		return ret;
	}
	
	public Bitmap getHiqhPhoneBitmap() {
		if(m_bEnable == false){
			return null;
		}
		else{
			// Scaled to AppUtil.getMinImageSize and not cached.
			return ImageDBManager.getScaledBitmap(mPath, AppUtil.getMinImageSize(), mOrientation);
		}
	}

	public Bitmap getPhoneBitmap() {
		if(m_bEnable == false){
			return null;
		}
		else{
			return ImageDBManager.getBitmap(getPath(), 76, 76, false, mOrientation);
		}
	}

	/**
	 * Loads the file scaled with orientation 0, encodes it as JPEG at quality 100, and recycles
	 * the bitmap once the bytes are written.
	 */
	public static byte[] getByte(String url){
		Bitmap bitmapImg = ImageDBManager.getScaledBitmap(url, AppUtil.getMinImageSize(), 0);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmapImg.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		bitmapImg.recycle();
		System.gc();
		byte[] imageBytes = baos.toByteArray();
		return imageBytes;
	}

	/**
	 * True when the record's comma-separated edit field shows any saved overlay. Returns false
	 * when there is no cursor, no edit column, or an empty value.
	 */
	public boolean isSaveInfo(){
		boolean ret = false;
		Boolean isInfo = false;

		Cursor c = ImageDBManager.fetchRecordOf(mPath);
		
		
		String mEdit;
		if(c != null){
			int columnIndex = c.getColumnIndex("edit");
			if(columnIndex == -1){
				c.close();
				return ret;
			}
			else{
				mEdit = c.getString(columnIndex);
			}

			if(mEdit == null || mEdit.length() == 0){
				c.close();
				ret = false;
				return ret;
			}

			// Field 1 is not read; fields 0, 4, 5 and 6 are flags, 2 is a name that counts when
			// non-empty, and 3 counts when it differs from t0.
			String[] _edit = mEdit.split(",");
			Boolean mQRShow = Boolean.parseBoolean(_edit[0]);
			String mDDayName = _edit[2];
			String mCardName = _edit[3];
			Boolean mTextShow = Boolean.parseBoolean(_edit[4]);
			Boolean mDateShow = Boolean.parseBoolean(_edit[5]);
			Boolean mShortShow = Boolean.parseBoolean(_edit[6]);

			if(mQRShow == true){
				isInfo = true;
			}

			if(mDDayName.length() != 0){
				isInfo = true;
			}

			if(!mCardName.equals("t0")){
				isInfo = true;
			}

			if(mTextShow == true){
				isInfo = true;
			}

			if(mDateShow == true){
				isInfo = true;
			}

			if(mShortShow == true){
				isInfo = true;
			}
			ret = isInfo;
			c.close();
		}
		return ret;
	}

	/**
	 * Returns null when there is no record cursor or no DESCRIPTION column; otherwise returns the
	 * stored value, which may itself be null.
	 */
	public String desctiptionUpdate()
	{
		String s = null;
		Cursor c = ImageDBManager.fetchRecordOf(mPath);
		if(c != null)
		{
			int index = c.getColumnIndex(Images.Media.DESCRIPTION);
			if(index != -1)
			{
				s = c.getString(index);
				c.close();
			}
			else
			{
				c.close();
			}
		}
		return s;
	}

}
