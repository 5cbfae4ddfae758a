/*
 * Loads photo records from the MediaStore on a background thread and publishes them into the
 * PocketPhotoDoc singleton. When built with an extras bundle, it polls for one newly saved photo
 * by path, wraps it in a single-photo bucket and adds both to the document. Without extras, it
 * reads every external image, stops early when the set of photo ids is unchanged, and otherwise
 * rebuilds the bucket map and repairs the saved bucket and photo selection. Loader state moves
 * through LOADING, SETTING and READY in the document so other code can follow progress.
 */
package com.lge.media.lgpocketphoto.utill;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BucketItem;
import com.lge.media.lgpocketphoto.model.PhotoItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PocketPhotoImageLoader  extends AsyncTaskLoader<Object>{

	protected static final String LOG_TAG = "PocketPhotoImageLoader";
	/**
	 * Both fields are static, so each new instance overwrites the values of earlier ones; the
	 * static fetchImages reads mContext and so needs a loader to have been constructed first.
	 */
	private static Bundle mExtra = null;
	private static Context mContext = null;
	/**
	 * Receives per-row progress during the full scan in fetchAllImagesMap.
	 */
	DataLoaderManager.onLoaderListener mListener = null;
	
	public PocketPhotoImageLoader(Context context) {
		this(context, null);
	}
	
	public PocketPhotoImageLoader(Context context, Bundle extra) {
		super(context);
		mExtra = extra;
		mContext = context;
	}

	public void setOnLoaderListener(DataLoaderManager.onLoaderListener listener) {
		mListener = listener;
	}
	
	@Override
	public Object loadInBackground() {
		
		if (mExtra != null) {
			PhotoItem photoItem = null;
			PocketPhotoDoc.getInstance().setLoaderState(Status.LOADING);
			
			// wait until the media store has indexed the new photo
			while(true) {
				// Sleeping before each query gives the media store time to index the file; the
				// loop ends only on a match or on cancellation, so a photo that never appears
				// keeps it polling until the load is canceled.
				SystemClock.sleep(500);
				if (isLoadInBackgroundCanceled()) {
					return null;
				}
				
				photoItem = fetchImages(mExtra.getString("msg_last_photo_uri"));
				if (photoItem != null) {
					break;
				}
			}

			PocketPhotoDoc.getInstance().setLoaderState(Status.SETTING);
			
			BucketItem bucket = PocketPhotoImageLoader.fetchBucket(photoItem);
			PocketPhotoDoc.getInstance().putPhotoItem(photoItem);
			PocketPhotoDoc.getInstance().putBucket(bucket);
			
			PocketPhotoDoc.getInstance().setLoaderState(Status.READY);
			return photoItem;
		} else {
			
			PocketPhotoDoc.getInstance().setLoaderState(Status.LOADING);
			HashMap<Long, PhotoItem> photoItemsMap = null;
			
			photoItemsMap = fetchAllImagesMap();
			
			PocketPhotoDoc.getInstance().setOnLoadData(true);
			
			// checkMap returns false only when the document already holds photos with exactly the
			// same ids, and in that case the buckets and selection are left as they are.
			if (!checkMap(photoItemsMap, PocketPhotoDoc.getInstance().getAllPhotoItemsMap())) {
				PocketPhotoDoc.getInstance().setLoaderState(Status.READY);
				
				return true;	
			}
			
			PocketPhotoDoc.getInstance().setLoaderState(Status.SETTING);
			
			HashMap<Long, BucketItem> bucketItemsMap = null;
			
			bucketItemsMap = fetchAllBucketMap(photoItemsMap);
						
			PocketPhotoDoc.getInstance().setAllPhotoItemsMap(photoItemsMap);
			PocketPhotoDoc.getInstance().setBucketMaps(bucketItemsMap);
			
			long bucketId = PocketPhotoDoc.getInstance().getPreferencesSelectBucketId();
			Log.d(LOG_TAG, "bucketId: " + bucketId);
			BucketItem bucketItem = PocketPhotoDoc.getInstance().getBucketItems(bucketId);
			Log.d(LOG_TAG, "bucketItem: " + bucketItem);
			// A saved bucket that no longer exists falls back to bucket id 0, and that value is
			// also saved to preferences.
			if (bucketItem == null) {
				PocketPhotoDoc.getInstance().savePreferencesSelectBucketId(0);
				bucketId = 0;
			}
			
			long selectPhotoId = PocketPhotoDoc.getInstance().getSelectPhotoId();
			Log.d(LOG_TAG, "selectPhotoId: " + selectPhotoId);
			PhotoItem photoItem = PocketPhotoDoc.getInstance().getPhotoItems(selectPhotoId);
			Log.d(LOG_TAG, "photoItem: " + photoItem);
			// When the selected photo is gone, the first photo of the current bucket is selected
			// instead, or id 0 when that bucket has no photos.
			if (photoItem == null) {
				selectPhotoId = 0;
				ArrayList<PhotoItem> photoItems = PocketPhotoDoc.getInstance().getBucketPhotoItems(bucketId);
				Log.d(LOG_TAG, "photoItems: " + photoItems);
				if (photoItems != null && photoItems.size() > 0) {
					photoItem = photoItems.get(0);
					selectPhotoId = photoItem.getId();
					Log.d(LOG_TAG, "selectPhotoId: " + selectPhotoId);
				}
				PocketPhotoDoc.getInstance().setSelectPhotoId(selectPhotoId);
			}
			PocketPhotoDoc.getInstance().setLoaderState(Status.READY);
			return true;	
		}
	}

	/**
	 * Returns true when the maps differ by key. With equal sizes, finding every new key in the old
	 * map means the key sets match. For example, old {1,2} and new {1,3} gives true because 3 is
	 * missing. An empty old map always gives true.
	 */
	private boolean checkMap(Map<Long, PhotoItem> mapNew, Map<Long, PhotoItem> mapOld) {
		if (mapOld.isEmpty()) {
			return true;
		} else if (mapNew.size() != mapOld.size()) {
			return true;
		} else {
			Iterator<Long> keys = mapNew.keySet().iterator();
			while(keys.hasNext()) {
				Long id = keys.next();
				if (!mapOld.containsKey(id)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The first photo seen in a bucket creates its BucketItem. A later photo replaces the preview
	 * only if its date is strictly newer, so ties keep the earlier preview. Each further photo
	 * calls addCount.
	 */
	private HashMap<Long, BucketItem> fetchAllBucketMap(HashMap<Long, PhotoItem> photoItemsMap) {
		HashMap<Long, BucketItem> bucketMap = new HashMap<Long, BucketItem>();
		Long bucketId;
		bucketMap.clear();
		synchronized (this) {
			Iterator<Long> keys = photoItemsMap.keySet().iterator();
			while(keys.hasNext()) {
				PhotoItem photoItem = photoItemsMap.get(keys.next());
				bucketId = photoItem.getBucketId();
				if (!bucketMap.containsKey(bucketId)) {
					Long previewId = photoItem.getId();
					String previewPath = photoItem.getPath();
					String bucketName = photoItem.getBucketName();
					Long previewDate = photoItem.getDate();
					BucketItem bucketItem = new BucketItem(bucketId, bucketName, previewId, previewPath, previewDate);
					bucketMap.put(bucketId, bucketItem);
				} else {
					BucketItem bucketItem = bucketMap.get(bucketId);
					if (bucketItem.getPreviewDate() < photoItem.getDate()) {
						bucketItem.setPreviewId(photoItem.getId());
						bucketItem.setPreviewPath(photoItem.getPath());
						bucketItem.setPreviewDate(photoItem.getDate());
					}
					bucketItem.addCount();
				}
			}
		}
		return bucketMap;
	}

	/**
	 * Builds a bucket whose preview is the given photo; a null photo gives null.
	 */
	public static BucketItem fetchBucket(PhotoItem photoItem) {
		if (photoItem == null) {
			return null;
		}
		Long bucketId = photoItem.getBucketId();
		Long previewId = photoItem.getId();
		String previewPath = photoItem.getPath();
		String bucketName = photoItem.getBucketName();
		Long previewDate = photoItem.getDate();
		BucketItem bucketItem = new BucketItem(bucketId, bucketName, previewId, previewPath, previewDate);
		return bucketItem;
	}

	/**
	 * The query sorts by DATE_TAKEN descending, but the HashMap does not keep that order;
	 * PhotoItemSortByKey restores a date order. A null cursor yields an empty map.
	 */
	private HashMap<Long, PhotoItem> fetchAllImagesMap() {
		String[] projection = PhotoItem.getQueryProjection();
		Cursor imageCursor = PocketPhotoDoc.getInstance().getResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, 
				null,
				null, 
				MediaStore.Images.Media.DATE_TAKEN + " COLLATE LOCALIZED DESC");

		HashMap<Long, PhotoItem> photoItemsMap = new HashMap<Long, PhotoItem>();
		photoItemsMap.clear();
		
		if (imageCursor == null) {
			return photoItemsMap;
		}
		
		if (imageCursor.moveToFirst()) {
			int allFetchCount = imageCursor.getCount();
			do {
				PhotoItem photoItem = null;
				photoItem = PhotoItem.createItem(imageCursor);

				if (photoItem != null) {
					Long photoId = photoItem.getId();
   		            photoItemsMap.put(photoId, photoItem);
				}
				
				if (mListener != null) {
					// Reports the number of photos kept so far against the total row count; rows
					// where createItem returns null do not raise the first number.
					mListener.onLoading(photoItemsMap.size(), allFetchCount);
				}
				
			} while (imageCursor.moveToNext());
		}
		imageCursor.close();

		return photoItemsMap;
	}	
	
	/**
	 * The selection keeps rows whose DATA is at or after the path and sorts them descending, so
	 * the last row holds the smallest such value. For example, with path "/a/b.jpg" and rows
	 * "/a/b.jpg" and "/a/c.jpg", the last row is "/a/b.jpg", which contains the path and is
	 * accepted.
	 */
	public static PhotoItem fetchImages(String filePath) {
		
		String[] projection = PhotoItem.getQueryProjection();
		Uri uri = Uri.parse(filePath.toString());
		String path = uri.getPath();
		
		Log.d(LOG_TAG, "fetchImages uri: " + uri);
		Log.d(LOG_TAG, "fetchImages filePath: " + path);
		
		Cursor imageCursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, 
				MediaStore.Images.Media.DATA + ">=?",
				new String[] { path }, 
				MediaStore.Images.Media.DATA + " DESC");
		
		Log.d(LOG_TAG, "fetchImages imageCursor: " + imageCursor);
		
		PhotoItem photoItem = null;

		if (imageCursor == null) {
			return photoItem;
		}
		
		if (imageCursor.moveToLast()) {
			// The date is read only for the log line below.
			long date = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
			int index = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (index >= 0) {
				String photoUri = imageCursor.getString(index);
				Log.d(LOG_TAG, "fetchImages cursor path: " + photoUri);
				Log.d(LOG_TAG, "fetchImages cursor date: " + date);
				if (photoUri.contains(path))
					photoItem = PhotoItem.createItem(imageCursor);
			}
		}
		
		// Reset whenever a cursor was returned, even when no photo matched.
		PocketPhotoDoc.getInstance().setRunCameraModuleTime(0);
		
		imageCursor.close();
		
		return photoItem;
	}
	
    /**
     * Values passed to PocketPhotoDoc.setLoaderState.
     */
    public class Status {
    	public static final int READY = 0;
    	public static final int LOADING = 1;
    	public static final int SETTING = 2;
    }

	/**
	 * Returns the map's keys ordered by their PhotoItem date, newest first; every value must be a
	 * PhotoItem with a non-null date.
	 */
	public static List PhotoItemSortByKey(final Map m) {
		List keys = new ArrayList();
		keys.addAll(m.keySet());
		Collections.sort(keys, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Long value1 = ((PhotoItem) m.get(o1)).getDate();
				Long value2 = ((PhotoItem) m.get(o2)).getDate();
				return value2.compareTo(value1);
			}
		});
		return keys;
	}
}
