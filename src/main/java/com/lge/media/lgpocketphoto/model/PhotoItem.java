/*
 * Describes one image in the media store: id, file path, size, bucket, date taken, orientation,
 * description and dimensions. The two createItem factories build an item from a cursor row or from
 * ContentValues, and return null when a required field is missing or the file is not on disk.
 * Year, month and day are derived from the date once, in the constructor. The geotag location is
 * not read up front: getLocation reads it from the file's EXIF data on first use and caches it.
 */
package com.lge.media.lgpocketphoto.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;

import com.lge.media.lgpocketphoto.utill.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class PhotoItem {
	Long mId = null;
	String mName;
	Long mBucketId = null;
	String mBucketName;
	String mPath;
	Long mSize;
	long mDate;
	int mOrientation;
	int mYear = 0;
	int mMonth = 0;
	int mDay = 0;
	Location mLoc = null;
	String mDescription;
	int mWidth;
	int mHeight;

	/**
	 * Lists the columns that createItem(Cursor) reads; the same array instance is returned to
	 * every caller, so a change made by one caller affects later queries too.
	 */
	static String[] mProjections = new String[] {
		MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.DISPLAY_NAME,
		MediaStore.Images.Media.BUCKET_ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		MediaStore.Images.Media.DATE_TAKEN,
		MediaStore.Images.Media.ORIENTATION,
		MediaStore.Images.Media.DESCRIPTION,
		MediaStore.Images.Media.SIZE,
		MediaStore.Images.Media.WIDTH,
		MediaStore.Images.Media.HEIGHT
	};
	
	/**
	 * Copies through getters, and getLocation reads the source file's EXIF data when the source
	 * has no location yet, so copying can touch the disk. Year, month and day are copied, not
	 * derived again from the date.
	 */
	public PhotoItem(PhotoItem item) {
		super();
		this.mId = item.getId();
		this.mName = item.getName();
		this.mBucketId = item.getBucketId();
		this.mBucketName = item.getBucketName();
		this.mPath = item.getPath();
		this.mSize = item.getSize();
		this.mDate = item.getDate();
		this.mOrientation = item.getOrientation();
		this.mDate = item.getDate();
		this.mYear = item.getYear();
		this.mMonth = item.getMonth();
		this.mDay = item.getDay();
		this.mDescription = item.getLongText();
		this.mWidth= item.getWidth();
		this.mHeight = item.getHeight();
		this.mLoc = item.getLocation();
	}
	
	public PhotoItem(Long id, String name, String path,Long size,Long bucketId, String bucketName,  long date, String description, int orientation, int width, int height, Location loc) {
		super();

		this.mId = id;
		this.mName = name;
		this.mBucketId = bucketId;
		this.mBucketName = bucketName;
		this.mPath = path;
		this.mSize = size;
		this.mDate = date;
		this.mOrientation = orientation;
		// Calendar fields use the default time zone, and Calendar.MONTH is zero-based: a date
		// taken on 15 March gives mMonth 2 and mDay 15. A date of 0, the fallback when no date is
		// known, gives the epoch date in local time.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);
		this.mYear = cal.get(Calendar.YEAR);
		this.mMonth = cal.get(Calendar.MONTH);
		this.mDay = cal.get(Calendar.DAY_OF_MONTH);
		this.mDescription = description;
		this.mWidth= width;
		this.mHeight = height;
		this.mLoc = loc;
	}

	public static String[] getQueryProjection() {
		return mProjections;
	}
	
	/**
	 * The DATA, SIZE, _ID and BUCKET_DISPLAY_NAME columns are required and a missing one returns
	 * null; the other columns fall back to null or 0. A null location is passed in, so getLocation
	 * loads it later.
	 */
	public static PhotoItem createItem(Cursor c) {
		Long id = null;
		Long bucketId = null;
		
		String path = null;
		Long size = null;
		Long date = null;
		String name = null;
		String bucketName = null;
		String description = null;
		int orientation = 0;
		int width = 0;
		int height= 0;

		int colIdx = c.getColumnIndex(MediaStore.Images.Media.DATA);
		if (colIdx < 0)
			return null;
		path = c.getString(colIdx);
		File file = new File(path);
		// Rows whose file is no longer on disk are dropped here, before any other column is read.
		if (!file.exists())
			return null;
		colIdx = c.getColumnIndex(MediaStore.Images.Media.SIZE);
		if (colIdx < 0)
			return null;
		size = c.getLong(colIdx);
		// A zero size alone does not reject the row: the row is kept if Utils.isFileValid accepts
		// the path, and dropped otherwise.
		if (size == 0 && !Utils.isFileValid(path))
			return null;
		colIdx = c.getColumnIndex(MediaStore.Images.Media._ID);
		if (colIdx < 0) {
			return null;
		} else {
			id = c.getLong(colIdx);
		}
		colIdx = c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
		if (colIdx < 0) {
			name = null;
		} else {
			name = c.getString(colIdx);
		}
		colIdx = c.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
		if (colIdx < 0) {
			date = 0L;
		} else {
			date = c.getLong(colIdx);
		}
		colIdx = c.getColumnIndex(MediaStore.Images.Media.DESCRIPTION);
		if (colIdx < 0) {
			description = null;
		} else {
			description = c.getString(colIdx);
		}
		colIdx = c.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
		if (colIdx < 0) {
			orientation = 0;
		} else {
			orientation = c.getInt(colIdx);
		}
		// Description falls back to the display name, so getLongText shows the file name when the
		// store has no description.
		if (description == null) {
			description = name;
		}

		colIdx = c.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		if (colIdx < 0) {
			bucketId = 0L;
		} else {
			bucketId = c.getLong(colIdx);
		}
		colIdx = c.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		if (colIdx < 0) {
			return null;
		} else {
			bucketName = c.getString(colIdx);
		}

		colIdx = c.getColumnIndex(MediaStore.Images.Media.WIDTH);
		if (colIdx < 0) {
			width = 0;
		} else {
			width = c.getInt(colIdx);
		}

		colIdx = c.getColumnIndex(MediaStore.Images.Media.HEIGHT);
		if (colIdx < 0) {
			height= 0;
		} else {
			height = c.getInt(colIdx);
		}

		return new PhotoItem(id, name, path, size, bucketId, bucketName, date, description, orientation, width, height, null);
	}
	
	/**
	 * Differs from the cursor version in what it requires: SIZE is optional, BUCKET_ID is
	 * required, and BUCKET_DISPLAY_NAME is optional and defaults to null. DATA and _ID are
	 * required in both, and the file must exist.
	 */
	public static PhotoItem createItem(ContentValues values) {
		Long id = null;
		Long bucketId = null;
		
		String path = null;
		Long size = null;
		Long date = null;
		String name = null;
		String bucketName = null;
		String description = null;
		int orientation = 0;
		int width = 0;
		int height= 0;

		if (!values.containsKey(MediaStore.Images.Media.DATA))
			return null;
		path = values.getAsString(MediaStore.Images.Media.DATA);
		File file = new File(path);
		if (!file.exists())
			return null;
		// When SIZE is absent, size becomes 0 without the Utils.isFileValid check, which runs only
		// when an explicit size of 0 is given.
		if (!values.containsKey(MediaStore.Images.Media.SIZE)) {
			size = 0L;
		} else {
			size = values.getAsLong(MediaStore.Images.Media.SIZE);
			if (size == 0 && !Utils.isFileValid(path))
				return null;
		}
		if (!values.containsKey(MediaStore.Images.Media._ID)) {
			return null;
		} else {
			id = values.getAsLong(MediaStore.Images.Media._ID);
		}
		if (!values.containsKey(MediaStore.Images.Media.DISPLAY_NAME)) {
			name = null;
		} else {
			name = values.getAsString(MediaStore.Images.Media.DISPLAY_NAME);
		}
		if (!values.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
			date = 0L;
		} else {
			date = values.getAsLong(MediaStore.Images.Media.DATE_TAKEN);
		}
		if (!values.containsKey(MediaStore.Images.Media.DESCRIPTION)) {
			description = null;
		} else {
			description = values.getAsString(MediaStore.Images.Media.DESCRIPTION);
		}
		if (!values.containsKey(MediaStore.Images.Media.ORIENTATION)) {
			orientation = 0;
		} else {
			orientation = values.getAsInteger(MediaStore.Images.Media.ORIENTATION);
		}
		if (description == null) {
			description = name;
		}

		if (!values.containsKey(MediaStore.Images.Media.BUCKET_ID)) {
			return null;
		} else {
			bucketId = values.getAsLong(MediaStore.Images.Media.BUCKET_ID);
		}
		if (!values.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
			bucketName = null;
		} else {
			bucketName = values.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
		}

		if (!values.containsKey(MediaStore.Images.Media.WIDTH)) {
			width = 0;
		} else {
			width = values.getAsInteger(MediaStore.Images.Media.WIDTH);
		}

		if (!values.containsKey(MediaStore.Images.Media.HEIGHT)) {
			height= 0;
		} else {
			height = values.getAsInteger(MediaStore.Images.Media.HEIGHT);
		}

		return new PhotoItem(id, name, path, size, bucketId, bucketName, date, description, orientation, width, height, null);
	}
	
	/**
	 * Never returns null: the Location has an empty provider name, and latitude and longitude stay
	 * at 0 when the file has no GPS tags or reading fails, so "no geotag" and a real position at
	 * 0,0 look the same to the caller.
	 */
	public static Location readGeoTagImage(String path) {
		Location loc = new Location("");
		InputStream is = null;
		try {
			ExifInterface exif = null;
			// From API level N onward, EXIF is read through a stream opened here and closed in the
			// finally block; older levels pass the path to ExifInterface directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				is = new FileInputStream(path);
				exif = new ExifInterface(is);
			} else
				exif = new ExifInterface(path);
			if (exif != null) {
				float[] latLong = new float[2];
				if (exif.getLatLong(latLong)) {
					loc.setLatitude(latLong[0]);
					loc.setLongitude(latLong[1]);
				}
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return loc;
	}
	
	public Long getId() {
		return mId;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public void setPath(String path) {
		this.mPath = path;
	}
	
	public Long getSize() {
		return mSize;
	}
	
	public void setSize(Long size) {
		this.mSize = size;
	}
	
	public String getName() {
		return mName;
	}

	public Long getBucketId() {
		return mBucketId;
	}
	
	public String getBucketName() {
		return mBucketName;
	}
	
	public int getOrientation() {
		return mOrientation;
	}
	
	public long getDate() {
		return mDate;
	}
	
	public int getYear() {
		return mYear;
	}
	
	public int getMonth() {
		return mMonth;
	}
	
	public int getDay() {
		return mDay;
	}
	
	/**
	 * Because readGeoTagImage never returns null, the EXIF read happens at most once per item and
	 * the result, including a 0,0 fallback, is cached.
	 */
	public Location getLocation() {
		if (mLoc == null)
			mLoc = readGeoTagImage(getPath());
		return mLoc;
	}
	
	public String getLongText() {
		return mDescription;
	}
	
	/**
	 * Currently returns the same text as getLongText: the description, or the display name when
	 * there is no description.
	 */
	public String getDisplayLongText() {
		return getLongText();
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	public int getHeight() {
		return mHeight;
	}
}
