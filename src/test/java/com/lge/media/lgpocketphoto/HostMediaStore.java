package com.lge.media.lgpocketphoto;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The host's media provider (Robolectric has none): an SQLite table of images behind
 * content://media/external/images/media, filled from files like Android's media scanner does,
 * also when the app broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE.
 */
public class HostMediaStore extends ContentProvider {
    private SQLiteDatabase mDb;

    public static void install() {
        Robolectric.buildContentProvider(HostMediaStore.class).create("media");
        IntentFilter scanFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFilter.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File file = new File(intent.getData().getPath());
                // a file scanned again keeps its entry
                if (file.isFile() && context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + "=?",
                        new String[] {file.getAbsolutePath()}, null).getCount() == 0) {
                    addImage(file, System.currentTimeMillis());
                }
            }
        }, scanFilter);
    }

    /** Adds a photo file as the media scanner would; returns its id. */
    public static long addImage(File file, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getAbsolutePath());
        values.put(Media.DATE_TAKEN, dateTaken);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        return ContentUris.parseId(uri);
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, orientation INTEGER DEFAULT 0, description TEXT, _size INTEGER,"
                + " width INTEGER, height INTEGER, mime_type TEXT, latitude REAL, longitude REAL, isprivate INTEGER)");
        mDb.execSQL("CREATE INDEX path_index ON images (_data)"); // as Android's, so a range of paths comes in path order
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(Media.DATA));
        File dir = file.getParentFile();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        values.put(Media.DISPLAY_NAME, file.getName());
        values.put(Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        values.put(Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase().hashCode());
        values.put(Media.BUCKET_DISPLAY_NAME, dir.getName());
        values.put(Media.SIZE, file.length());
        values.put(Media.WIDTH, options.outWidth);
        values.put(Media.HEIGHT, options.outHeight);
        values.put(Media.MIME_TYPE, options.outMimeType);
        values.put(Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        if (!values.containsKey(Media.DATE_TAKEN)) {
            values.put(Media.DATE_TAKEN, file.lastModified());
        }
        long id = mDb.insert("images", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (isItem(uri)) {
            selection = "_id=" + ContentUris.parseId(uri);
            args = null;
        }
        return mDb.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (isItem(uri)) {
            selection = "_id=" + ContentUris.parseId(uri);
            args = null;
        }
        return mDb.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (isItem(uri)) {
            selection = "_id=" + ContentUris.parseId(uri);
            args = null;
        }
        return mDb.update("images", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {Media.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment().matches("\\d+");
    }
}
