/*
 * Hosts a two-tab photo picker (all photos and albums) whose ViewPager pages come from
 * GalleryTabAdapter, and hands the chosen bucket and photo IDs back to its caller. Each resume
 * queues a load of all photo data, which onResumeFragments starts only once external-storage
 * permission is granted; the loader update hook then refreshes every tab fragment. Opening an
 * album launches GalleryBucketActivity for a result, and an OK result from it is passed on through
 * sendResultAndFinish. The collage index received at launch goes back with the result whenever it
 * differs from the default.
 */
package com.lge.media.lgpocketphoto;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.lge.media.lgpocketphoto.adapter.GalleryTabAdapter;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.oppserver.BluetoothOppService;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.DataLoaderManager;
import com.lge.media.lgpocketphoto.utill.PocketPhotoToolBar;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.lge.media.lgpocketphoto.view.BaseFragment;

public class GalleryActivity extends PocketPhotoBaseActivity {
    private static final String LOG_TAG = "GalleryActivity";
    GalleryTabAdapter mGalleryTabAdapter;
    /**
     * Collage slot being edited, or Define.DEFAULT_COLLAGE_INDEX when the picker was not opened
     * for a collage edit.
     */
    int mEditCollageIndex;
    ViewPager mViewPager;
    TabLayout mTabLayout;

    @Override
    public void onFragmentLoad() {

    }

    @Override
    protected void onLoaderUpdate() {
        Log.d(LOG_TAG, "onLoaderUpdate");
        // Pushes the freshly loaded data into each tab fragment that currently exists.
        update();
    }

    public GalleryActivity() {
        mEditCollageIndex = Define.DEFAULT_COLLAGE_INDEX;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_main);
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
        // Falls back to the same default the constructor set, so a launch without this extra adds
        // no collage index to the result.
        mEditCollageIndex = getIntent().getIntExtra("edit_collage_index", Define.DEFAULT_COLLAGE_INDEX);
        updateAppPos(this);
        mTabLayout = (TabLayout) findViewById(R.id.id_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.id_pager);
        initialize();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the album screen finishes this activity; a cancelled album pick
        // leaves the user on the tabs.
        updateAppPos(this);
        if (requestCode == Define.REQUEST_CODE_GALLERY_BUCKET && resultCode == RESULT_OK) {
            sendResultAndFinish(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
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

        // Loading is deferred rather than started here, because storage permission is checked
        // later, in onResumeFragments.
        mRunnableQueue.add(new Runnable() {
            @Override
            public void run() {
                // The queued runnable runs on a worker thread, so it switches back to the UI
                // thread before starting the loader.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoaderStart(GalleryActivity.this, DataLoaderManager.LOADER_ALL_PHOTO_DATA, null);
                    }
                });
            }
        });
        setTitle(R.string.desc_gallery_title);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(LOG_TAG, "onRestart");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Without permission the queue is kept and a permission request is made; the queued
        // runnables stay and run on a later onResumeFragments once permission is granted.
        if (isEnabledExStoragePermission()) {
            for (Runnable r : mRunnableQueue) {
                new Thread(r).start();
            }
            // Clearing after launching keeps each queued load from running twice.
            mRunnableQueue.clear();
        } else {
            checkExStoragePermission();
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        // Drops Glide's in-memory image cache while the gallery is not visible.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    protected void initialize() {
        mTabLayout.addTab(mTabLayout.newTab()
                .setText(getString(R.string.gallery_all))
                .setContentDescription(Utils.getStringFormat(R.string.desc_gallery_tab, getString(R.string.gallery_all), String.valueOf(1))));
        mTabLayout.addTab(mTabLayout.newTab()
                .setText(getString(R.string.album))
                .setContentDescription(Utils.getStringFormat(R.string.desc_gallery_tab, getString(R.string.album), String.valueOf(2))));

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabTextColors(Color.parseColor("#CC000000"), Color.parseColor("#FFF02974"));
        // The adapter's page count comes from the tab count, so with the two tabs above it creates
        // two pages.
        mGalleryTabAdapter = new GalleryTabAdapter(getSupportFragmentManager(), mTabLayout.getTabCount());

        mViewPager.setAdapter(mGalleryTabAdapter);
        // Swiping pages moves the tab indicator, and the tab listener below moves the pager, which
        // keeps both in step in either direction.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    protected void update() {
        GalleryTabAdapter adapter = (GalleryTabAdapter) mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int pos = 0; pos < count; pos++) {
            // A fragment the pager has not created yet comes back null and is skipped.
            BaseFragment fragment = (BaseFragment) adapter.findFragmentByPosition(mViewPager, pos);
            if (fragment != null) {
                fragment.update();
            }
        }
    }

    public void sendResultAndFinish(Intent data) {
        // IDs missing from the returned intent default to 0.
        long bucketID = data.getLongExtra("result_bucket_id", 0);
        long id = data.getLongExtra("result_photoitem_id", 0);
        sendResultAndFinish(bucketID, id);
    }

    public void sendResultAndFinish(long bucketID, long id) {
        Intent intent = new Intent();
        intent.putExtra("result_bucket_id", bucketID);
        intent.putExtra("result_photoitem_id", id);
        // The collage index is added only when editing a collage, so callers can tell the two
        // cases apart by whether the extra is present.
        if (mEditCollageIndex != Define.DEFAULT_COLLAGE_INDEX) {
            intent.putExtra("result_collage_index", mEditCollageIndex);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public void sendGalleryBucketActivity(long bucketID) {
        Intent intent = new Intent(this, GalleryBucketActivity.class);
        intent.putExtra("request_bucket_id", bucketID);
        // The album screen answers through onActivityResult with REQUEST_CODE_GALLERY_BUCKET.
        startActivityForResult(intent, Define.REQUEST_CODE_GALLERY_BUCKET);
    }
}
