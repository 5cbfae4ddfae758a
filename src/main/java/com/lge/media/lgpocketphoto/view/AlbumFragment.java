/*
 * Shows the photo buckets from the PocketPhotoDoc singleton in a list and opens a bucket in
 * GalleryActivity when it is tapped. onCreateView builds the adapter and registers the fragment as
 * an observer of the document. BaseFragment.onViewCreated then calls initialize, which attaches
 * the adapter and click handler. Document notifications with argument 1 and requestResultUpdate
 * both re-read the bucket list, and setViewDisplay switches between the list and an empty
 * placeholder.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lge.media.lgpocketphoto.GalleryActivity;
import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.GalleryListViewAdapter;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BucketItem;
import com.lge.media.lgpocketphoto.model.PhotoItem;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 
 * AlbumFragment 
 * 앨범뷰
 *
 */
public class AlbumFragment extends BaseFragment {
	private static final String	LOG_TAG = "AlbumFragment";

	View mEmptyView;
	ListView mListView;
    GalleryListViewAdapter mAdapter;

    Bundle mUpdateData = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built here, before initialize, which needs it for setAdapter.
        mAdapter = new GalleryListViewAdapter(
        		(PocketPhotoBaseActivity)getActivity(),
                R.layout.row_album_list,
                PocketPhotoDoc.getInstance().getBucketList());
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        mListView = (ListView)view.findViewById(R.id.id_list);
        mEmptyView = view.findViewById(R.id.id_empty_photo);
        PocketPhotoDoc.getInstance().addObserver(this);
        return view;
    }

    @Override
    public void initialize() {
    	mListView.setAdapter(mAdapter);
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's current list, which update replaces, so a tap
				// always resolves against the latest bucket list.
				BucketItem itr = (BucketItem)mAdapter.getItem(position);
		        ((GalleryActivity)getActivity()).sendGalleryBucketActivity(itr.getId());
			}
		});
    	
        setViewDisplay();

    }

    @Override
    public void finalize() {
    	Log.d(LOG_TAG, "finalize");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration lasts from onCreateView to onDestroy, so notifications can also arrive
        // while the fragment has no view.
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }

    @Override
    public void update() {
        if(mAdapter != null)
        {
 
            mAdapter.setList(PocketPhotoDoc.getInstance().getBucketList());
            mAdapter.notifyDataSetChanged();
        }  
        setViewDisplay();
    }

    @Override
    public void saveResultData(Bundle data) {
        if(data != null){
            // A null bundle leaves any earlier saved data in place.
            mUpdateData = data;
        }
    }

    @Override
    public void requestResultUpdate(Bundle data) {
        Log.d(LOG_TAG, "requestResultUpdate");
        // The passed bundle is not read; saved data is dropped and the list is refreshed from the
        // document.
        mUpdateData = null;
        update();
    }

    // Observer - start
    @Override
    public void update(Observable o, Object data) {
        Log.d(LOG_TAG, "Observable update");
        Log.d(LOG_TAG, "arg: " + data + ", Observable o: "+ o.toString());
        // The argument must be an Integer; only the value 1 triggers a refresh, and other values
        // are ignored.
        if((Integer)data == 1)
        {
            update();
        }
    }
    // Observer - end

    public void setViewDisplay(){

        // Returns early when called before onCreateView has found the views.
        if(mEmptyView == null || mListView == null)
            return;

        // if user save imaged
        ArrayList<PhotoItem> photList  = PocketPhotoDoc.getInstance().getAllPhotoItems();
        // The empty state is judged by all photo items, not by buckets: a null or empty list shows
        // the placeholder and hides the list.
        if(photList == null || (photList != null && photList.size() == 0)){
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.INVISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.INVISIBLE);
        }
    }

}
