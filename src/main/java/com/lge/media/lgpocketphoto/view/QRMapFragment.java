/*
 * Shows a Google map inside QRCodeActivity where the user can search for a typed place and request
 * their own position, with a separate marker for each. onCreateView inflates the layout and looks
 * up the embedded MapFragment through the activity's fragment manager. initialize must run after
 * that, because it wires both buttons and asks for the map asynchronously. A search goes through
 * Utils.asyncFindLatLng into showPictureLocation and then showDisplayLatLng, and getLatLng exposes
 * the searched point. Start, resume, pause and stop are forwarded to the embedded map fragment,
 * and finalize turns location off and removes that map fragment.
 */
package com.lge.media.lgpocketphoto.view;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.QRCodeActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.utill.IAsyncDataListener;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.Observable;

public class QRMapFragment extends BaseFragment implements OnMapReadyCallback {
    private static final String LOG_TAG = "QRMapFragment";

    /**
     * Holds the host activity, which the click handler and finalize cast to QRCodeActivity, so the
     * fragment only works inside that activity.
     */
    Context mContext;
    FragmentManager mFragmentManager;
    EditText mInputView;
    Button mSearchBtn;
    Button mMyLocBtn;
    /**
     * Stays null until onMapReady, and showDisplayLatLng draws nothing while it is null.
     */
    GoogleMap mMap;
    MapFragment mMapFragment;
    /**
     * Last searched location, returned by getLatLng; onMapReady redraws it, so a point set before
     * the map arrived still appears.
     */
    LatLng mLatLng;
    /**
     * The user's own position, set only through showCurrentMyLocation and drawn alongside the
     * searched point.
     */
    LatLng mMyLatLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG,"onCreateView");
        mContext = getActivity();
        // The map fragment is found in the activity's manager, not a child manager, and finalize
        // removes it through this same manager.
        mFragmentManager = ((QRCodeActivity)getActivity()).getFragmentManager();
        View rootView = inflater.inflate(R.layout.fragment_map_qr_view, container, false);
        mInputView = (EditText) rootView.findViewById(R.id.id_input);
        mSearchBtn = (Button) rootView.findViewById(R.id.id_search);
        mMyLocBtn = (Button) rootView.findViewById(R.id.id_my_loc);
        // initialize and the lifecycle callbacks dereference this, so the layout must register a
        // MapFragment under this id in that manager.
        mMapFragment = ((MapFragment) mFragmentManager.findFragmentById(R.id.id_map));

        return rootView;
    }

    @Override
    public void initialize(){
        Log.d(LOG_TAG,"initialize");
        if (mLatLng != null) {
            Log.d(LOG_TAG, "LatLng lat" + mLatLng.latitude +  ", lon: " + mLatLng.longitude);
        }
        // One listener serves both buttons and picks the action from the clicked view's id.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.id_search:
                        Editable editable = mInputView.getText();
                        // A null or empty input starts no search and leaves the map as it is.
                        if (editable != null && editable.length() > 0) {
                            String value = editable.toString();
                            searchLocation(value);
                        }
                        break;
                    case R.id.id_my_loc:
                        ((QRCodeActivity)mContext).locationEnabled(true);
                        break;
                }
            }
        };
        // The map arrives later through onMapReady, so nothing can be drawn until that callback
        // stores it.
        mMapFragment.getMapAsync(this);

        mSearchBtn.setOnClickListener(buttonClickListener);
        mMyLocBtn.setOnClickListener(buttonClickListener);
        ((QRCodeActivity)mContext).hideSoftInput(mInputView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The embedded map fragment is driven by hand, and each lifecycle step is passed on after
        // the fragment's own.
        mMapFragment.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapFragment.onResume();
        ((PocketPhotoBaseActivity)getActivity()).setTitle(R.string.desc_edit_qr_map_title);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapFragment.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMapFragment.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finalize(){
        Log.d(LOG_TAG,"finalize");
        // Turns location off, hides the keyboard and removes the map fragment; any exception is
        // caught and ignored, so a later step is skipped if an earlier one throws.
        try {
            ((QRCodeActivity)mContext).locationEnabled(false);
            ((QRCodeActivity)mContext).hideSoftInput(mInputView);
            MapFragment fragment = (MapFragment) mFragmentManager.findFragmentById(R.id.id_map);
            if (fragment != null) {
                // FragmentTransaction.commit is asynchronous, so the removal takes effect on a
                // later pass of the main thread.
                mFragmentManager.beginTransaction().remove(fragment).commit();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void update() {
        Log.d(LOG_TAG, "update");
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void requestResultUpdate(Bundle data){
    }
    @Override
    public void saveResultData(Bundle data){
    }

    /**
     * Takes the arithmetic mean of each coordinate; for example, (10, 20) and (30, 40) give (20,
     * 30).
     */
    private LatLng getMiddleLatLng(LatLng latLng1, LatLng latLng2) {
        double lat = (latLng1.latitude + latLng2.latitude) / 2;
        double lon = (latLng1.longitude + latLng2.longitude) / 2;
        LatLng latLng = new LatLng(lat, lon);
        return latLng;
    }

    /**
     * Redraws from scratch: the own-position marker and the searched marker each appear only if
     * set, and the camera jumps to cameraLatLng at zoom 17 when it is not null.
     */
    private void showDisplayLatLng(LatLng cameraLatLng) {
        if (mMap != null) {
            // Clearing first removes the previous markers, so each redraw shows at most one marker
            // of each kind.
            mMap.clear();
            if (mMyLatLng != null) {
                mMap.addMarker(new MarkerOptions().position(mMyLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_point))
                                .title(Utils.getString(R.string.desc_edit_qr_map_my_loc)));
            }

            if (mLatLng != null) {
                mMap.addMarker(new MarkerOptions().position(mLatLng)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_location))
                                .title(Utils.getString(R.string.desc_edit_qr_map_search_loc)));
            }

            if (cameraLatLng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraLatLng, 17));
            }
        }
    }

    /**
     * The lookup result reaches the listener as an Object and is cast to LatLng before it is shown
     * as the searched point.
     */
    public void searchLocation(String value) {
        Utils.asyncFindLatLng(mContext, value, new IAsyncDataListener() {
            @Override
            public void onResult(Object data) {
                showPictureLocation((LatLng)data);
            }
        });
    }

    /**
     * Stores the point first, so a later redraw or onMapReady keeps showing it, then centres the
     * camera on it.
     */
    public void showPictureLocation(LatLng latLng) {
        mLatLng = latLng;
        showDisplayLatLng(latLng);
    }

    /**
     * Stores the own position, then redraws both markers with the camera centred on this position.
     */
    public void showCurrentMyLocation(LatLng latlng) {
        mMyLatLng = latlng;
        showDisplayLatLng(latlng);
    }

    /**
     * Null until a search result has been delivered.
     */
    public LatLng getLatLng() {
        return mLatLng;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Rotation gestures and the map toolbar are switched off on each map this fragment
        // receives.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Draws a location that was set before the map became available.
        if (mLatLng != null) {
            showDisplayLatLng(mLatLng);
        }
    }

}
