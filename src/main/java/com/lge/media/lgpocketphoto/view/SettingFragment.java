/*
 * Shows the main settings list that PocketPhotoDoc provides and sends each tap on a row with a
 * non-zero view id to PocketPhotoActivity as a submenu request. The fragment registers with
 * PocketPhotoDoc as an observer in onCreateView and deregisters in onDestroy. When a device-info
 * notification arrives, it fetches a fresh list and refreshes the rows. initialize attaches the
 * adapter and the click handler, so it needs the views that onCreateView creates.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lge.media.lgpocketphoto.PocketPhotoActivity;
import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.SettingMainAdapter;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.SettingItem;

import java.util.ArrayList;
import java.util.Observable;

public class SettingFragment extends BaseFragment {
    private static final String LOG_TAG = "SettingFragment";

    ListView mListView;
    ArrayList<SettingItem> mListData;
    SettingMainAdapter mAdapter;
    /**
     * Set by saveResultData and cleared by requestResultUpdate; nothing else in this class reads
     * it.
     */
    Bundle mUpdateData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG,"onCreateView");

        // The adapter is built over this list, and the click handler indexes into the same field.
        mListData = PocketPhotoDoc.getInstance().getSettingList(Define.VIEW_SETTING_ID);
        mAdapter = new SettingMainAdapter((PocketPhotoBaseActivity)getActivity(), R.layout.row_setting_main_menu_list, mListData);
        View rootView = inflater.inflate(R.layout.fragment_setting_main_view, container, false);
        mListView = (ListView)rootView.findViewById(R.id.id_list);
        // This registration must be paired with deleteObserver in onDestroy.
        PocketPhotoDoc.getInstance().addObserver(this);
        return rootView;
    }

    @Override
    public void initialize(){
        Log.d(LOG_TAG,"initialize");
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(LOG_TAG,"Click Item : "+ i);
                int itemID =  mListData.get(i).getViewID();
                // A row whose view id is 0 opens no submenu, so taps on it do nothing.
                if(itemID == 0) return;
                ((PocketPhotoActivity)getActivity()).sendSettingSubMenu(itemID);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        ((PocketPhotoBaseActivity)getActivity()).setTitle(R.string.desc_setting_title);
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG,"onDestroy");
        super.onDestroy();
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }

    @Override
    public void finalize(){
        Log.d(LOG_TAG,"finalize");
    }

    @Override
    public void update(){
        Log.d(LOG_TAG,"update");
        // Guards against calls that arrive before onCreateView has built the adapter and the list
        // view.
        if(mAdapter != null && mListView != null) {
            mAdapter.notifyDataSetChanged();
            // Setting the adapter again makes the list rebuild all its rows.
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void saveResultData(Bundle data){
        // A null bundle is ignored, so earlier saved data stays in place.
        if(data != null){
            mUpdateData = data;
        }
    }

    @Override
    public void requestResultUpdate(Bundle data){
        Log.d(LOG_TAG,"requestResultUpdate");
        mUpdateData = null;
        update();
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.d(LOG_TAG,"Observable update");
        Log.d(LOG_TAG,"arg: "+ arg + ", Observable o: " + o.toString());
        // Unboxes the argument as an Integer, so a null argument or an argument of another type
        // throws here.
        int result = (int)arg;
        if (result == Define.OBSERVERS_UPDATE_DEVICE_INFO) {
            // The refetched list replaces both the field and the adapter's list, which keeps the
            // click handler's indexes in step with the rows shown.
            mListData = PocketPhotoDoc.getInstance().getSettingList(Define.VIEW_SETTING_ID);
            mAdapter.setList(mListData);
        }
        // The rows are refreshed on every notification, not only on device-info updates.
        update();
    }

}
