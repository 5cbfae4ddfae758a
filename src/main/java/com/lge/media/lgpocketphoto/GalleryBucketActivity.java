/*
 * Shows the photos of one bucket in a grid, with bucket ID 0 standing for all photos, and returns
 * the tapped photo's ID together with the bucket ID to the activity that started it. Grid items
 * come from PocketPhotoDoc, first at creation and again in update whenever the base class signals
 * a loader update. Like GalleryActivity, each resume queues a load of all photo data that starts
 * only after external-storage permission is granted. The grid, empty view and adapter sit in
 * static fields shared by all instances and are set to null in onDestroy.
 */
package com.lge.media.lgpocketphoto;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.lge.media.lgpocketphoto.adapter.GalleryGridViewAdapter;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BucketItem;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.DataLoaderManager;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;

public class GalleryBucketActivity extends PocketPhotoBaseActivity {
    private static final String LOG_TAG = "GalleryBucketActivity";
    private long mSelectBucketID;
    private String mBucketName;
    /**
     * Static, so these views outlive a single instance until onDestroy sets them to null.
     */
    static View mEmptyView;
    static GridView mGridView;
    static GalleryGridViewAdapter mAdapter;

    @Override
    public void onFragmentLoad() {

    }

    @Override
    protected void onLoaderUpdate() {
        update();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_bucket_main);
        setSupportActionBar((ViewGroup) findViewById(R.id.toolBarLayer), new PocketPhotoToolBar.onToolBarMenuSelected() {
            @Override
            public void onSelect(int id) {
                if (id == R.id.id_home) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        setStatusBarColor(this, Utils.getColor(R.color.theme_light_color));
        updateAppPos(this);

        mSelectBucketID = getIntent().getLongExtra("request_bucket_id", 0);
        // The adapter must exist before initialize, which attaches it to the grid.
        mAdapter = new GalleryGridViewAdapter(this, R.layout.row_gallery_grid, PocketPhotoDoc.getInstance().getBucketPhotoItems(mSelectBucketID));
        mGridView = (GridView) findViewById(R.id.id_grid);
        mEmptyView = findViewById(R.id.id_empty_photo);
        initialize();
        // Must follow initialize, because initialize is what fills mBucketName; earlier it is
        // still null.
        setTitle(Utils.getStringFormat(R.string.desc_gallery_album_title, mBucketName));
    }

    @Override
    public void onBackPressed() {
        BluetoothOppService server = PocketPhotoManager.getInstance().getOppServerService();

        // Back is ignored while a Bluetooth OPP transfer is being received.
        if (server != null && server.isShareState(BluetoothOppService.SHARE_STATE_RECEIVING)) {
            return;
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onResume() {
        super.onResume();
        // Deferred like in GalleryActivity: the worker thread started in onResumeFragments
        // switches to the UI thread to start loading all photo data.
        mRunnableQueue.add(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoaderStart(GalleryBucketActivity.this, DataLoaderManager.LOADER_ALL_PHOTO_DATA, null);
                    }
                });
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (isEnabledExStoragePermission()) {
            for (Runnable r : mRunnableQueue) {
                new Thread(r).start();
            }
            mRunnableQueue.clear();
        } else {
            // Queued runnables stay until a later onResumeFragments finds permission granted.
            checkExStoragePermission();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        // Frees Glide's memory cache while the grid is not visible.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
        // Clears the static references so the finished activity's views are not held on to.
        mGridView = null;
        mEmptyView = null;
        mAdapter = null;
    }

    protected void initialize() {
        mBucketName = Utils.getString(R.string.all_photo);
        int bucketSize = PocketPhotoDoc.getInstance().getAllPhotoItems().size();
        // ID 0 keeps the all-photos name and total count; an unknown nonzero ID also falls back to
        // them, because a null bucket leaves both unchanged.
        if (mSelectBucketID != 0) {
            BucketItem bucketItem = PocketPhotoDoc.getInstance().getBucketItems(mSelectBucketID);
            if (bucketItem != null) {
                mBucketName = bucketItem.getName();
                bucketSize = bucketItem.getSize();
            }
        }

        // Title reads name plus count, for example a bucket named Camera holding 12 photos gives
        // "Camera (12)".
        setActivityTitle(mBucketName + " (" + bucketSize + ")");

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // The bucket ID returned is the one this screen was opened with, so
                // GalleryActivity can forward the pair as it is.
                PhotoItem photoItem = (PhotoItem) mAdapter.getItem(position);
                Long selectBucketID = mSelectBucketID;
                Long selectPhotoItemID = photoItem.getId();
                Intent intent = new Intent();
                intent.putExtra("result_bucket_id", selectBucketID);
                intent.putExtra("result_photoitem_id", selectPhotoItemID);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        setViewDisplay();
        // Finds where the currently selected photo sits in this bucket so the grid scrolls to it;
        // if it is absent, the grid stays at position 0.
        ArrayList<PhotoItem> list = PocketPhotoDoc.getInstance().getBucketPhotoItems(mSelectBucketID);
        long selectID = PocketPhotoDoc.getInstance().getSelectPhotoId();
        int selectPos = 0;
        for (int i = 0; i < list.size(); i++) {
            PhotoItem item = list.get(i);
            if (selectID == item.getId()) {
                selectPos = i;
                break;
            }
        }
        mGridView.setSelection(selectPos);
    }

    protected void update() {
        String bucketName;
        // The lookup runs even for ID 0, and a null result closes the screen as cancelled before
        // anything is redrawn.
        BucketItem bucketItem = PocketPhotoDoc.getInstance().getBucketItems(mSelectBucketID);
        Log.d(LOG_TAG, "Exception bucketItem: " + bucketItem);
        if (bucketItem == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        bucketName = Utils.getString(R.string.all_photo);
        int bucketSize = PocketPhotoDoc.getInstance().getAllPhotoItems().size();
        if (mSelectBucketID != 0) {
            bucketName = bucketItem.getName();
            bucketSize = bucketItem.getSize();
        }

        setActivityTitle(bucketName + " (" + bucketSize + ")");

        // Replaces the adapter's list with the reloaded bucket contents, then redraws the grid.
        mAdapter.setList(PocketPhotoDoc.getInstance().getBucketPhotoItems(mSelectBucketID));
        mAdapter.notifyDataSetChanged();
        setViewDisplay();
    }

    public void setViewDisplay() {
        // Emptiness is judged on the whole photo list rather than this bucket, so the placeholder
        // shows only when there are no photos at all.
        ArrayList<PhotoItem> items = PocketPhotoDoc.getInstance().getAllPhotoItems();
        if (items == null || (items != null && items.size() == 0)) {
            // INVISIBLE rather than GONE keeps both views' layout space while swapping which one
            // shows.
            mEmptyView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.INVISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }
}
