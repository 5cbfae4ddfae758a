/*
 * Keeps the app's own data for each photo in a one-table SQLite database keyed by file path, next
 * to MediaStore's rows, and keeps the two in step when photos or album folders are renamed, moved,
 * copied or deleted. ContentValues(long) merges both records for a photo, and extUpdate and
 * baseUpdate write each side. Bitmaps are decoded with power-of-two sampling, then turned upright
 * and fitted or cropped. Folder work matches photos by an escaped LIKE path prefix. The show
 * methods build the intents that pass a photo to printing, SNS upload, sharing or a contact
 * picture. The only shared state is the lazily created database helper behind extDb.
 */
package com.lge.media.lgpocketphoto.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;

import com.lge.media.lgpocketphoto.print.PrintActivity;
import com.lge.media.lgpocketphoto.sns.SnsPhotoUpLoadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The old gallery's store: the phone's photos in MediaStore, the app's own data of each photo
 * (memo, date, weather, QR code, template settings, SNS post addresses) in a small database keyed
 * by the file path, bitmap decoding, album folder work, and the screens a photo is handed to.
 */
public class ImageDBManager {
    private static final String LOG_TAG = "ImageDBManager";
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String EXT_TABLE = "ext";
    /**
     * These names both build the table in onCreate and act as the whitelist in extUpdate and the
     * merge in ContentValues. onCreate runs only when the database file is first made, so an
     * existing image_ext.db keeps the columns it was created with.
     */
    private static final String[] EXT_COLUMNS = {"description", "date", "weather", "facebook", "cyworld",
            "metoday", "twitter", "qrinfo", "qrformat", "qrbytes", "edit", "original"};
    /**
     * Side in pixels of the square box that getBitmapMicoro crops thumbnails into.
     */
    private static final int MICRO_SIZE = 96;
    /**
     * Characters that isValidName refuses in an album folder name. Two non-ASCII characters sit
     * alongside the ASCII ones.
     */
    private static final String INVALID_NAME_CHARS = "/\\\"\uff3c\uffe6:*?<>|";

    /**
     * Created on the first extDb call and shared by every caller for the life of the process.
     */
    private static ExtHelper mExtHelper = null;

    private ImageDBManager() {
    }

    /** The app's own data of each photo, one row per file path. */
    private static class ExtHelper extends SQLiteOpenHelper {
        ExtHelper(Context context) {
            super(context, "image_ext.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds "CREATE TABLE ext (_data TEXT PRIMARY KEY, description TEXT, ..., qrbytes
            // BLOB, ...)". Because _data is the primary key, each path has at most one row, and
            // extUpdate's update-then-insert relies on that.
            StringBuilder sql = new StringBuilder("CREATE TABLE " + EXT_TABLE + " (_data TEXT PRIMARY KEY");
            for (String column : EXT_COLUMNS) {
                sql.append(", ").append(column).append(column.equals("qrbytes") ? " BLOB" : " TEXT");
            }
            db.execSQL(sql.append(")").toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Synchronized so two threads cannot each create a helper. getWritableDatabase creates the
     * file on first use, and that is when onCreate runs.
     */
    private static synchronized SQLiteDatabase extDb() {
        if (mExtHelper == null) {
            mExtHelper = new ExtHelper(AppUtil.getContext().getApplicationContext());
        }
        return mExtHelper.getWritableDatabase();
    }

    public static ContentResolver getResolver() {
        return AppUtil.getContext().getContentResolver();
    }

    // ---------------------------------------------------------------- records

    public static Cursor query(String[] projection, String selection) {
        // The selection is raw SQL with no arguments, so callers write values into it, as in
        // "_id=42".
        return getResolver().query(IMAGES, projection, selection, null, null);
    }

    /**
     * @return the MediaStore columns of the photo with the app's own data laid over them
     */
    public static ContentValues ContentValues(long imageId) {
        ContentValues values = new ContentValues();
        // With no matching MediaStore row, DATA stays null, the ext lookup is skipped, and an
        // empty ContentValues is returned.
        Cursor cursor = getResolver().query(IMAGES, null, MediaStore.Images.Media._ID + "=" + imageId, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                DatabaseUtils.cursorRowToContentValues(cursor, values);
            }
            cursor.close();
        }
        String path = values.getAsString(MediaStore.Images.Media.DATA);
        Cursor ext = path == null ? null : fetchRecordOf(path);
        if (ext != null) {
            for (String column : EXT_COLUMNS) {
                int index = ext.getColumnIndex(column);
                // A null ext column is skipped, so a MediaStore value under the same key, such as
                // description, is left in place rather than blanked.
                if (ext.isNull(index)) {
                    continue;
                }
                // Only qrbytes is declared BLOB, so it comes back as byte[]. Every other column is
                // read as a string.
                if (ext.getType(index) == Cursor.FIELD_TYPE_BLOB) {
                    values.put(column, ext.getBlob(index));
                } else {
                    values.put(column, ext.getString(index));
                }
            }
            ext.close();
        }
        return values;
    }

    /**
     * @return the app's row of the photo, on its first row, or null when the photo has none
     */
    public static Cursor fetchRecordOf(String path) {
        // The returned cursor belongs to the caller, who must close it. An empty result is closed
        // here.
        Cursor cursor = extDb().query(EXT_TABLE, null, "_data=?", new String[]{path}, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor;
        }
        cursor.close();
        return null;
    }

    public static void extUpdate(String path, ContentValues values) {
        // Keys outside EXT_COLUMNS, such as MediaStore columns, are dropped. That lets one bundle
        // be handed to both baseUpdate and extUpdate.
        ContentValues known = new ContentValues();
        for (String key : values.keySet()) {
            if (Arrays.asList(EXT_COLUMNS).contains(key)) {
                Object value = values.get(key);
                // Byte arrays stay blobs. Anything else is stored as its string, so a Float 0.5
                // becomes "0.5", while null stays SQL NULL.
                if (value instanceof byte[]) {
                    known.put(key, (byte[]) value);
                } else {
                    known.put(key, value == null ? null : String.valueOf(value));
                }
            }
        }
        // When no known key was passed, nothing is written, so no row holding only a path is
        // inserted.
        if (known.size() == 0) {
            return;
        }
        SQLiteDatabase db = extDb();
        // Works as an upsert. update returns the number of rows changed, and 0 means the path has
        // no row yet, so _data is added and a new row is inserted. A first memo on /sdcard/a.jpg
        // therefore inserts, and a second one updates.
        if (db.update(EXT_TABLE, known, "_data=?", new String[]{path}) == 0) {
            known.put("_data", path);
            db.insert(EXT_TABLE, null, known);
        }
        Log.d(LOG_TAG, "extUpdate " + path + " " + known.keySet());
    }

    public static void baseUpdate(String path, ContentValues values) {
        if (values.size() > 0) {
            // Matches by DATA path, so every MediaStore row carrying that path receives the
            // values.
            getResolver().update(IMAGES, values, MediaStore.Images.Media.DATA + "=?", new String[]{path});
        }
    }

    public static Uri createTempUri(ContentValues values) {
        // The new row's content Uri is returned. A RuntimeException from the provider is logged
        // and turns into null.
        try {
            return getResolver().insert(IMAGES, values);
        } catch (RuntimeException e) {
            Log.d(LOG_TAG, "createTempUri failed: " + e);
            return null;
        }
    }

    public static void removeTempUri(Uri uri) {
        getResolver().delete(uri, null, null);
    }

    /**
     * @return true when the file exists and holds a picture
     */
    public static boolean isFileValid(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the header without allocating pixels. A file that is not a
        // picture leaves outWidth or outHeight not above zero.
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    // ---------------------------------------------------------------- bitmaps

    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360, including 0 and -360, returns the same bitmap untouched.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may hand back its source unchanged. The source is recycled only when a new
        // bitmap was made, so callers must not use the bitmap they passed in afterwards.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Decodes the file scaled down by a power of two while both sides stay at least minW x minH. */
    private static Bitmap decode(String path, int minW, int minH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded stops here, before the full decode.
        if (options.outWidth <= 0) {
            return null;
        }
        int sample = 1;
        // With minW or minH at 0 the loop is skipped and the full size is decoded. For a 4000x3000
        // file with minimum 1000x750, the sample goes 1, 2, 4 and stops because 4000/8 = 500 is
        // under 1000, so the result is 1000x750.
        while (minW > 0 && minH > 0 && options.outWidth / (sample * 2) >= minW
                && options.outHeight / (sample * 2) >= minH) {
            sample *= 2;
        }
        // Fresh options make sure inJustDecodeBounds from the first pass is off.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            // A memory failure sets AppUtil.mBitmapError and returns null. A null caused by a
            // missing or unreadable file leaves that flag untouched.
            AppUtil.mBitmapError = AppUtil.OUT_OF_MEMORY;
            return null;
        }
    }

    /**
     * @return the picture at full size when width or height is 0
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        return decode(path, width, height);
    }

    /**
     * @return the picture turned upright and fitted into width x height; with crop it fills the box
     *         and the overflow is cut off evenly
     */
    public static Bitmap getBitmap(String path, int width, int height, boolean crop, int orientation) {
        // At 90 or 270 degrees the stored picture's width becomes the box's height, so the decode
        // minimums are swapped before rotating. A 96x200 box decodes with minimum 200x96.
        boolean turned = orientation % 180 != 0;
        Bitmap bitmap = getRotatedBitmap(decode(path, turned ? height : width, turned ? width : height), orientation);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scaleW = (float) width / bitmap.getWidth();
        float scaleH = (float) height / bitmap.getHeight();
        // Crop fills the box and fit stays inside it. For 1000x750 into 96x96, scaleW is 0.096 and
        // scaleH is 0.128. Crop uses 0.128, giving 128x96, then cuts from x = (128-96)/2 = 16,
        // giving 96x96. Fit uses 0.096, giving 96x72.
        float scale = crop ? Math.max(scaleW, scaleH) : Math.min(scaleW, scaleH);
        // Math.max(1, ...) keeps a very thin picture from rounding to a zero-sized bitmap.
        int outW = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int outH = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, outW, outH, true);
        if (crop && (outW > width || outH > height)) {
            scaled = Bitmap.createBitmap(scaled, (outW - Math.min(outW, width)) / 2,
                    (outH - Math.min(outH, height)) / 2, Math.min(outW, width), Math.min(outH, height));
        }
        // createScaledBitmap returns its source when the size does not change. The decoded bitmap
        // is recycled only when it was replaced.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * @return the picture turned upright, as small as it gets while its shorter side keeps minSize
     */
    public static Bitmap getScaledBitmap(String path, int minSize, int orientation) {
        // Sampling alone decides the size, so the result keeps both sides at or above minSize but
        // is not scaled to it exactly.
        return getRotatedBitmap(decode(path, minSize, minSize), orientation);
    }

    /** The album grid's thumbnail of a photo. */
    public static Bitmap getBitmapMicoro(long imageId, int orientation) {
        Cursor cursor = query(new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media._ID + "=" + imageId);
        String path = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path == null ? null : getBitmap(path, MICRO_SIZE, MICRO_SIZE, true, orientation);
    }

    /** The newest photo of an album folder as its picture, or null for an empty album. */
    public static Bitmap getAlbumImage(String albumPath) {
        // Sorting by DATE_TAKEN descending puts the newest photo on the first row. The "/%"
        // pattern also matches photos in subfolders of the album.
        Cursor cursor = getResolver().query(IMAGES, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION},
                MediaStore.Images.Media.DATA + " LIKE ? ESCAPE '\\'", new String[]{likePrefix(albumPath)},
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        Bitmap bitmap = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bitmap = getBitmapMicoro(cursor.getLong(0), cursor.getInt(1));
            }
            cursor.close();
        }
        return bitmap;
    }

    /**
     * Writes the picture as a JPEG to the app's temp folder (the file a print or upload sends).
     */
    public static File getTempFile(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // If mkdirs fails, the FileOutputStream below throws an IOException, which is caught and
        // returns null. The millisecond timestamp keeps names apart between calls.
        File dir = new File(Environment.getExternalStorageDirectory(), "PocketPhoto/.temp");
        dir.mkdirs();
        File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            Log.d(LOG_TAG, "getTempFile failed: " + e);
            return null;
        }
        return file;
    }

    public static boolean changeWall(Activity activity, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            // setBitmap can throw IOException. It and runtime failures are both logged and
            // reported as false.
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            return true;
        } catch (IOException | RuntimeException e) {
            Log.d(LOG_TAG, "changeWall failed: " + e);
            return false;
        }
    }

    // ---------------------------------------------------------------- folders and files

    /**
     * @return 1 created, -1 the album exists, -2 the name is not valid, 0 storage failure
     */
    public static int insertFolder(String path) {
        File folder = new File(path);
        // Only the last path component is checked. Parent folders are not validated.
        if (!isValidName(folder.getName())) {
            return -2;
        }
        if (folder.exists()) {
            return -1;
        }
        // mkdirs also creates missing parent folders, and a false return is reported as 0.
        return folder.mkdirs() ? 1 : 0;
    }

    /**
     * Renames an album folder and moves its photos' records along.
     * @return 1 renamed, -1 the new name exists, -2 the name is not valid, 0 storage failure
     */
    public static int changeFolder(String oldPath, String newPath) {
        File newFolder = new File(newPath);
        if (!isValidName(newFolder.getName())) {
            return -2;
        }
        if (newFolder.exists()) {
            return -1;
        }
        // When the rename fails, no MediaStore or ext record is touched.
        if (!new File(oldPath).renameTo(newFolder)) {
            return 0;
        }
        // The query runs on the old prefix because MediaStore rows still hold the old paths until
        // the loop below rewrites them.
        Cursor cursor = getResolver().query(IMAGES, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATA + " LIKE ? ESCAPE '\\'", new String[]{likePrefix(oldPath)}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Swaps the folder prefix, so /sdcard/A/x.jpg becomes /sdcard/B/x.jpg when
                // renaming /sdcard/A to /sdcard/B.
                String newFile = newPath + cursor.getString(1).substring(oldPath.length());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, newFile);
                values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, newFolder.getName());
                getResolver().update(ContentUris.withAppendedId(IMAGES, cursor.getLong(0)), values, null, null);
                ContentValues ext = new ContentValues();
                ext.put("_data", newFile);
                // Matched by the old path. A photo without an ext row changes nothing here.
                extDb().update(EXT_TABLE, ext, "_data=?", new String[]{cursor.getString(1)});
            }
            cursor.close();
        }
        return 1;
    }

    public static void deleteFolder(String path) {
        // Records are removed first. Then only the folder's direct entries are deleted, and
        // File.delete fails on a non-empty subfolder. The folder itself goes away only if it ends
        // up empty.
        getResolver().delete(IMAGES, MediaStore.Images.Media.DATA + " LIKE ? ESCAPE '\\'", new String[]{likePrefix(path)});
        extDb().delete(EXT_TABLE, "_data LIKE ? ESCAPE '\\'", new String[]{likePrefix(path)});
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        new File(path).delete();
        Log.d(LOG_TAG, "deleteFolder " + path);
    }

    /** A LIKE pattern matching everything inside the folder, with its wildcard characters taken literally. */
    private static String likePrefix(String path) {
        // Backslashes are doubled first so the escapes added after them are not doubled too. For
        // example, "/sdcard/my_album" becomes "/sdcard/my\_album/%".
        return path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "/%";
    }

    private static boolean isValidName(String name) {
        // Any listed character rejects the name, so "a:b" fails and "a b" passes.
        for (char c : name.toCharArray()) {
            if (INVALID_NAME_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        // Blank or whitespace-only names are refused after the character check.
        return name.trim().length() > 0;
    }

    private static void progress(ProgressBar bar, Handler handler, int current, int total) {
        if (bar != null) {
            bar.setMax(100);
            // Shows a percentage: 3 of 12 gives 25. A total of 0 shows 100 rather than dividing by
            // zero.
            bar.setProgress(total == 0 ? 100 : current * 100 / total);
        }
        if (handler != null) {
            // The message has what 0, arg1 the count done and arg2 the total.
            handler.obtainMessage(0, current, total).sendToTarget();
        }
    }

    /** Drops the photos at the given list positions from the album being shown. */
    private static void removeItems(AlbumWorker bucket, int[] pos) {
        if (bucket == null || pos == null) {
            return;
        }
        // Sorting a clone leaves the caller's array in its order. Removing from the highest
        // position down keeps earlier removals from shifting later ones: {3, 1} removes 3, then 1.
        // Positions past the end are skipped.
        int[] sorted = pos.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] < bucket.mImageItemList.size()) {
                bucket.mImageItemList.remove(sorted[i]);
            }
        }
        bucket.mCount = bucket.mImageItemList.size();
        AlbumWorker.setModiefyImage(true);
    }

    public static void deleteFiles(String[] paths, Long[] ids, ProgressBar bar, Handler handler, AlbumWorker bucket, int[] pos) {
        // paths and ids are parallel arrays, and ids[i] must be the MediaStore row of paths[i].
        // Each progress call reports the items done before this one.
        for (int i = 0; i < paths.length; i++) {
            progress(bar, handler, i, paths.length);
            // The delete result is not checked. Both records are removed either way.
            new File(paths[i]).delete();
            getResolver().delete(ContentUris.withAppendedId(IMAGES, ids[i]), null, null);
            extDb().delete(EXT_TABLE, "_data=?", new String[]{paths[i]});
        }
        progress(bar, handler, paths.length, paths.length);
        // pos is applied as given, whatever happened to each file.
        removeItems(bucket, pos);
    }

    public static void moveFiles(String[] paths, String folder, ProgressBar bar, Handler handler, AlbumWorker bucket, int[] pos) {
        new File(folder).mkdirs();
        for (int i = 0; i < paths.length; i++) {
            progress(bar, handler, i, paths.length);
            File target = new File(folder, new File(paths[i]).getName());
            // A failed rename skips this photo, so its records keep the old path.
            if (!new File(paths[i]).renameTo(target)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
            values.put(MediaStore.Images.Media.BUCKET_ID, AlbumWorker.getBacketId(folder));
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, new File(folder).getName());
            getResolver().update(IMAGES, values, MediaStore.Images.Media.DATA + "=?", new String[]{paths[i]});
            ContentValues ext = new ContentValues();
            ext.put("_data", target.getAbsolutePath());
            extDb().update(EXT_TABLE, ext, "_data=?", new String[]{paths[i]});
        }
        progress(bar, handler, paths.length, paths.length);
        // The list positions in pos are dropped afterwards, whichever moves succeeded.
        removeItems(bucket, pos);
    }

    public static void copyFiles(String[] paths, String folder, ProgressBar bar, Handler handler) {
        new File(folder).mkdirs();
        for (int i = 0; i < paths.length; i++) {
            progress(bar, handler, i, paths.length);
            File target = new File(folder, new File(paths[i]).getName());
            try {
                InputStream in = new FileInputStream(paths[i]);
                // An existing file of the same name in the target folder is overwritten.
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                Log.d(LOG_TAG, "copy failed: " + e);
                continue;
            }
            // The copy gets a new MediaStore row marked image/jpeg, whatever the source type. Its
            // ext row is not copied, so the copy has no memo, weather or QR data.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, target.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.SIZE, target.length());
            createTempUri(values);
        }
        progress(bar, handler, paths.length, paths.length);
    }

    // ---------------------------------------------------------------- screens a photo goes to

    private static void startPrint(Activity activity, String path, Uri uri, String mac, int orientation,
            boolean shaking, boolean edit) {
        Intent intent = new Intent(activity, PrintActivity.class);
        intent.putExtra("image_data", path);
        // Without a content Uri, a file Uri of the path is sent instead.
        intent.putExtra("img_uri", uri != null ? uri : Uri.fromFile(new File(path)));
        intent.putExtra("mac", mac);
        intent.putExtra("orientations", orientation);
        intent.putExtra("shaking", shaking);
        intent.putExtra("edit_print", edit);
        Log.d(LOG_TAG, "print " + path + " mac " + mac);
        activity.startActivity(intent);
    }

    /** An edited (already upright) picture. */
    public static void showPrint(Activity activity, String path, boolean edit, boolean shaking) {
        startPrint(activity, path, null, null, 0, shaking, edit);
    }

    /** An edited picture to the printer whose address an NFC tag gave. */
    public static void showPrint(Activity activity, String path, String mac, boolean edit) {
        startPrint(activity, path, null, mac, 0, false, edit);
    }

    public static void showPrint(Activity activity, Long imageId, String path, String mac) {
        // Sends the photo's MediaStore content Uri with orientation 0 and edit off.
        startPrint(activity, path, ContentUris.withAppendedId(IMAGES, imageId), mac, 0, false, false);
    }

    public static void showPrint(Activity activity, String path, int orientation, boolean shaking) {
        startPrint(activity, path, null, null, orientation, shaking, false);
    }

    public static void showPrint(Activity activity, String path, String mac, int orientation) {
        startPrint(activity, path, null, mac, orientation, false, false);
    }

    public static void showSNS(Activity activity, int snsId, int index, String path, Bitmap image, String text,
            SnsPhotoUpLoadActivity.OnUpLoadListener listener) {
        // The listener travels through a static field rather than the intent, and it stays set
        // after the upload screen ends.
        SnsPhotoUpLoadActivity.mListener = listener;
        Intent intent = new Intent(activity, SnsPhotoUpLoadActivity.class);
        intent.putExtra("sns_id", snsId);
        intent.putExtra("index", index);
        intent.putExtra("path", path);
        intent.putExtra("img_data", image);
        intent.putExtra("img_msg", text);
        activity.startActivity(intent);
    }

    /** The album's photo: the upload screen finds the item itself through the index. */
    public static void showSNS(Activity activity, int snsId, int index, String path, Bitmap image, String text,
            SnsPhotoUpLoadActivity.OnUpLoadListener listener, ImageItem item) {
        // The item argument is not used. The call is the same as the overload without it.
        showSNS(activity, snsId, index, path, image, text, listener);
    }

    /** Shares the photo with its text to another app. */
    public static void showMore(Activity activity, String path, Object unused, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // Shares a file Uri of the path. The third parameter is ignored.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /** Lets the user pick a contact whose picture the photo becomes. */
    public static void showContacts(Activity activity, Bitmap image) {
        // ACTION_ATTACH_DATA takes a Uri, so the bitmap is first written to a temp file. If that
        // write fails, nothing is started.
        File file = getTempFile(image);
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
        intent.putExtra("mimeType", "image/jpeg");
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
