/*
 * Keeps the editing state for one album image and writes edit results back to the image database.
 * setOrgId loads the source row into mOrgValues, and clear() then seeds the pending extension
 * columns, memo text and QR data from that row. The put methods stage changes. save rewrites the
 * rows of the current file. saveAs writes the bitmap to a new JPEG and inserts a new row. saveTemp
 * only writes a temp file. All three do their work in ProgressAsyncTask.onData and hand the
 * resulting path to an OnOutputListener in onPost. saveEditInfo and setEditInfo carry the editor's
 * TemplateViewActivity.Data through a Bundle, with bitmaps parked as JPEG files in the cache
 * directory.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AlbumWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.DDayWorker;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.lge.media.lgpocketphoto.util.ImageItem;
import com.lge.media.lgpocketphoto.util.ProgressAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * An instance tracks one source image at a time. setOrgId must run before save, saveAs, the
 * temp-file builders, getDate or getEditImage, since they all read mOrgPath or the row loaded into
 * mOrgValues.
 */
public class OutputWorker {
	
// 편집정보 목록 순번
	public static final int SAVEINFO_QR_SHOW			= 0;		// QR 출력 여부 [true/false]
	/**
	 * These are positions in the saveInfo array. save and saveAs join it with commas into the
	 * "edit" column, and _setEditInfo splits it back and reads each field by these indices.
	 */
	public static final int SAVEINFO_QR_SIZE			= 1;		// QR 출력 사이즈
	public static final int SAVEINFO_DDAY_NAME			= 2;		// DDAy Name
	public static final int SAVEINFO_CARD_NAME			= 3;		// Card Name
	public static final int SAVEINFO_TEXT_SHOW			= 4;		// Image Text 출력 여부 [true/false]
	public static final int SAVEINFO_DATE_SHOW			= 5;		// Image Text - 날자 출력 여부 [true/false]
	public static final int SAVEINFO_MEMO_SHOW			= 6;		// Image Text - 문자 출력 여부 [true/false]
	public static final int SAVEINFO_TEXT_COLOR			= 7;		// Image Text - 출력 Color(int-AARRGGBB)
	public static final int SAVEINFO_TEXT_SIZE			= 8;		// Image Text - 출력 사이즈
	public static final int SAVEINFO_CARD_VERT			= 9;		// Card Vert
	public static final int SAVEINFO_TEXT_X				= 10;		// Image Text -X
	public static final int SAVEINFO_TEXT_Y				= 11;		// Image Text -Y
	public static final int SAVEINFO_QR_X				= 12;		// QR - X
	public static final int SAVEINFO_QR_Y				= 13;		// QR - Y
	public static final int SAVEINFO_DDAY_X				= 14;		// DDAY - X
	public static final int SAVEINFO_DDAY_Y				= 15;		// DDAY - Y
	public static final int SAVEINFO_LUMINOSITY			=16;		//밝기
	public static final int SAVEINFO_CONTRAST			=17;		//대조비
	public static final int SAVEINFO_SATURATION			=18;		//채도
	/**
	 * 19 covers indices 0 through 18. _setEditInfo reads no index above SAVEINFO_SATURATION.
	 */
	public static final int SAVEINFO_COUNT				=19;	// 편집 정보 항목의 개수 

	public static final int SAVEINFO_TEXT_FONT_PATH		= 20; //change font type path
	public static final int SAVEINFO_TEXT_FONT_INDEX	= 21;

	public static final String FILTER_ORIGINAL ="original";
	public static final String FILTER_AUTO_CONTRAST ="autoContrast";
	public static final String FILTER_BLING_BLING ="bling";
	public static final String FILTER_BLING_BLING_BLACK ="black";
	public static final String FILTER_B_W ="bw";
	public static final String FILTER_COLORIZE ="colorize";
	public static final String FILTER_CROSS_PROCESS ="crossProcess";
	public static final String FILTER_CYANOTYPE ="cyanotype";
	public static final String FILTER_DARKEN ="darken";
	public static final String FILTER_FADE ="fade";
	public static final String FILTER_HEART ="heart";
	public static final String FILTER_LOMO_ART ="lomoArt";
	public static final String FILTER_PAPER ="paper";
	public static final String FILTER_RAINBOW ="rainbow";
	public static final String FILTER_SCRATCH ="scratch";
	public static final String FILTER_SHARPEN ="sharpen";
	public static final String FILTER_SKETCH ="sketch";
	public static final String FILTER_TOY ="toy";
	public static final String FILTER_VINTAGE ="vintage";
	public static final String FILTER_WARM_YELLOW ="warmYellow";
	public static final String FILTER_RETRO ="retro";
	
	public static final int ERR_NONE = 0;
	public static final int ERR_CREATE = -1;

	/**
	 * mOrgValues is a copy of the source image's database row, refilled by setOrgId. mExtValues
	 * holds extension columns staged for the next save or saveAs, and clear() rebuilds it.
	 */
	ContentValues mOrgValues = new ContentValues(); 
	ContentValues mExtValues = new ContentValues(); 
	long mOrgId;
	/**
	 * mDstIndex starts equal to mOrgIndex and goes up by one after each saveAs.
	 */
	int mOrgIndex;
	long mDstId;
	int mDstIndex;
	String mOrgPath;
	/**
	 * Reset to 0 whenever a new source image is loaded.
	 */
	public int mSaveSeqIndex=0;
	
	/**
	 * Null until saveAs writes a file. While it is null, save updates the rows of the original
	 * path instead.
	 */
	File mDstFile;

	/**
	 * Parsed from a string resource when the instance is built, so a non-integer resource value
	 * throws NumberFormatException here. The colour is opaque black in AARRGGBB form.
	 */
	int mTextSize = Integer.valueOf(AppUtil.getString(R.string.dailog_default_memo_font_size));
	int mTextColor = 0xff000000;
	
	/**
	 * clear() sets mMemoDate to the literal string "null", not Java null, to mean no date. saveAs
	 * tests for that string with equals.
	 */
	public String mMemoDate =null;
	public String mMemoText = null;
	String mDstQRInfo = null;
	String mDstQRFormat = null;
	String mFaceBookUrl = null;
	/**
	 * JPEG bytes of the QR image, filled by putQR or from the "qrbytes" column.
	 */
	private byte[] mDstQRBuffer = null ;

	public void setOrgId(int index){
		// Looks up the album item at this position and loads it by its id.
		setOrgId(AlbumWorker.get(index).getId(), index);
	}
	
	public void setOrgId(long orgId, int index) {
		mOrgId = orgId;
		mOrgIndex = index;
		// The destination index restarts from the source position for every newly loaded image.
		mDstIndex = mOrgIndex;
		mOrgValues.clear();
		mOrgValues.putAll(ImageDBManager.ContentValues(orgId));
		mOrgPath = mOrgValues.getAsString("_data");
		mSaveSeqIndex = 0;
		// clear() has to run after mOrgValues is refilled, because it copies weather, description
		// and QR columns out of it.
		clear();
	}
	
	/**
	 * saveAs passes null here when writing the JPEG failed. saveTemp passes null when no temp file
	 * was produced.
	 */
	abstract public static class OnOutputListener {
		abstract public void onOutput(String imagePath);
	}
	
	/**
	 * Description
	 * Org를 baseUpdate& extUpdate 함.
	 * 
	 * @param activity
	 * @param saveInfo
	 * @param listener
	 */
	public void save(Activity activity, final String saveInfo[], final OnOutputListener listener){
		// Updates the current output file in place: the rows of mDstFile when saveAs produced one,
		// otherwise the rows of the original image. No image data is written.
		ProgressAsyncTask asyncTask = new ProgressAsyncTask();
		asyncTask.run(activity, AppUtil.getString(R.string.activity_detail_working_save), new ProgressAsyncTask.OnTaskListener(){
			String mOutFilePath = null;
			
			@Override
			public void onData(Intent intent) {				
				if(mDstFile == null){
					mOutFilePath = mOrgPath;
				} else {
					mOutFilePath = mDstFile.getAbsolutePath();
				}

		        ContentValues values = new ContentValues();
		        // Memo text and date go into mExtValues so they are written together with any
		        // staged SNS, weather or QR columns.
		        mExtValues.put("description", mMemoText);
		        mExtValues.put("date", mMemoDate);
		        ImageDBManager.baseUpdate(mOutFilePath, values);
		        if ( mExtValues.size() > 0 ) {
			        ImageDBManager.extUpdate(mOutFilePath, mExtValues);
		        }
		        
		    	ContentValues extValues=new ContentValues();
		        // Boolean.parseBoolean treats anything other than "true" (any case) as false. When
		        // the QR is hidden or incomplete, the three QR columns are blanked, which removes
		        // a QR saved earlier.
		        if( mDstQRInfo != null && mDstQRFormat != null && saveInfo != null && Boolean.parseBoolean(saveInfo[SAVEINFO_QR_SHOW]) == true ){
			        extValues.put("qrinfo", mDstQRInfo);
			        extValues.put("qrformat", mDstQRFormat);
			        extValues.put("qrbytes", mDstQRBuffer);
		        }else {
		        	extValues.put( "qrinfo", "" );
		        	extValues.put( "qrformat", "" );
		        	extValues.put( "qrbytes", (byte[])null );
		        }
		        
		        if (saveInfo != null) {
		        	// Each element is followed by a comma, so {"true","2","","t0"} becomes
		        	// "true,2,,t0,". split(",") in _setEditInfo drops the trailing empty string
		        	// and gives back the four elements. A null element is written as "null".
		        	StringBuffer buf=new StringBuffer();
		        	for (String i: saveInfo){
		        		buf.append(i+",");
		        	}
				        extValues.put("edit", buf.toString());
		        }
		        ImageDBManager.extUpdate(mOutFilePath, extValues);
			}
			
			@Override
			public void onPost(Intent intent) {
				if(listener != null){
					// The listener receives mOutFilePath as set in onData, or null if onData never
					// set it.
					listener.onOutput(mOutFilePath);
				}
			}
		});
	}

	public  String dateTran(String date){
		
		if(date.substring(4, 5).equals(".")) {
			String year = date.substring(0, 4);
			String month = date.substring(5 ,7);
			String day = date.substring(8, 10);
			String inputDate =year + month +day;
			SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
			SimpleDateFormat format2 = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm:ss", Locale.ENGLISH);
			String date_in = inputDate;
			ParsePosition pos =new ParsePosition(0);
			Date outTime =format1.parse(date_in, pos);
			String date_out = format2.format(outTime);
			long ttl = Date.parse(date_out);
			date = Long.toString(ttl);
		}
		return date;
	}
	/**
	 * Only picks a name; no file is created. The result is <external
	 * storage>/PocketPhoto/<base>_copy_(n).<ext> with the smallest n from 1 that does not exist
	 * yet. For "/a/IMG_1.jpg" that is ".../PocketPhoto/IMG_1_copy_(1).jpg", then "_copy_(2)" if
	 * that file exists. mOrgPath must contain a '.' after its last '/', or the substring calls
	 * throw.
	 */
	public File createExStorageTempFile(){
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		path += "/PocketPhoto";
		File rootDir = new File(path);
		if(!rootDir.exists()){
			rootDir.mkdir();			
		}
		
		int extIndex = mOrgPath.lastIndexOf('.');
		int dirIndex = mOrgPath.lastIndexOf('/');
		
		// substring(dirIndex, extIndex) keeps the leading '/', so it can be appended straight to
		// the directory path.
		String pathTemp = rootDir.getAbsolutePath()+mOrgPath.substring(dirIndex,extIndex);		
		File tempFile;
		int cou = 0;
		do{
			cou++;
			tempFile = new File(pathTemp+"_copy_("+cou+")"+mOrgPath.substring(extIndex));
		}while(tempFile.exists());
		Log.e("ImageDBManager", "tempFile: " + tempFile.toString());
		
		return tempFile;
	}
	
	/**
	 * Same naming scheme as createExStorageTempFile, but in the album directory from
	 * AlbumWorker.getPath().
	 */
	public File createTempFile(){
		File rootDir = new File(AlbumWorker.getPath());
		if(!rootDir.exists()){
			rootDir.mkdir();			
		}
		
		int extIndex = mOrgPath.lastIndexOf('.');
		int dirIndex = mOrgPath.lastIndexOf('/');
		
		String pathTemp = rootDir.getAbsolutePath()+mOrgPath.substring(dirIndex,extIndex);		
		File tempFile;
		int cou = 0;
		do{
			cou++;
			tempFile = new File(pathTemp+"_copy_("+cou+")"+mOrgPath.substring(extIndex));
		}while(tempFile.exists());
		Log.e("ImageDBManager", "tempFile: " + tempFile.toString());
		
		return tempFile;
	}
	
	/**
	 * Writes the edited bitmap as a new JPEG under PocketPhoto and inserts a new database row for
	 * it. Metadata, date, memo, QR data and the edit string are carried over from the source and
	 * the staged values.
	 */
	public void saveAs(Activity activity, final Bitmap bitmap, final String saveInfo[], final OnOutputListener listener){
		ProgressAsyncTask asyncTask = new ProgressAsyncTask();
		asyncTask.run(activity, AppUtil.getString(R.string.activity_detail_working_save), new ProgressAsyncTask.OnTaskListener(){
			String mOutFilePath = null;
			
			@Override
			public void onData(Intent intent) {
				mDstId = 0;
				mDstFile = null;
				long size=0;
				// The album-directory candidate supplies only the title and display name. The JPEG
				// itself goes to the PocketPhoto file picked just below, and the two "_copy_(n)"
				// counters run independently.
				File tempFile = createTempFile();
				String fileNameOld = tempFile.getName();	
				if ( tempFile == null ) return; 
				try {
					tempFile = createExStorageTempFile();
					FileOutputStream fOut = new FileOutputStream(tempFile);
					// Written at JPEG quality 100. The byte size is read from the stream's channel
					// after flush and stored in "_size".
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				    fOut.flush();
				    FileChannel temp = fOut.getChannel();
					size = temp.size();
					temp.close();
				    fOut.close();		
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				mDstFile = tempFile;
				String fileName = mDstFile.getAbsolutePath();
				ContentValues values = new ContentValues();
				values.put("datetaken", System.currentTimeMillis());
				values.put("_data", fileName);
				values.put("title", fileNameOld);
				values.put("_display_name", fileNameOld);
				// The bucket id is derived from the directory the file was written to, not the
				// source's directory.
				values.put("bucket_id", AlbumWorker.getBacketId(tempFile.getParent()));
				values.put("mime_type", "image/jpeg");
				values.put("isprivate", false);
				values.put("_size", size);
				// Location columns are copied only when the source row has them.
				if (mOrgValues.containsKey("latitude")==true){
					values.put("latitude", mOrgValues.getAsDouble("latitude"));
				}
				if (mOrgValues.containsKey("longitude")==true){
					values.put("longitude", mOrgValues.getAsDouble("longitude"));
				}
				// The fallback date is the source's datetaken plus 1 ms, formatted as yyyy.MM.dd.
				java.sql.Date date = new java.sql.Date(mOrgValues.getAsLong("datetaken")+ 1);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
				// 템플릿에 입력한 날짜가 없고 원본에 날짜가 있으면 원본날짜를 출력.
				
				if(mOrgValues.getAsString("date") != null){
					if(mMemoDate.equals("null") && mOrgValues.getAsString("date").equals("null")== false){
						mExtValues.put("date", mOrgValues.getAsString("date"));
					}
					else if(mMemoDate.equals("null")== false){
						mExtValues.put("date", mMemoDate);
					}
					else if(mMemoDate.equals("null") && mOrgValues.getAsString("date").equals("null")){
						mExtValues.put("date",dateFormat.format(date));
					}
				}
				// With no date column in the source, the formatted datetaken is used unless a memo
				// date was entered, which then overwrites it.
				if(mOrgValues.getAsString("date") == null){
					mExtValues.put("date",dateFormat.format(date));
					if(mMemoDate.equals("null")== false)
						mExtValues.put("date", mMemoDate);
				}
				// 텍스트 입력란에 문자를 입력하였으면 원본과 상관없이 텍스트를 출력.
				if(mMemoText != null)
					mExtValues.put("description", mMemoText);
				
				// ContentUris.parseId reads the new row id from the last path segment of the
				// returned Uri. Extension columns and the album entry are written only when a Uri
				// comes back.
				Uri res = ImageDBManager.createTempUri(values);
				if (res != null) {
					long id = ContentUris.parseId(res);
					mDstId = id;
					if ( mExtValues.size() > 0 ) {
						ImageDBManager.extUpdate(fileName, mExtValues);
					}
					values.put("_id", id);
					// The new item goes in at album position 0, with "_id" added so the entry
					// carries its database id.
					AlbumWorker.insertImageItem(0, values);

					//qr code 
			        ContentValues extValues=new ContentValues();
			        // QR columns follow the same rule as in save. A null saveInfo always blanks
			        // them.
			        if( saveInfo == null){
			        	extValues.put( "qrinfo", "" );
			        	extValues.put( "qrformat", "" );
			        	extValues.put( "qrbytes", (byte[])null );
			        }
			        else if( mDstQRInfo != null && mDstQRFormat != null && Boolean.parseBoolean(saveInfo[SAVEINFO_QR_SHOW]) == true ){
				        extValues.put("qrinfo", mDstQRInfo);
				        extValues.put("qrformat", mDstQRFormat);
				        extValues.put("qrbytes", mDstQRBuffer);
			        }else {
			        	extValues.put( "qrinfo", "" );
			        	extValues.put( "qrformat", "" );
			        	extValues.put( "qrbytes", (byte[])null );
			        }
			        
			        if (saveInfo != null) {
			        	StringBuffer buf=new StringBuffer();
			        	for (String i: saveInfo){
			        		buf.append(i+",");
			        	}
			        	extValues.put("edit", buf.toString());
			        }
			        // "original" keeps pointing at the first source in a chain of copies. A saved
			        // from B inherits B's non-empty "original". If B has none, B's own path is
			        // used.
			        if(mOrgValues.containsKey("original")){
			        	String tempStr = mOrgValues.getAsString("original");
			        	if(tempStr == null || tempStr.length() == 0)
			        		extValues.put("original",mOrgPath);
			        	else
			        		extValues.put("original", mOrgValues.getAsString("original"));
			        }
			        else{
			        	extValues.put("original",mOrgPath);
			        }
			        ImageDBManager.extUpdate(fileName, extValues);
				}
		   
				// Set even when no Uri came back, so the listener still gets the written file's
				// path.
				mOutFilePath = fileName;
				mDstIndex++;
			}
			
			@Override
			public void onPost(Intent intent) {
				if(listener != null){
					listener.onOutput(mOutFilePath);
				}
				// Runs after the listener has been called.
				AlbumWorker.setUpdateFlag(true);
			}
		});
	}
	
	/**
	 * progressMessage is a string resource id for the progress text. The bitmap is written by
	 * ImageDBManager.getTempFile, and the listener gets null if that returns null.
	 */
	public void saveTemp(Activity activity, final Bitmap bitmap, int progressMessage, final OnOutputListener listener){
		ProgressAsyncTask asyncTask = new ProgressAsyncTask();
		asyncTask.run(activity, AppUtil.getString(progressMessage), new ProgressAsyncTask.OnTaskListener(){
			String mOutFilePath = null;
			
			@Override
			public void onData(Intent intent) {
				File temp = ImageDBManager.getTempFile(bitmap);
				if(temp != null){
					mOutFilePath = temp.getAbsolutePath();
				}
			}
			
			@Override
			public void onPost(Intent intent) {
				if(listener != null){
					listener.onOutput(mOutFilePath);
				}
			}
		});
	}
	
    /**
     * Drops destination and staged state for the current source. mExtValues is rebuilt with only
     * the source's weather. Memo text comes from "description". QR fields and the Facebook URL are
     * overwritten only when the row has that column; otherwise they keep their current values.
     */
    public void clear() { 
    	mDstId = 0;
    	mDstFile = null;		
    	mMemoText = null;
    	mMemoDate = "null";
    	mExtValues.clear();
    	if ( mOrgValues.containsKey("weather") == true ) {
        	mExtValues.put("weather", mOrgValues.getAsString("weather"));
    	}
        
   		if ( mOrgValues.containsKey("description") == true ) {
   			mMemoText = mOrgValues.getAsString("description");
   		}
   		if ( mOrgValues.containsKey("qrinfo") == true ) {
   			mDstQRInfo = mOrgValues.getAsString("qrinfo");
   			// An empty stored QR string is normalised to null, so callers only need a null check.
   			if ( mDstQRInfo.length() == 0 ) mDstQRInfo = null;
   		}
   		if ( mOrgValues.containsKey("qrformat") == true ) {
   			mDstQRFormat = mOrgValues.getAsString("qrformat");
   			if ( mDstQRFormat.length() == 0 ) mDstQRFormat = null;
   		}
   		if ( mOrgValues.containsKey("qrbytes") == true ) {
   			mDstQRBuffer = mOrgValues.getAsByteArray("qrbytes");
   		}

   		if ( mOrgValues.containsKey("facebook") == true ) {
   			mFaceBookUrl = mOrgValues.getAsString("facebook");
   		}
    }
    
    public void putSNS( String snsName, String url ){
    	// snsName is used directly as a column key. The value is written by the next save or
    	// saveAs through mExtValues.
    	mExtValues.put( snsName, url );
    }
    
    public void putShortText(String ShortText){
    	// Text that is empty after trimming becomes null. Other text is stored untrimmed, so "  hi
    	// " stays "  hi ".
    	String tempText = ShortText; 
		if ( tempText != null  ) {
			tempText = tempText.trim();
			if ( tempText.length() == 0 ) ShortText = null;
		}
		mMemoText = ShortText;
    }
    
    public String getShortText() {
		// Maps an empty memo to null. getDisplayShortText returns the raw field.
		return ( mMemoText != null && !mMemoText.equals("") )? mMemoText : null;
    }
    
    public String getDisplayShortText() {
		return mMemoText;
    }
    public void putDateText(String DateText){
    	String tempDate = DateText; 
		// An empty string becomes Java null, not the "null" sentinel string that clear() uses.
		if ( tempDate != null  ) {
			tempDate.trim();
			if ( tempDate.length() == 0 ) DateText = null;
		}
    	mMemoDate = DateText;
    	 
    }
    public String getDateText(){
    	// The "null" sentinel string is returned as is; only Java null and "" map to null.
    	return (mMemoDate != null && !mMemoDate.equals("")) ? mMemoDate : null;
    }
    
    public String getDate(SimpleDateFormat dateFormat){
    	// Uses the stored "date" only when its fifth character is '.'. Null, empty, "null" or
    	// other forms fall back to datetaken formatted with dateFormat.
    	long date =  mOrgValues.getAsLong("datetaken");
		String strDate = mOrgValues.getAsString("date");
		if(strDate ==null||strDate.length() ==0 || strDate.equals("null") || strDate.substring(4, 5).equals("." )==false){
			java.sql.Date datee    = new java.sql.Date(date);
			strDate = dateFormat.format(datee);
		}
		return strDate;
    }
    
    public long getImageDate(){
    	return mOrgValues.getAsLong("datetaken");
    }
    
	/**
	 * The QR image is stored as JPEG bytes at quality 100. All three QR values are also staged in
	 * mExtValues for the next save.
	 */
	public void putQR( String qrFormat, String qrText , Bitmap image){
    	mDstQRInfo = qrText;
    	mDstQRFormat = qrFormat;
    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        mDstQRBuffer = bos.toByteArray();

    	mExtValues.put( "qrinfo", mDstQRInfo );
    	mExtValues.put( "qrformat", mDstQRFormat );
    	mExtValues.put( "qrbytes", mDstQRBuffer );
    }
    public String getFaceBookUrl() {
    	return mFaceBookUrl;
	}
    public String getQRFormat(){
    	return mDstQRFormat;
    }
    
    public String getQRInfo(){
    	return mDstQRInfo;
    }
    
    public byte[] getQRImageByteArray(){
    	return ( mDstQRBuffer == null ) ? null : mDstQRBuffer;
    }
    
    /**
     * The three Init methods clear single fields only. setQRInitDB then copies the current values
     * into mExtValues, so a DB clear needs the Init calls first.
     */
    public void setQRFormatInit(){
    	mDstQRFormat = null;
    }
    
    public void setQRInfoInit(){
    	mDstQRInfo = null;
    }
    
    public void setQRImageByteArrayInit(){
    	mDstQRBuffer = null;
    }
    
    public void setQRInitDB() {
        mExtValues.put("qrinfo", mDstQRInfo);
        mExtValues.put("qrformat", mDstQRFormat);
        mExtValues.put("qrbytes", mDstQRBuffer);
    }
    
    public Bitmap getQRImage(){
    	// Decodes a new Bitmap from the stored bytes on every call.
    	return ( mDstQRBuffer == null ) ? null : BitmapFactory.decodeByteArray(mDstQRBuffer, 0, mDstQRBuffer.length);
    }
    public long getDayNumber(){
    		
    	long date=0;
    	try {
    		date = mOrgValues.getAsLong("datetaken");
    	} catch (Exception e) {
    		Log.e("error", "date : " + date);
    		return 0;
   		}
       long oneDayTime = 1000 * 60 * 60 * 24;   // One Day time in milliseconds
        // date in milliseconds of image creation
        java.sql.Date photoDateT   = new java.sql.Date(date);
        java.sql.Date photoDate   = new java.sql.Date(photoDateT.getYear(), photoDateT.getMonth(), photoDateT.getDate());
        long imageDate     = photoDate.getTime() / oneDayTime;
        return imageDate;
    }
    
    public Bitmap getOrgMicoro(){
    	// Orientation defaults to 0 when the column is missing or cannot be read as an integer.
    	int arc = 0;
    	if ( mOrgValues.containsKey("orientation") ) {
    		try { arc= mOrgValues.getAsInteger("orientation"); } catch ( Exception e ) {}
    	}
    	return ImageDBManager.getBitmapMicoro(mOrgId, arc);
    }
    
    public Bitmap getEditImage(){
    	int arc = 0;
    	if ( mOrgValues.containsKey("orientation") ) {
    		try { arc= mOrgValues.getAsInteger("orientation"); } catch ( Exception e ) {}
    	}
        // The source is decoded scaled by AppUtil.getMinImageSize and rotated by the stored
        // orientation.
        return ImageDBManager.getScaledBitmap(mOrgPath, AppUtil.getMinImageSize(), arc);
    }
    
    public void clearFile() {
    	// Forgets the saveAs output, so a later save updates the original image's rows again.
    	mDstId = 0;
    	mDstFile = null;
    }
    
    public long getOrgId() {
    	return mOrgId;
    }
    
    public long getOrgIndex() {
    	return mOrgIndex;
    }
    
    public String getCardName() {
    	String cardName="t0";
    	return cardName;
    }
    
    /**
     * Scalars go into the Bundle directly. Bitmaps are written to fixed cache files, and a path
     * key is added only when the write succeeded. Passing null to SaveTempImage deletes a stale
     * file. Because the names are fixed, only one saved editor state can exist at a time.
     */
    public void saveEditInfo(TemplateViewActivity.Data d, Bundle outState) {
    	outState.putLong("mOrgId", mOrgId);
    	outState.putBoolean("d.mShortShow", d.mShortShow);
    	outState.putBoolean("d.mDateShow", d.mDateShow);
    	outState.putInt("d.mTextColor", d.getTextColor());
    	outState.putInt("d.mTextSize", d.getTextSize());
    	outState.putString("mMemoText", mMemoText);
    	outState.putString("mMemoDate", mMemoDate);

    	outState.putBoolean("d.mQRshow", d.mQRshow);
    	outState.putInt("d.mQRsize", d.mQRsize);

    	outState.putString("mDstQRInfo", mDstQRInfo);
    	outState.putString("mDstQRFormat", mDstQRFormat);
    	String qrcode = AppUtil.getContext().getCacheDir() + "/qrcode.jpg";
    	if ( SaveTempImage(qrcode, d.mQRcode ) ) {
        	outState.putString("d.mQRcode", qrcode);
    	}
    	outState.putLong("d.mDDayPhotoDay", d.mDDayPhotoDay);
    	outState.putString("d.mDDayName", d.mDDayName);
    	outState.putInt("d.mDDayResId", d.mDDayResId);
    	outState.putFloat("d.mDDayAlpha", d.mDDayAlpha);
    	outState.putLong("d.mDDayNumber", d.mDDayNumber);
    	outState.putInt("d.mDDayTextClr", d.mDDayTextClr);
 	
    	outState.putInt("d.mText_X", d.mText_X);
    	outState.putInt("d.mText_Y", d.mText_Y);
    	outState.putInt("d.mQR_X", d.mQR_X);
    	outState.putInt("d.mQR_Y", d.mQR_Y);
    	outState.putInt("d.mDDay_X", d.mDDay_X);
    	outState.putInt("d.mDDay_Y", d.mDDay_Y);
    	
    	outState.putString("d.mFilterName", d.mFilterName);
    	outState.putString("d.mCardName", d.mCardName);
    	outState.putInt("d.mLuminosity", d.mLuminosity);
    	outState.putInt("d.mContrast", d.mContrast);
    	outState.putInt("d.mSaturation", d.mSaturation);
    	
    	// The matrix is stored as its 9 float values and rebuilt with setValues on restore.
    	if ( d.mMatrix != null ) {
    		float values[] = new float[9];
    		d.mMatrix.getValues(values);
        	outState.putFloatArray("d.mMatrix", values);
    	}
    	outState.putString("d.mDivisionName", d.mDivisionName);
    	
    	String filter = AppUtil.getContext().getCacheDir() + "/filter.jpg";
    	// The displayed image is cached only when a filter is set, since it otherwise equals the
    	// reloaded original.
    	if ( d.mFilterName != null ) {
        	if ( SaveTempImage(filter, d.mImage) ) {
            	outState.putString("d.mImage", filter);
        	}
    	} else {
        	SaveTempImage(filter, null);
    	}
    	String dshow = AppUtil.getContext().getCacheDir() + "/dshow.jpg";
    	String dsave = AppUtil.getContext().getCacheDir() + "/dsave.jpg";
    	if ( d.mDivisionName != null ) {
        	if ( SaveTempImage(dshow, d.mDivisionImageShow) ) {
            	outState.putString("d.mDivisionImageShow", dshow);
        	}
        	if ( SaveTempImage(dsave, d.mDivisionImageSave) ) {
            	outState.putString("d.mDivisionImageSave", dsave);
        	}
    	} else {
    		SaveTempImage(dshow, null);
    		SaveTempImage(dsave, null);
    	}
    }
    
    /**
     * Always deletes an existing file first. It returns true only when a non-null image was
     * written as JPEG at quality 100. With null it only deletes and returns false.
     */
    private boolean SaveTempImage(String filestr, Bitmap image) {
    	boolean ret = false;
    	File file = new File(filestr);  
        if (file.exists()) file.delete();  
        if ( image != null ) {
        	try {  
	            file.createNewFile();  
	            FileOutputStream fOut = new FileOutputStream(file);  
	            image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
	            fOut.flush();  
	            fOut.close();  
	            ret = true;
        	} catch (Exception e) {  
        	    e.printStackTrace();  
        	}
        }
        return ret; 
    }
    
    public boolean setEditInfo(TemplateViewActivity.Data d, Bundle intent, Bundle savedInstanceState) {
    	boolean ret = false;
    	try {
	        // A fresh start takes the album position from the intent and falls back to a lookup by
	        // "imagePath", recomputing the index. A restore uses the saved mOrgId with index 0.
	        // Any exception, including a malformed "edit" string, ends in false.
	        if ( savedInstanceState == null ) {
	        	int index = intent.getInt("index");
	        	ImageItem item = AlbumWorker.get(index); 
	        	if(item == null){
	            	item = AlbumWorker.getOfPath(intent.getString("imagePath"));
	    			if(item == null){
	    				return false;
	    			}
	            	index=AlbumWorker.indexOf(item);	
	            }
	        	_setEditInfo(d, item.getId(), index, savedInstanceState);
	        } else {
	        	_setEditInfo(d, savedInstanceState.getLong("mOrgId"), 0, savedInstanceState);
	        }
	        ret = true;
    	} catch ( Exception e ) {
    		ret = false;
    	}
        return ret;
    }
    	
    void _setEditInfo(TemplateViewActivity.Data d, long mOrgId, int index, Bundle savedInstanceState) {
       	// Loading comes first because getDayNumber, getDate and getEditImage read the row it
       	// fills. If the image cannot be decoded, nothing else is restored.
       	setOrgId(mOrgId, index);
        d.mDDayPhotoDay=getDayNumber();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        mMemoDate = getDate(dateFormat);
        
        
        Bitmap bmp = getEditImage();
        if ( bmp != null ) {
	        d.mImageOrg = bmp;
	        d.mImage = d.mImageOrg;
	        d.mQRcode = getQRImage();
	        
	        if ( mOrgValues.containsKey("edit") == true ) {
	            String info = mOrgValues.getAsString("edit");
	            if (info != null && info.length() != 0) {
		 	        // Example: "true,2,,t0,..." gives opt[0]="true", QR shown at size 2, and an
		 	        // empty D-Day name, which becomes null.
		 	        String opt[] = info.split(",");
		 	        d.mQRshow = Boolean.parseBoolean(opt[SAVEINFO_QR_SHOW]);
		 	        d.mQRsize = Integer.parseInt(opt[SAVEINFO_QR_SIZE]);

		 	        d.mDDayName = opt[SAVEINFO_DDAY_NAME];
		 	        if ( d.mDDayName.length() == 0 ) d.mDDayName = null;
		 	        if ( d.mDDayName != null ) {
		 	        	// opt2[0] keys the D-Day resource map, opt2[1] is subtracted from the
		 	        	// photo's day number, and opt2[2] is the alpha. For example, day 16500
		 	        	// minus "16400" gives mDDayNumber 100. An unknown name clears mDDayName.
		 	        	String opt2[] = DDayWorker.get(d.mDDayName);
		 	        	if ( opt2 == null ) {
		 	        		d.mDDayName = null;
		 		 	    } else {
		 		 	        Map<String, DDayWorker.DDayRes> mapRes = DDayWorker.getResourcs();
		 		 	        DDayWorker.DDayRes res = mapRes.get(opt2[0]);
		 		 	        d.mDDayResId= res.getResId();
		 		 	        d.mDDayAlpha = Float.parseFloat(opt2[2]);
		 		 	        d.mDDayNumber = d.mDDayPhotoDay - Long.parseLong(opt2[1]);
		 		 	        d.mDDayTextClr = res.getTextColor();
		 	        	}
		 	        }
		 	        
		 	        d.mCardName = opt[SAVEINFO_CARD_NAME];
		 	        d.mTextShow = Boolean.parseBoolean(opt[SAVEINFO_TEXT_SHOW]);
		 	        d.mDateShow = Boolean.parseBoolean(opt[SAVEINFO_DATE_SHOW]);
		 	        d.mShortShow = Boolean.parseBoolean(opt[SAVEINFO_MEMO_SHOW]);
		 	        d.setTextColor(Integer.parseInt(opt[SAVEINFO_TEXT_COLOR])); 
		 	        try
		 	        {
			 	        d.mLuminosity = Integer.parseInt(opt[SAVEINFO_LUMINOSITY]);
			 	       d.mContrast = Integer.parseInt(opt[SAVEINFO_CONTRAST]);
			 	       d.mSaturation = Integer.parseInt(opt[SAVEINFO_SATURATION]);
		 	        }
		 	        catch (Exception e)
		 	        {
		 		 	        d.mLuminosity = 10;
		 		 	       d.mContrast = 10;
		 		 	       d.mSaturation = 10;
		 	        }
		 	        // An array shorter than an index read here throws, which setEditInfo catches
		 	        // and reports as false.
		 	        if(opt[SAVEINFO_TEXT_X] != null)
		 	        d.mText_X = Integer.parseInt(opt[SAVEINFO_TEXT_X]);
		 	        if(opt[SAVEINFO_TEXT_Y] != null)
		 	        d.mText_Y = Integer.parseInt(opt[SAVEINFO_TEXT_Y]);
		 	        if(opt[SAVEINFO_QR_X] != null)
		 	        d.mQR_X = Integer.parseInt(opt[SAVEINFO_QR_X]);
		 	        if(opt[SAVEINFO_QR_Y] != null)
		 	        d.mQR_Y = Integer.parseInt(opt[SAVEINFO_QR_Y]);
		 	        if(opt[SAVEINFO_DDAY_X] != null)
		 	        d.mDDay_X = Integer.parseInt(opt[SAVEINFO_DDAY_X]);
		 	        if(opt[SAVEINFO_DDAY_Y] != null)
		 	        d.mDDay_Y = Integer.parseInt(opt[SAVEINFO_DDAY_Y]);
	            }
	        }
	        // Values from the Bundle override those taken from the "edit" column, since this runs
	        // afterwards.
	        if ( savedInstanceState != null ) {
	 	        d.mShortShow = savedInstanceState.getBoolean("d.mShortShow", false);
		 	    d.mDateShow = savedInstanceState.getBoolean("d.mDateShow", false);
		 	    d.setTextColor(savedInstanceState.getInt("d.mTextColor", 0xff000000));
		 	    
		 	    d.mLuminosity = savedInstanceState.getInt("d.mLuminosity", 10);
		 	    d.mContrast = savedInstanceState.getInt("d.mContrast", 10);
		 	    d.mSaturation = savedInstanceState.getInt("d.mSaturation", 10);
		 	       
		 	    // Text is shown exactly when the date or the memo is shown.
		 	    d.mTextShow = (d.mDateShow || d.mShortShow);
		 	    putShortText(savedInstanceState.getString("mMemoText"));
		 	    putDateText(savedInstanceState.getString("mMemoDate"));
		 	    
		 	    d.mQRshow = savedInstanceState.getBoolean("d.mQRshow");
		 	    d.mQRsize = savedInstanceState.getInt("d.mQRsize");
		 	    
		 	    d.mQRcode = null;
		 	    // The cache file is deleted right after reading, so a later restore cannot pick up
		 	    // a stale QR image.
		 	    if ( savedInstanceState.containsKey("d.mQRcode")  ) {
		 	    	String filename = savedInstanceState.getString("d.mQRcode");
		 	    	d.mQRcode = ImageDBManager.getBitmap(filename, 0,0);
		 	    	// 아래의 SaveTempImage는 값이 null로 들어가야 함.
		 	    	SaveTempImage(filename, null);
		 	    }
		 	    if ( d.mQRcode != null ) {
		 	    	// putQR re-stages the restored QR data in mExtValues, because clear() during
		 	    	// setOrgId reset them.
		 	    	putQR(savedInstanceState.getString("mDstQRFormat"), savedInstanceState.getString("mDstQRInfo"), d.mQRcode);
		 	    }
		 	    d.mDDayPhotoDay = savedInstanceState.getLong("d.mDDayPhotoDay");
		 	    d.mDDayName = savedInstanceState.getString("d.mDDayName");
		 	    d.mDDayResId = savedInstanceState.getInt("d.mDDayResId");
		 	    d.mDDayAlpha = savedInstanceState.getFloat("d.mDDayAlpha");
		 	    d.mDDayNumber = savedInstanceState.getLong("d.mDDayNumber");
		 	    d.mDDayTextClr = savedInstanceState.getInt("d.mDDayTextClr");
			 	    
		 	    d.mText_X = savedInstanceState.getInt("d.mText_X");
		 	    d.mText_Y = savedInstanceState.getInt("d.mText_Y");
		 	    d.mQR_X = savedInstanceState.getInt("d.mQR_X");
		 	    d.mQR_Y = savedInstanceState.getInt("d.mQR_Y");
		 	    d.mDDay_X = savedInstanceState.getInt("d.mDDay_X");
		 	    d.mDDay_Y = savedInstanceState.getInt("d.mDDay_Y");
	
			 	d.mFilterName = savedInstanceState.getString("d.mFilterName");
			 	d.mCardName = savedInstanceState.getString("d.mCardName");
			 	
			 	if ( savedInstanceState.containsKey("d.mMatrix") == true ) {
			 		float[] values = savedInstanceState.getFloatArray("d.mMatrix");
			 		if ( d.mMatrix == null ) d.mMatrix = new Matrix();
			 		d.mMatrix.setValues(values);
			 	}
			 	d.mDivisionName = savedInstanceState.getString("d.mDivisionName");
			 	d.mDivisionImageShow = null;
			 	if ( savedInstanceState.containsKey("d.mDivisionImageShow") == true ) {
			 		String filename = savedInstanceState.getString("d.mDivisionImageShow");
			 		// Division images are decoded only when a non-empty division name was
			 		// restored. The cache file is deleted either way.
			 		if ( d.mDivisionName != null && d.mDivisionName.length() > 0 ) {
			 			d.mDivisionImageShow = ImageDBManager.getBitmap(filename, 0,0);
			 		}
		 	    	SaveTempImage(filename, null);
			 	}
			 	d.mDivisionImageSave = null;
			 	if ( savedInstanceState.containsKey("d.mDivisionImageSave") == true ) {
			 		String filename = savedInstanceState.getString("d.mDivisionImageSave");
			 		if ( d.mDivisionName != null && d.mDivisionName.length() > 0 ) {
			 			d.mDivisionImageSave = ImageDBManager.getBitmap(filename, 0,0);
			 		}
		 	    	SaveTempImage(filename, null);
			 	}
			 	
			 	if ( savedInstanceState.containsKey("d.mImage") == true ) {
			 		String filename = savedInstanceState.getString("d.mImage");
			 		// The filtered image replaces d.mImage only when a filter name is set and
			 		// decoding succeeds. Otherwise the freshly loaded original stays.
			 		if ( d.mFilterName != null && d.mFilterName.length() > 0 ) { 
			 			Bitmap bitmap = ImageDBManager.getBitmap(filename, 0,0);
			 			if ( bitmap != null ) d.mImage = bitmap;
			 		}
		 	    	SaveTempImage(filename, null);
			 	}
		 	}
	        
        }
    }
    
    public Bitmap setScaleBitmap(Bitmap bitmap){
    	// Bitmaps above 734003.2 pixels are scaled by sqrt(limit/area), which keeps the aspect
    	// ratio. For example, 2000x1000 gives a ratio of about 0.6058 and a result of 1211x605 =
    	// 732,655 pixels; truncation keeps it under the limit. Smaller bitmaps are returned as the
    	// same object.
    	if((bitmap.getWidth() *bitmap.getHeight())>734003.2){
    		float ratio = (float)Math.sqrt(734003.2F/(float)(bitmap.getWidth() *bitmap.getHeight()));
    		Log.e("WATHATTHE", "ratio " + ratio);
    		Log.e("WATHATTHE", "ratioW " + bitmap.getWidth()*ratio);
    		Log.e("WATHATTHE", "ratioH " + bitmap.getHeight()*ratio);
    		bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()*ratio), (int) (bitmap.getHeight()*ratio), true);
    	}
    	return bitmap;
    }

}
