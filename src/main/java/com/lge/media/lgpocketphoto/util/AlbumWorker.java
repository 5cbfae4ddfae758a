/*
 * Keeps one shared record of the album the user has chosen (folder path, name, type and MediaStore
 * bucket id) and an in-memory list of that album's ImageItem objects. Every static accessor goes
 * through getInstance, and the choice of album is persisted in the "bucket_info" preferences so it
 * survives restarts. setAlbumPath selects an album and checkValid falls back to the camera bucket
 * when the folder is gone. loadBucket rebuilds the list from MediaStore and reuses existing items,
 * while setMapIds replaces it with an id-based sub-selection. Position-based helpers read paths
 * and ids from that list and hand them to ImageDBManager or start other activities.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

import com.lge.media.lgpocketphoto.AlbumActivity;
import com.lge.media.lgpocketphoto.edit.template.DetailViewActivity;
import com.lge.media.lgpocketphoto.qrcode.QRsettingActivity;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumWorker {
	/**
	 * Keys shared by the preference store and the maps returned by AlbumManager.getAlbum; the
	 * three type values are the album kinds mBucketType is set to.
	 */
	public static final String BUCKET_id = "id";
	public static final String BUCKET_path = "path";
	public static final String BUCKET_name = "name";
	public static final String BUCKET_type = "type";
	public static final String BUCKET_type_value_CAMERA = "camera";
	public static final String BUCKET_type_value_ANDROID = "android";
	public static final String BUCKET_type_value_MYALBUM = "myalbum";

	/**
	 * The single shared instance, assigned either by getInstance or by the first constructor call.
	 */
	static AlbumWorker mInstance = null;
	/**
	 * Target size for wallpaper bitmaps, measured once by changeWall; a height of zero means it
	 * has not been measured yet.
	 */
	static int camera_size_cx = 0;
	static int camera_size_cy = 0;
	String mBucketPath;
	String mBucketName;
	String mBucketType;
	String mBucketId;
	/**
	 * When true, mImageItemList holds the id-based selection built by setMapIds rather than the
	 * album's contents, and getTitle returns mSubName.
	 */
	boolean mIsSubSelect = false;
	String mSubName = null;

	/**
	 * mCount is kept equal to the list size after each load, insert and append, and the
	 * position-based methods check bounds against mCount rather than against the list.
	 */
	ArrayList<ImageItem> mImageItemList = new ArrayList<ImageItem>();
	int mCount = 0;
	boolean mIsUpdate = false;

	/**
	 * Cache from album folder path to MediaStore bucket id, filled by getBacketId and setBacketId;
	 * no method here removes entries.
	 */
	static Map<String, String> mBucketIdMap = new HashMap<String, String>();
	/**
	 * ImageItemが更新された場合にセットされる変化有りFlag
	 */
	static boolean isModiefied = false;

	/**
	 * Returns null while AppUtil has no context, so no instance is created before one exists.
	 */
	static AlbumWorker getInstance() {
		if (mInstance != null)
			return mInstance;

		Context cont = AppUtil.getContext();
		if (cont == null)
			return null;

		mInstance = new AlbumWorker();
		return mInstance;
	}

	public AlbumWorker() {
		// This must run before the setAlbumPath or checkValid calls below, because those go
		// through getInstance; registering here makes them work on this object instead of
		// constructing another one.
		if (mInstance == null)
			mInstance = this;

		// The bucket id is not stored; it is recomputed from the saved path. The type defaults to
		// android when nothing was saved.
		SharedPreferences ipref = AppUtil.getContext().getSharedPreferences("bucket_info", Context.MODE_PRIVATE);
		mBucketPath = ipref.getString(BUCKET_path, null);
		mBucketName = ipref.getString(BUCKET_name, null);
		mBucketType = ipref.getString(BUCKET_type, BUCKET_type_value_ANDROID);
		if (mBucketPath != null)
			mBucketId = getBacketId(mBucketPath);
		else
			mBucketId = null;

		// With no saved path the camera bucket is selected, which also persists it; otherwise a
		// saved folder that no longer exists is replaced by the camera bucket.
		if(mBucketPath == null)
			setAlbumPath(AlbumActivity.AlbumManager.getCameraBucketPath());
		else
			checkValid();
	}

	public static String getPath() {
		AlbumWorker bucket = getInstance();
		return bucket.mBucketPath;
	}

	public static boolean IsSubSelect() {
		AlbumWorker bucket = getInstance();
		return bucket.mIsSubSelect;
	}

	public static String getTitle() {
		AlbumWorker bucket = getInstance();
		if (bucket.mIsSubSelect)
			return bucket.mSubName;
		return bucket.mBucketName;
	}

	public static String getBucketName() {
		AlbumWorker bucket = getInstance();
		return bucket.mBucketName;
	}

	public static String getType() {
		AlbumWorker bucket = getInstance();
		return bucket.mBucketType;
	}

	/**
	 * Validates first, so if the folder was deleted the selection switches to the camera bucket
	 * and that bucket's id is returned.
	 */
	public static String getId() {
		AlbumWorker bucket = getInstance();
		bucket.checkValid();
		return bucket.mBucketId;
	}

	public static void setAlbumPath(String albumPath) {
		// A null path means the camera bucket, reached through one recursive call.
		if (albumPath == null) {
			setAlbumPath(AlbumActivity.AlbumManager.getCameraBucketPath());
			return;
		}

		AlbumWorker bucket = getInstance();
		Map<String, String> map = AlbumActivity.AlbumManager.getAlbum(albumPath);

		// Choosing an album always ends any sub-selection. Keys missing from the AlbumManager map
		// become null, and a missing type becomes myalbum, unlike the android default used when
		// reading preferences.
		bucket.mIsSubSelect = false;
		bucket.mSubName = null;
		if (map.containsKey(BUCKET_path))
			bucket.mBucketPath = map.get(BUCKET_path);
		else
			bucket.mBucketPath = null;
		if (map.containsKey(BUCKET_name))
			bucket.mBucketName = map.get(BUCKET_name);
		else
			bucket.mBucketName = null;
		if (map.containsKey(BUCKET_id))
			bucket.mBucketId = map.get(BUCKET_id);
		else
			bucket.mBucketId = null;
		if (map.containsKey(BUCKET_type))
			bucket.mBucketType = map.get(BUCKET_type);
		else
			bucket.mBucketType = BUCKET_type_value_MYALBUM;
		// If the folder is missing, checkValid calls setAlbumPath with the camera path, which
		// replaces all four fields and persists them; the writes below then store those camera
		// values again. commit writes synchronously.
		bucket.checkValid();
		SharedPreferences ipref = AppUtil.getContext().getSharedPreferences("bucket_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = ipref.edit();
		editor.putString(BUCKET_path, bucket.mBucketPath);
		editor.putString(BUCKET_name, bucket.mBucketName);
		editor.putString(BUCKET_type, bucket.mBucketType);
		editor.commit();

	}
	void checkValid() {
		// The equals test stops the recursion: when the camera folder itself is missing and
		// already selected, nothing more is done.
		if (mBucketPath == null || new File(mBucketPath).exists() == false) {
			String cameraPath = AlbumActivity.AlbumManager.getCameraBucketPath();
			if (cameraPath.equals(mBucketPath) == false)
			setAlbumPath(cameraPath);
		}
	}

	/**
	 * Replaces the list with items for the given MediaStore ids in the given order, reusing items
	 * already loaded and querying the rest. Ids with no MediaStore row are dropped. For example,
	 * with ids [5, 9] where item 5 is already in the list, item 5 is reused and item 9 is created
	 * from a query, giving [5, 9]. An empty id list empties the list, and both cases mark a
	 * sub-selection titled sCityName.
	 */
	public static void setMapIds(String sCityName, ArrayList<Integer> ids) {

		AlbumWorker bucket = getInstance();

		if (ids.size() == 0)
			bucket.mImageItemList.clear();
		else {
			ArrayList<ImageItem> newAry = new ArrayList<ImageItem>();

			for (Integer id : ids) {
				Long newId = id.longValue();
				ImageItem item = getOfId(newId.longValue());
				if (item == null) {
					Cursor cur = MediaStore.Images.Media.query(ImageDBManager.getResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.getQueryProjection(), "_id=" + newId, null);
					if (cur == null)
						continue;
					if (cur.getCount() == 0) {
						cur.close();
						continue;
					}
					cur.moveToFirst();
					item = ImageItem.createItem(cur);
					cur.close();
				} else
					bucket.mImageItemList.remove(item);
				
				if (item != null) {
					newAry.add(item);
				}
			}
			bucket.mImageItemList.clear();
			bucket.mImageItemList.addAll(newAry);
			newAry.clear();
		}
		bucket.mIsSubSelect = true;
		bucket.mSubName = sCityName;

		bucket.mCount = bucket.mImageItemList.size();
	}

	void loadBucket() {
		loadBucket(null, null);
	}

	/**
	 * ファイルとの一貫性をとる
	 * 
	 */

private boolean m_bBreak=false;
	/**
	 * In sub-selection mode it only prunes items whose files are no longer valid. Otherwise it
	 * queries the album's bucket in MediaStore newest-first and rebuilds the list, reusing
	 * previous items by id.
	 */
	void loadBucket(ProgressBar dialog, Handler progressHandler) {
		// Clears any earlier cancel request so that it does not stop this load; closeLoadingCursor
		// sets the flag again during a load.
		m_bBreak=false;
		checkValid();

		if (mIsSubSelect) {
			int count = mImageItemList.size();
			if (count == 0)
				return;

			// Progress goes out two ways: the handler gets what 0 with the current row in arg1 and
			// the total in arg2, and the bar gets a percentage.
			float ftotal = count;
			float fcurrent = 0;
			if (dialog != null) {
				dialog.setMax(100);
				progressHandler.obtainMessage(0, (int) fcurrent, (int) ftotal).sendToTarget();
			}
			for (int idx = 0; idx < count; idx++) {
				if (dialog != null) {
					progressHandler.obtainMessage(0, (int) fcurrent, (int) ftotal).sendToTarget();
					// The post-increment computes the percentage from the count before this item,
					// so four items report 0, 25, 50 and 75, and 100 is set after the loop.
					dialog.setProgress((int) (fcurrent++ / ftotal * 100.0f));
				}
				ImageItem item = mImageItemList.get(idx);
				if (ImageDBManager.isFileValid(item.getPath()) == false) {
					// Stepping idx and count back keeps the loop on the element that slid into
					// this slot after the removal.
					mImageItemList.remove(idx);
					idx--;
					count--;
				}
			}
			mCount = mImageItemList.size();
			if (dialog != null) {
				progressHandler.obtainMessage(0, (int) ftotal, (int) ftotal).sendToTarget();
				dialog.setProgress(100);
			}
			return;
		}

		// The bucket id is appended to the selection unquoted, and rows are ordered by datetaken,
		// newest first.
		Cursor cur = MediaStore.Images.Media.query(ImageDBManager.getResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.getQueryProjection(), "bucket_id=" + mBucketId, "datetaken COLLATE LOCALIZED DESC");
		// A null or empty cursor leaves an empty list with mCount set to zero.
		if (cur == null) {
			mCount = 0;
			mImageItemList.clear();
			return;
		}

		if (cur.getCount() == 0) {
			cur.close();
			mCount = 0;
			mImageItemList.clear();
			return;
		}

		// The snapshot lets existing ImageItem objects survive a reload when their id and path are
		// unchanged.
		ArrayList<ImageItem> oldAry = new ArrayList<ImageItem>();
		oldAry.addAll(mImageItemList);

		mImageItemList.clear();
		cur.moveToFirst();
		
		
		float ftotal = cur.getCount();
		float fcurrent = 0;
		if (dialog != null) {
			dialog.setMax(100);
			progressHandler.obtainMessage(0, (int) fcurrent, (int) ftotal).sendToTarget();
		}

		// A nonzero CameraWorker.mLastTime is an upper bound: with mLastTime 1000, a row with
		// datetaken 1200 is skipped. Skipped rows still advance the progress, because progress is
		// updated before this test.
		long lastDate = CameraWorker.mLastTime;
		do {
			// Set by closeLoadingCursor; the check runs once per row.
			if( m_bBreak)	//読み込み中断が要求されたらループを抜ける
				break;
			if (dialog != null) {
				progressHandler.obtainMessage(0, (int)fcurrent, (int) ftotal).sendToTarget();
				dialog.setProgress((int) (fcurrent++ / ftotal * 100.0f));
			}
			long date = cur.getLong(cur.getColumnIndex("datetaken"));
			if (lastDate != 0 && lastDate < date)
				continue;

			ImageItem item = getOfId(oldAry, cur.getLong(cur.getColumnIndex("_id")));
			if (item == null) {
				item = ImageItem.createItem(cur);
			} else {
				oldAry.remove(item);
				String newFile = cur.getString(cur.getColumnIndex("_data"));
				String oldFile = item.getPath();
				// The same id with a different file path gets a fresh item; an unchanged item
				// keeps its data but loses its check mark, so a reload clears the selection.
				if (oldFile.equals(newFile) == false) {
					item = ImageItem.createItem(cur);
				} else {
					item.setCheck(false);
				}
			}
			if (item != null)
				mImageItemList.add(item);
		} while (cur.moveToNext());
		if (cur != null) {
			cur.close();
		}
		// After a cancel the list and mCount hold only the rows read so far, the final 100%
		// progress is not sent, and the flag is cleared.
		mCount = mImageItemList.size();
		if(m_bBreak){
			m_bBreak=false;
			return;
		}
		if (dialog != null) {
			progressHandler.obtainMessage(0, (int) ftotal, (int) ftotal).sendToTarget();
			dialog.setProgress(100);
		}
	}

	/**
	 * Reloads, then returns the instance's own list object, so later loads and edits change what
	 * the caller holds.
	 */
	public static ArrayList<ImageItem> getImages(ProgressBar dialog, Handler progressHandler) {
		AlbumWorker bucket = getInstance();
		bucket.loadBucket(dialog, progressHandler);
		return bucket.mImageItemList;
	}

	public static ArrayList<ImageItem> getImages() {
		return getImages(null, null);
	}

	/**
	 * Returns the current list without reloading it.
	 */
	public static ArrayList<ImageItem> preImages() {
		AlbumWorker bucket = getInstance();
		return bucket.mImageItemList;
	}

	public static ImageItem getImageItem(int pos) {
		AlbumWorker bucket = getInstance();
		// Positions at or beyond mCount give null.
		if (bucket.mCount <= pos)
			return null;
		return bucket.mImageItemList.get(pos);
	}

	/**
	 * Reads paths and ids from the last position back to the first. If any position is at or
	 * beyond mCount, it returns before deleting anything. The worker and the positions are passed
	 * to ImageDBManager.deleteFiles along with the paths.
	 */
	public static void delImageItems(int[] pos, ProgressBar prog, Handler handler) {
		if (pos == null || pos.length == 0)
			return;
		AlbumWorker bucket = getInstance();

		int pos_cnt = pos.length;
		String[] imagePaths = new String[pos_cnt];
		Long[] imageIDs = new Long[pos_cnt];
		while (pos_cnt > 0) {
			pos_cnt--;
			if (bucket.mCount <= pos[pos_cnt])
				return;
			ImageItem item = bucket.mImageItemList.get(pos[pos_cnt]);
			imagePaths[pos_cnt] = item.getPath();
			imageIDs[pos_cnt] = item.getId();
		}
		ImageDBManager.deleteFiles(imagePaths, imageIDs, prog, handler, bucket, pos);
		return;
	}
	public static void delImageItems(int[] pos) {
		delImageItems(pos, null, null);
	}

	public static void moveImageItems(int[] pos, String newBucketPath, ProgressBar prog, Handler handler) {
		if (pos == null || pos.length == 0)
			return;
		AlbumWorker bucket = getInstance();
		// Moving into the album that is already selected does nothing.
		if (bucket.mBucketPath.equals(newBucketPath))
			return;

		int pos_cnt = pos.length;
		String[] imagePaths = new String[pos_cnt];
		while (pos_cnt > 0) {
			pos_cnt--;
			// Any out-of-range position cancels the whole move.
			if (bucket.mCount <= pos[pos_cnt])
				return;
			ImageItem item = bucket.mImageItemList.get(pos[pos_cnt]);
			imagePaths[pos_cnt] = item.getPath();
		}
		ImageDBManager.moveFiles(imagePaths, newBucketPath,prog,handler,bucket,pos);
		return;
	}
	public static void moveImageItems(int[] pos, String newBucketPath) {
		moveImageItems( pos,newBucketPath,null,null);
	}
	public static void copyImageItems(int[] pos, String newBucketPath) {		//コピー処理
		copyImageItems( pos,newBucketPath,null,null);
	}
	/**
	 * Same checks as the move, read in forward order; only paths go to ImageDBManager.copyFiles,
	 * without the worker or the positions.
	 */
	public static void copyImageItems(int[] pos, String newBucketPath, ProgressBar prog, Handler handler) {
		if (pos == null || pos.length == 0)
			return;
		AlbumWorker bucket = getInstance();
		if (bucket.mBucketPath.equals(newBucketPath))
			return;

		int pos_cnt = pos.length;
		String[] imagePaths = new String[pos_cnt];
		for (int idx = 0; idx < pos_cnt; idx++) {
			if (bucket.mCount <= pos[idx])
				return;
			ImageItem item = bucket.mImageItemList.get(pos[idx]);
			imagePaths[idx] = item.getPath();
		}
		ImageDBManager.copyFiles(imagePaths, newBucketPath, prog, handler);
	}
	public static int getImageCount() {
		AlbumWorker bucket = getInstance();
		return bucket.mCount;
	}
	/**
	 * Returns the positions of checked items in ascending order, or null rather than an empty
	 * array when none are checked. With checks on items 1 and 3 of five, it returns [1, 3].
	 */
	public static int[] getSelectPosArray() {
		AlbumWorker bucket = getInstance();
		ArrayList<Integer> selectPosList = new ArrayList<Integer>();
		int size = bucket.mImageItemList.size();
		int pos = 0;		//ループ数をカウント
		for (ImageItem item : bucket.mImageItemList) {		//選択された画像の位置を集める、選択されていないなら無視
			if (item.isCheck())
				selectPosList.add(pos);
			pos++;
		}
		int selpos[] = null;		//排除後の配列
		size = selectPosList.size();
		if (size != 0) {
			selpos = new int[size];
			pos = 0;
			for (Integer val : selectPosList) {		//配列に変換
				selpos[pos++] = val;
			}
		}
		return selpos;
	}

	public static void clearSelect() {
		AlbumWorker bucket = getInstance();
		for (ImageItem item : bucket.mImageItemList)
			item.setCheck(false);
	}
	public static boolean containsImageItem(int pos) {
		AlbumWorker bucket = getInstance();
		// True when pos is below mCount; this does not check for negative positions.
		return bucket.mCount > pos;
	}

	/**
	 * Only stores the flag; its meaning is left to the callers that read it through isUpdateFlag.
	 */
	public static void setUpdateFlag(boolean isUpdate) {
		AlbumWorker bucket = getInstance();
		bucket.mIsUpdate = isUpdate;
	}
	public static boolean isUpdateFlag() {
		AlbumWorker bucket = getInstance();
		return bucket.mIsUpdate;
	}
	/**
	 * Items are created from the given values; when createItem returns null, nothing is inserted
	 * and mCount is unchanged. indexAt must lie between 0 and the list size for ArrayList.add.
	 */
	public static void insertImageItem(int indexAt, ContentValues values) {
		AlbumWorker bucket = getInstance();
		ImageItem item = ImageItem.createItem(values);
		if (item != null) {
			bucket.mImageItemList.add(indexAt, item);
			bucket.mCount++;
		}
	}
	/**
	 * If the id is already in the list, only the weather is updated, and only when weather is
	 * non-null and the item's extended info is loaded. Otherwise the row is queried from
	 * MediaStore and put at position 0, at the head of the newest-first order.
	 */
	public static void appendImageItem(Long imageId, String weather) {
		AlbumWorker bucket = getInstance();
		if (bucket.mCount > 0) {
			for (ImageItem item : bucket.mImageItemList) {
				if (item.getId().equals(imageId))
				{
					if(weather!=null && item.mIsLoadExtInfo)
						item.setWeather( weather );
					return;
				}
			}
		}

		Cursor cur = MediaStore.Images.Media.query(ImageDBManager.getResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageItem.getQueryProjection(), "_id=" + imageId, null);
		if (cur == null)
			return;
		if (cur.getCount() == 0) {
			cur.close();
			return;
		}

		cur.moveToFirst();
		ImageItem item = ImageItem.createItem(cur);
		cur.close();

		if (item != null) {
			item.setWeather( weather );
			bucket.mImageItemList.add(0, item);
			bucket.mCount++;
		}
	}
	public static int indexOf(ImageItem item) {
		AlbumWorker bucket = getInstance();
		// Returns -1 for an empty list; otherwise the result follows ImageItem equality through
		// List.indexOf.
		if (bucket.mCount <= 0)
			return -1;
		return bucket.mImageItemList.indexOf(item);
	}
	public static ImageItem get(int index) {
		AlbumWorker bucket = getInstance();
		// Negative indexes and indexes at or beyond mCount give null.
		if (index < 0 || bucket == null || bucket.mCount <= index)
			return null;
		return bucket.mImageItemList.get(index);
	}
	/**
	 * Linear search by id over the shared list, skipped when mCount is zero.
	 */
	public static ImageItem getOfId(long imageId) {
		AlbumWorker bucket = getInstance();
		if (bucket.mCount > 0) {
			for (ImageItem item : bucket.mImageItemList) {
				if (item.getId() == imageId)
					return item;
			}
		}
		return null;
	}
	/**
	 * Same search over any list; loadBucket uses it on its snapshot of the previous items.
	 */
	public static ImageItem getOfId(ArrayList<ImageItem> list, long imageId) {
		for (ImageItem item : list) {
			if (item.getId() == imageId)
				return item;
		}
		return null;
	}
	/**
	 * Paths are compared ignoring case.
	 */
	public static ImageItem getOfPath(String imagePath) {
		AlbumWorker bucket = getInstance();
		if (bucket.mCount > 0) {
			for (ImageItem item : bucket.mImageItemList) {
				if (item.getPath().equalsIgnoreCase(imagePath))
					return item;
			}
		}
		return null;
	}
	/**
	 * Makes a single-level PocketPhoto folder under the external storage root if needed and
	 * creates a uniquely named img_*.jpg file there. An IOException is printed and gives null.
	 */
	public static File createTempFile() {
		getInstance();
		File tmpFile = null;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File tmpDir = new File(path + "/PocketPhoto");

		try {
			if (tmpDir.exists() == false) {
				tmpDir.mkdir();
			}
			tmpFile = File.createTempFile("img_", ".jpg", tmpDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmpFile;
	}

	/**
	 * 画像を詳細表示する
	 * 
	 * @param activity
	 * @param index
	 */
	public static void showDetail(Activity activity, int index) {
		AlbumWorker bucket = getInstance();
		// Starts DetailViewActivity with the item's path and the index as the "imagePath" and
		// "index" extras.
		showDetail(activity, bucket.get(index).getPath(), index);
	}
	public static void showDetail(Activity activity, ImageItem item) {
		AlbumWorker bucket = getInstance();
		// The index comes from indexOf, so an item not in the list is sent with -1.
		showDetail(activity, item.getPath(), bucket.indexOf(item));
	}
	static void showDetail(Activity activity, String imagePath, int index) {
		Intent intent = new Intent(activity, DetailViewActivity.class);
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("index", index);
		activity.startActivity(intent);
	}

	/**
	 * Printを開く
	 * 
	 * @param activity
	 * @param index
	 */
	public static void showPrint(Activity activity, int index, String mac) {
		AlbumWorker bucket = getInstance();
		// The mac variants and the shaking variants call different ImageDBManager.showPrint
		// overloads; this one sends the item's id with its path.
		ImageDBManager.showPrint(activity, bucket.get(index).getId(), bucket.get(index).getPath(), mac);
	}
	/**
	 * Printを開く　-
	 * 
	 * @param activity
	 * @param index
	 */
	
	public static void showPrint(Activity activity, int index, boolean shaking) {
		
		AlbumWorker bucket = getInstance();
		// Passes the orientation and the shaking flag instead of a printer address.
		ImageDBManager.showPrint(activity, bucket.get(index).getPath(), bucket.get(index).getOrientation(), shaking);
	}
	public static void showPrint(Activity activity, ImageItem item, String mac) {
		ImageDBManager.showPrint(activity, item.getPath(), mac, item.getOrientation());
	}
			
	public static void showPrint(Activity activity, ImageItem item, boolean shaking) {		
		ImageDBManager.showPrint(activity, item.getPath(), item.getOrientation(), shaking);
	}

	/**
	 * SNSを開く
	 */

	public static void showSNS(Activity activity, int sns_id, int index) {
		AlbumWorker bucket = getInstance();
		// Resolves the item by position and forwards it together with that position.
		showSNS(activity, sns_id, bucket.get(index), index);
	}
	public static void showSNS(Activity activity, int sns_id, ImageItem item) {
		AlbumWorker bucket = getInstance();
		showSNS(activity, sns_id, item, bucket.indexOf(item));
	}
	public static void showSNS(Activity activity, int sns_id, String path, Bitmap image, String text) {
		// A bare path and bitmap have no list position, so -1 and no item are passed.
		ImageDBManager.showSNS(activity, sns_id, -1, path, image, text, null);
	}
	static void showSNS(Activity activity, int sns_id, ImageItem item, int index) {
		// Sends the micro thumbnail and the long display text together with the item itself.
		ImageDBManager.showSNS(activity, sns_id, index, item.getPath(), item.getImageMicro(), item.getDisplayLongText(), null, item);
	}

	/**
	 * view を開く
	 */

	public static void showMore(Activity activity, int index) {
		AlbumWorker bucket = getInstance();
		showMore(activity, bucket.get(index));
	}
	public static void showMore(Activity activity, ImageItem item) {
		// The second argument is passed as null; only the path and the long display text go along.
		ImageDBManager.showMore(activity, item.getPath(), null, item.getDisplayLongText());
	}

	
	public static boolean changeWall(Activity activity, int index) {
		AlbumWorker bucket = getInstance();
		return changeWall(activity, bucket.get(index));
	}

	/**
	 * On first use it measures a target size: it starts from the screen pixels, then raises width
	 * and height separately to the largest supported camera picture width and height. For example,
	 * a 1080x1920 screen with sizes 4000x3000 and 1920x1080 gives 4000x3000. Any Throwable is
	 * ignored, so if the camera cannot be opened the screen size stays cached.
	 */
	public static boolean changeWall(Activity activity, ImageItem item) {
		try {
			if (camera_size_cy == 0) {
				DisplayMetrics matrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(matrics);
				camera_size_cx = matrics.widthPixels;
				camera_size_cy = matrics.heightPixels;

				{
					Camera camera = Camera.open();
					List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();
					Camera.Size size;
					for (int lp = 0, c = list.size(); lp < c; lp++) {
						size = list.get(lp);
						if (camera_size_cx < size.width)
							camera_size_cx = size.width;
						if (camera_size_cy < size.height)
							camera_size_cy = size.height;
					}
					camera.release();
				}
			}
		} catch (Throwable e) {
		}

		Bitmap bitmap=null;
		try {
			// Without a measured size it falls back to getBitmap; a failure leaves the bitmap
			// null, and null is still passed on.
			if (camera_size_cy != 0)
				bitmap = item.getBitmap2( camera_size_cx, camera_size_cy, false);
			else
				bitmap = item.getBitmap();
		} catch (Throwable e) {
		}
		boolean bok = ImageDBManager.changeWall(activity, bitmap);
		// The bitmap is recycled right after the call, so ImageDBManager.changeWall must be done
		// with it by the time it returns.
		if( bitmap!=null )
			bitmap.recycle();
		return bok;
	}
	public static void showContacts(Activity activity, int index) {
		AlbumWorker bucket = getInstance();
		showContacts(activity, bucket.get(index));
	}
	public static void showContacts(Activity activity, ImageItem item) {
		// Only the micro thumbnail is handed to the contacts screen.
		ImageDBManager.showContacts(activity, item.getImageMicro());
	}
	public static void showQR(Activity activity, int index) {
		AlbumWorker bucket = getInstance();
		showQR(activity, bucket.get(index));
	}
	public static void showQR(Activity activity, ImageItem item) {
		ContentValues cv=new ContentValues();
		// Copies the stored row values for the item so the QR fields can be read.
		cv.putAll( ImageDBManager.ContentValues( item.getId() ) );

		Intent qr_intent = new Intent(activity, QRsettingActivity.class);
		String qrstr = null;
		String qrformat = null;


		if (cv.containsKey("qrinfo"))
			qrstr = cv.getAsString("qrinfo");

		if (cv.containsKey("qrformat"))
			qrformat = cv.getAsString("qrformat");

		// The decoded QR image goes to QRsettingActivity through static fields, so they are set
		// before the activity starts; mShareImage is cleared each time.
		if (cv.containsKey("qrbytes"))
		{
			byte[] mQRBuffer = cv.getAsByteArray("qrbytes");
			if (mQRBuffer == null)
				QRsettingActivity.mOrgQRImage = null;
			else
				QRsettingActivity.mOrgQRImage = BitmapFactory.decodeByteArray(mQRBuffer, 0, mQRBuffer.length);
		}
		else
			QRsettingActivity.mOrgQRImage = null;

		QRsettingActivity.mShareImage = null;

		qr_intent.putExtra("load_mode", "view");
		qr_intent.putExtra("img_id", Long.toString(item.getId()));
		qr_intent.putExtra("QRstream", qrstr);
		qr_intent.putExtra("QRformat", qrformat);
		activity.startActivity(qr_intent);
	}
	
	

	// Frameに遷移
		public static void moveFrameView(Activity activity, int iPostion) {
			// Stores the position in AppUtil.galleryIdx as well as in the "index" extra, and
			// passes the caller's class as "back". The calling activity is finished before the new
			// one is started.
			Intent intent4iframe = new Intent(activity, FrameViewActivity.class);
			AppUtil.galleryIdx = iPostion;
			intent4iframe.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent4iframe.putExtra("index", iPostion);
			intent4iframe.putExtra("back", activity.getClass());
			activity.finish();
			activity.startActivity(intent4iframe);
		}
		
		
		
	/**
	 * Requests a cancel that only the album-mode loop in loadBucket checks, at its next row;
	 * pruning a sub-selection is not interrupted.
	 */
	static public void closeLoadingCursor() {
		AlbumWorker bucket = getInstance();		
		bucket.closeCursor();
	}
	/**
	 * Leaves the list as it is; the album's contents return on the next load.
	 */
	static public void setSubSelectFalse() {
		getInstance().mIsSubSelect = false;
	}
	private void closeCursor() {
		m_bBreak=true;	
	}
	
	/**
	 * The first id stored for a path wins; later calls do not overwrite it.
	 */
	public static void setBacketId(String albumPath, String BucketId) {
		if (mBucketIdMap.containsKey(albumPath) == false) {
			mBucketIdMap.put(albumPath, BucketId);
		}
	}
	/**
	 * Resolves a folder path to its MediaStore bucket id. Null or empty paths and paths to
	 * existing non-directories give "0", and cached paths return the cached id. For an existing
	 * folder, it looks up the first .jpg or .png file, first by file Uri and then by an exact
	 * _data match. If neither finds it, or the folder does not exist, it inserts and then removes
	 * a placeholder row to read the id MediaStore assigns.
	 */
	public static String getBacketId(String albumPath) {
		if (albumPath == null)
			return "0";
		if (albumPath.length() == 0)
			return "0";

		String bucketId = null;		//バケットid
		if (mBucketIdMap.containsKey(albumPath) == true) {		//バケットidがマップされている場合
			bucketId = mBucketIdMap.get(albumPath);
		} else {
			File file = new File(albumPath);
			String[] proj = { "bucket_id", "_data" };
			if( file.exists() ) {
				if (file.isDirectory() == true) {		//ディレクトリーかどうかの確認
					String[] name = file.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (filename.endsWith(".jpg") || filename.endsWith(".png"))
								return true;
							return false;
						}
					});
					// The first listed file is enough, because every image in one folder shares
					// the bucket id.
					if (name.length > 0) {
						File tempfile = new File(albumPath + "/" + name[0]);
						Uri temp = Uri.fromFile(tempfile);
						if (temp != null) {
							Cursor thumbCursor = ImageDBManager.getResolver().query(temp,proj,null,null,null);
							if (thumbCursor != null) {
								if (thumbCursor.getCount() > 0) {
									thumbCursor.moveToFirst();
									bucketId = thumbCursor.getString(thumbCursor.getColumnIndex("bucket_id"));
									mBucketIdMap.put(albumPath, bucketId);									
								}
								thumbCursor.close();
								if( bucketId != null)
									return bucketId;

							}
						}
						{
							// The path is escaped with sqlEscapeString before it is used as a
							// string literal in the selection.
							Cursor thumbCursor = ImageDBManager.query(proj, "_data=" + DatabaseUtils.sqlEscapeString(albumPath + "/" + name[0]));
							if (thumbCursor != null) {
								if (thumbCursor.getCount() > 0) {
									thumbCursor.moveToFirst();
									bucketId = thumbCursor.getString(thumbCursor.getColumnIndex("bucket_id"));
									mBucketIdMap.put(albumPath, bucketId);
								}
								thumbCursor.close();
								if( bucketId !=null )
									return bucketId;
							}
						}
					}
				} else
					return "0";
			}
			
			// Reached for a missing folder, or for an existing folder whose images had no
			// MediaStore row.
			boolean is_mkdir = false;		//フォルダーの作成フラグ
			if (file.isDirectory() == false) {		//ディレクトリーかどうかの確認
				is_mkdir = true;
				file.mkdir();
			}
			// Only a MediaStore row is described for a file named .jpg inside the album; this
			// method writes no file content.
			File tempfile = new File(albumPath + "/" + ".jpg");
			String fileName = tempfile.getName();
			String filePath = tempfile.getAbsolutePath();
			ContentValues values = new ContentValues();
			values.put("_data", filePath); // ファイルパス
			values.put("title", fileName);		//タイトル
			values.put("_display_name", fileName);		//表示名
			values.put("bucket_display_name", file.getName());		//バケット表示名
			values.put("mime_type", "image/jpeg");
			values.put("isprivate", true );
			Uri temp = ImageDBManager.createTempUri(values);
			// A failed insert yields "0", and a folder made here is deleted again.
			if (temp == null) {
				if (is_mkdir == true) {
					file.delete();
				}
				bucketId = "0";
			} else {
				Cursor thumbCursor = ImageDBManager.getResolver().query(temp,proj,null,null,null);
				if (thumbCursor != null) {
					if (thumbCursor.getCount() > 0) {
						thumbCursor.moveToFirst();
						bucketId = thumbCursor.getString(thumbCursor.getColumnIndex("bucket_id"));
						mBucketIdMap.put(albumPath, bucketId);
					}
					thumbCursor.close();
				}
				// The placeholder row and any folder made here are removed, so only the cached id
				// remains. If the row has no bucket id, null is returned.
				ImageDBManager.removeTempUri(temp);
				if (is_mkdir)
					file.delete();
			}
		}
		return bucketId;
	}
	/**
	 * ImageItemが更新された場合にセットされる変化有りFlag
	 * @param modiefied
	 */
	public static void setModiefyImage(boolean modiefied) {
		isModiefied = modiefied;
	}
	
	/**
	 * Returns the flag last set by setModiefyImage.
	 */
	public static boolean isModiefyImage() {
		return isModiefied;
	}
}
