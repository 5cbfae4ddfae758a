/*
 * Shows every photo from the PocketPhotoDoc singleton in a grid; tapping one returns its id to
 * GalleryActivity through sendResultAndFinish. onCreateView builds the adapter, finds the views,
 * calls initialize and registers as an observer, and BaseFragment.onViewCreated then calls
 * initialize once more. Document notifications with argument 1 and requestResultUpdate reload the
 * photo list. setViewDisplay then chooses between the grid and the empty placeholder.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lge.media.lgpocketphoto.GalleryActivity;
import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.GalleryGridViewAdapter;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.PhotoItem;

import java.util.ArrayList;
import java.util.Observable;

public class AllPhotoFragment extends BaseFragment {
    private static final String LOG_TAG = "AllPhotoFragment";
    GalleryGridViewAdapter mAdapter;

    GridView mGridView;
    View mEmptyView;

    Bundle mUpdateData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.d(LOG_TAG, "onCreateView");
        mAdapter = new GalleryGridViewAdapter(
                (PocketPhotoBaseActivity) getActivity(),
                R.layout.row_gallery_grid,
                PocketPhotoDoc.getInstance().getAllPhotoItems());

        View view = inflater.inflate(R.layout.fragment_photo_grid_view, container, false);
        mGridView = (GridView)view.findViewById(R.id.id_grid);
        mEmptyView = view.findViewById(R.id.id_empty_photo);
        // initialize runs here and again from BaseFragment.onViewCreated, so it must stay harmless
        // to repeat: each call reattaches the adapter and listener and scrolls again.
        initialize();
        PocketPhotoDoc.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }

    @Override
    public void initialize() {
        Log.d(LOG_TAG, "initialize");
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PhotoItem item = (PhotoItem) mAdapter.getItem(position);
                // This view is not tied to a bucket, so a bucket id of 0 is sent along with the
                // chosen photo id.
                Long bucketId = 0L;
                Long photoId = item.getId();
                ((GalleryActivity) getActivity()).sendResultAndFinish(bucketId, photoId);
            }
        });
        setViewDisplay();

        // scroll to the selected photo
        ArrayList<PhotoItem> photos = PocketPhotoDoc.getInstance().getAllPhotoItems();
        long id = PocketPhotoDoc.getInstance().getSelectPhotoId();
        int position = 0;
        for(int index = 0; index < photos.size(); index++){
            if(id == photos.get(index).getId()){
                position = index;
                break;
            }
        }
        mGridView.setSelection(position);
    }

    @Override
    public void finalize() {
        Log.d(LOG_TAG, "finalize");
    }

    @Override
    public void update() {
        // setList replaces the data and notifyDataSetChanged redraws it; the visibility check
        // follows so that an emptied list shows the placeholder.
        if(mAdapter != null) {
            mAdapter.setList(PocketPhotoDoc.getInstance().getAllPhotoItems());
            mAdapter.notifyDataSetChanged();
        }
        setViewDisplay();

    }

    @Override
    public void saveResultData(Bundle data) {
        if(data != null){
            mUpdateData = data;
        }
    }

    @Override
    public void requestResultUpdate(Bundle data) {
        Log.d(LOG_TAG, "requestResultUpdate");
        // The passed bundle is ignored; saved data is dropped and the grid is reloaded from the
        // document.
        mUpdateData = null;
        update();
    }

    // Observer - start
    @Override
    public void update(Observable o, Object data) {
        Log.d(LOG_TAG, "Observable update");
        Log.d(LOG_TAG, "arg: " + data + ", Observable o: "+ o.toString());
        // The argument must be an Integer; only the value 1 reloads the grid.
        if((Integer)data == 1)
        {
            update();
        }
    }
    // Observer - end

    public void setViewDisplay(){
        if(mEmptyView == null || mGridView == null)
            return;

        // if user save imaged
        ArrayList<PhotoItem> photList  = PocketPhotoDoc.getInstance().getAllPhotoItems();
        // A null or empty photo list hides the grid and shows the placeholder; otherwise the
        // reverse.
        if(photList == null || (photList != null && photList.size() == 0)){
            mEmptyView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.INVISIBLE);
        } else {
            mGridView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }
}
