/*
 * onCreate reads the selection mode and the previous album path from the intent, copies
 * AlbumWorker's current photos into mItems, and fills a grid with their small images. A tap either
 * returns the photo to the collage caller as a result or opens the photo view at that photo's
 * index in AlbumWorker. The back key puts the previous album path back into AlbumWorker before
 * leaving, and onDestroy hands the whole view tree to RecycleUtils.
 */
package com.lge.media.lgpocketphoto.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.AlbumActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AlbumWorker;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageItem;

import java.util.ArrayList;

/**
 * The photos of the album picked in AlbumActivity, newest first. A tap opens the photo in
 * FrameViewActivity, or, when the collage editor asked for a photo ("selType" collage), returns
 * its "path" and "orientation". Leaving without a pick goes back to the album shown before ("orgPath").
 */
public class CalendarViewActivity extends Activity {
    private static final String LOG_TAG = "CalendarViewActivity";

    /**
     * Single selection applies when the caller sends no "selType".
     */
    int mSelType = AlbumActivity.VIEW_TYPE_ONE_SEL;
    String mOrgPath = null;
    ArrayList<ImageItem> mItems = new ArrayList<ImageItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.initAppUtil(this);
        setContentView(R.layout.activity_calendar_view);
        mSelType = getIntent().getIntExtra("selType", AlbumActivity.VIEW_TYPE_ONE_SEL);
        mOrgPath = getIntent().getStringExtra("orgPath");
        // A copy made once; later changes to the album do not reach this grid.
        mItems.addAll(AlbumWorker.getImages());
        ((TextView) findViewById(R.id.idCaption)).setText(AlbumWorker.getTitle());
        Log.d(LOG_TAG, AlbumWorker.getPath() + ": " + mItems.size() + " photos, selType " + mSelType);

        GridView grid = (GridView) findViewById(R.id.idGrid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, which is all the grid needs.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused only when it is an ImageView; otherwise a new one is
                // made.
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(CalendarViewActivity.this);
                view.setImageBitmap(mItems.get(position).getImageMicro());
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = mItems.get(position);
                // In collage mode a tap ends this screen and hands the photo back instead of
                // opening it.
                if (mSelType == AlbumActivity.VIEW_TYPE_COLLAGE_MULTI_SEL) {
                    Intent data = new Intent();
                    data.putExtra("path", item.getPath());
                    data.putExtra("orientation", item.getOrientation());
                    // The caller reads "path" and "orientation" from the result intent.
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    // mItems is a copy, so the photo's index is looked up again in AlbumWorker's
                    // list for the photo view.
                    AlbumWorker.moveFrameView(CalendarViewActivity.this, AlbumWorker.indexOf(item));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without "orgPath" the back key behaves as usual and AlbumWorker keeps this album.
        if (keyCode == KeyEvent.KEYCODE_BACK && mOrgPath != null) {
            AlbumWorker.setAlbumPath(mOrgPath);
            // Set before the default back handling finishes the activity, so the caller receives a
            // cancel.
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the activity is torn down and passes the decor view, so the whole window's
        // views are covered.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
    }
}
