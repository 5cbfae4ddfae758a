/*
 * onCreate loads the album's photos, takes the start index from the "index" extra or else
 * AppUtil.galleryIdx, routes six buttons through one listener to onButton, and shows the photo.
 * Prev and next step mIndex with wrap-around and redraw; print, edit and more hand the current
 * photo to AlbumWorker, and the album button opens AlbumActivity. showImage writes the shown index
 * back to AppUtil.galleryIdx, so the next open without an "index" extra resumes there. onResume
 * offers the firmware update each time it runs while bUpdate, the update flag and the
 * "nolook_check" preference allow it.
 */
package com.lge.media.lgpocketphoto.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.AlbumActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AlbumWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageItem;

/**
 * The old photo view: one photo of the current album at a time ("index"), with the way to the
 * previous and next photo, print, edit (template editor), share and the album list. Printer
 * answers reach it through mHandler (device info, setting done, connection failed).
 */
public class FrameViewActivity extends Activity {
    private static final String LOG_TAG = "FrameViewActivity";

    /** The firmware update notice is still to be shown in this run. */
    public static boolean bUpdate = true;

    /**
     * Index into AlbumWorker's current photo list.
     */
    int mIndex = 0;

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes 0 and 2 show an alert built from msg.obj, which must be a byte array; 3
            // reports a failed printer connection, 4 a finished setting, and any other code is
            // ignored.
            switch (msg.what) {
                case 0:
                    AlertWorker.showAlertOK(FrameViewActivity.this, (byte[]) msg.obj, R.string.dialog_ok, null);
                    break;
                case 2:
                    AlertWorker.showAlertOK(FrameViewActivity.this, 0, (byte[]) msg.obj, R.string.dialog_ok, null);
                    break;
                case 3:
                    AlertWorker.showAlertToast(FrameViewActivity.this, R.string.print_device_connect_fail, null);
                    break;
                case 4:
                    AppUtil.showToast(FrameViewActivity.this, R.string.device_set_success, 0);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.initAppUtil(this);
        setContentView(R.layout.activity_frame_view);
        // The returned list is not used; only the call itself happens before the index is read.
        AlbumWorker.getImages();
        // Only a negative index is pulled up to 0 here.
        mIndex = Math.max(0, getIntent().getIntExtra("index", AppUtil.galleryIdx));
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(v.getId());
            }
        };
        // All six buttons share one listener, which dispatches on the view id.
        for (int id : new int[]{R.id.idPrev, R.id.idNext, R.id.idPrint, R.id.idEdit, R.id.idMore, R.id.idAlbum}) {
            findViewById(id).setOnClickListener(listener);
        }
        showImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bUpdate is not cleared here, so the notice can come back on every resume until other
        // code changes one of the three conditions.
        if (bUpdate && AppUtil.isFirmwareUpdate() && !AppUtil.getPreferences().getBoolean("nolook_check", false)) {
            AlertWorker.showDeviceUpdate(this, 0);
        }
    }

    void onButton(int id) {
        // Fetched before the branch; it is null for an empty album, and only print, edit and more
        // need it.
        ImageItem item = AlbumWorker.get(mIndex);
        if (id == R.id.idAlbum) {
            Intent intent = new Intent(this, AlbumActivity.class);
            // This class is passed so AlbumActivity can return here.
            intent.putExtra("back", FrameViewActivity.class);
            startActivity(intent);
        } else if (id == R.id.idPrev || id == R.id.idNext) {
            int count = AlbumWorker.getImageCount();
            // With no photos, prev and next do nothing.
            if (count > 0) {
                // Adding count - 1 steps back by one while keeping the sum non-negative: with 5
                // photos, prev from 0 gives (0 + 4) % 5 = 4, and next from 4 gives 5 % 5 = 0.
                mIndex = (mIndex + (id == R.id.idNext ? 1 : count - 1)) % count;
                showImage();
            }
        } else if (item == null) {
            Log.d(LOG_TAG, "empty album");
        } else if (id == R.id.idPrint) {
            AlbumWorker.showPrint(this, item, false);
        } else if (id == R.id.idEdit) {
            AlbumWorker.showDetail(this, item);
        } else if (id == R.id.idMore) {
            AlbumWorker.showMore(this, item);
        }
    }

    void showImage() {
        ImageItem item = AlbumWorker.get(mIndex);
        ImageView image = (ImageView) findViewById(R.id.idImage);
        TextView caption = (TextView) findViewById(R.id.idCaption);
        // Empty album: the image is cleared and the caption shows only the title.
        if (item == null) {
            image.setImageBitmap(null);
            caption.setText(AlbumWorker.getTitle());
            return;
        }
        // Remembered so that reopening this view without an index starts at this photo.
        AppUtil.galleryIdx = mIndex;
        item.recyclePhoneImage();
        image.setImageBitmap(item.getBitmap(AppUtil.getMaxImageSize(), AppUtil.getMaxImageSize(), false));
        // For example, the third of seven photos shows the title followed by "3/7".
        caption.setText(AlbumWorker.getTitle() + " " + (mIndex + 1) + "/" + AlbumWorker.getImageCount());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }
}
