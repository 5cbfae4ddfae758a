/*
 * Serves four settings sub-screens from one fragment: device info, print connect mode, print
 * settings and auto power-off. The screen is chosen from PocketPhotoDoc.getAppPos().getId().
 * initializeFragment dispatches on that id to a builder, which sets the header text, fetches that
 * screen's list, creates a new adapter and installs a screen-specific click handler. Observer
 * notifications rebuild the current screen on device-info updates, except on the connect-mode
 * screen, which ignores them. The print-settings screen takes a one-time snapshot that checkFinish
 * compares against. The power-off screen works like a single-choice list whose chosen value is
 * read through getSelectTimeOff.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.SettingSubMenuActivity;
import com.lge.media.lgpocketphoto.adapter.SettingSubListTypeAdapter;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.SettingItem;
import com.lge.media.lgpocketphoto.pocketphoto.PocketPhotoManager;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.Observable;

public class SettingSubListTypeFragment extends BaseSettingSubFragment {
    private static final String LOG_TAG = "SettingSubListFragment";

    /**
     * Header text that each screen builder replaces with its own subtitle.
     */
    private TextView mInfo;
    private ListView mListView;
    private SettingSubListTypeAdapter mAdapter;
    private ArrayList<SettingItem> mListData;
    /**
     * Holds TIMEOUT_5MIN until initializePrintPowerMode loads the stored preference; after that it
     * follows the row the user picks.
     */
    private int mTimeOff = PocketPhotoManager.TIMEOUT_5MIN;
    /**
     * Snapshot of the print settings: index 0 is page size, 1 is print mode and 2 is auto
     * time-off. It stays null until the print-settings screen is first built.
     */
    private int[] initPrintSettingValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG,"onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_setting_sub_listview_type, container, false);
        mInfo = (TextView) rootView.findViewById(R.id.id_info);
        mListView = (ListView) rootView.findViewById(R.id.id_list);
        // Paired with deleteObserver in onDestroy so the document stops notifying this fragment.
        PocketPhotoDoc.getInstance().addObserver(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }

    @Override
    public void initialize(){
        Log.d(LOG_TAG,"initialize");
        // Needs mInfo and mListView, so it must run after onCreateView.
        initializeFragment();
    }

    @Override
    public void update(){

        // Guards against a refresh before any screen has built its adapter.
        if(mAdapter != null && mListView != null) {
            mAdapter.notifyDataSetChanged();
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void finalize(){

    }

    @Override
    public void update(Observable o, Object arg) {
        Log.d(LOG_TAG,"Observable update");

        Log.d(LOG_TAG,"arg: "+ arg + ", Observable o: " + o.toString());
        // The connect-mode screen ignores every notification, so its toggle rows are never rebuilt
        // or refreshed from here.
        if(PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_PRINT_CONNECT_MODE_ID)
            return;
        // Unboxing a null argument, or casting an argument of another type, throws at this point.
        int result = (Integer)arg;

        if (result == Define.OBSERVERS_UPDATE_DEVICE_INFO) {
            // Rebuilds the whole current screen, replacing the list, the adapter and the click
            // handler.
            initializeFragment();
        }

        update();
    }

    @Override
    public void saveResultData(Bundle data){

    }

    @Override
    public void requestResultUpdate(Bundle data)
    {
    }

    @Override
    public boolean checkFinish()
    {
        // Returns false only on the print-settings screen when page size, print mode or auto
        // time-off differs from the snapshot; for example, if page size was A in the snapshot and
        // is now B, it returns false. Any other screen returns true. This relies on
        // initializePrintSetting having filled the snapshot first.
        if(PocketPhotoDoc.getInstance().getAppPos().getId() == Define.VIEW_PRINT_SETTING_ID) {
            if (initPrintSettingValue[0] != PocketPhotoDoc.getInstance().getPreferencesPrintPageSize()) {
                return false;
            }
            if (initPrintSettingValue[1] != PocketPhotoDoc.getInstance().getPreferencesPrintMode()) {
                return false;
            }
            if (initPrintSettingValue[2] != PocketPhotoDoc.getInstance().getPreferencesAutotimeOff()) {
                return false;
            }
        }
        return true;
    }

    private void initializeFragment()
    {
        // An id that matches none of the four screens leaves the current list and handler
        // unchanged.
        switch(PocketPhotoDoc.getInstance().getAppPos().getId())
        {
            case Define.VIEW_DEVICE_INFO_ID:
                initializeDeviceInfo();
                break;
            case Define.VIEW_PRINT_CONNECT_MODE_ID:
                initializePrintConnectMode();
                break;
            case Define.VIEW_PRINT_SETTING_ID:
                initializePrintSetting();
                break;
            case Define.VIEW_PRINT_POWER_OFF_ID:
                initializePrintPowerMode();
                break;
        }
    }

    private void initializeDeviceInfo(){
        Log.d(LOG_TAG,"initializeDeviceInfo");
        mInfo.setText(Utils.getString(R.string.device_info_sub_title));
        PocketPhotoDoc.getInstance().getCurrentFWDataModel();
        mListData = PocketPhotoDoc.getInstance().getSettingList(Define.VIEW_DEVICE_INFO_ID);
        mAdapter = new SettingSubListTypeAdapter((PocketPhotoBaseActivity) getActivity(),
                R.layout.row_setting_sub_menu_list, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SettingItem item = mListData.get(i);
                int selectItemID = item.getViewID();
                // Only the firmware-version row reacts to taps; the other device-info rows do
                // nothing.
                if(selectItemID == Define.VIEW_FIRMWARE_VER_ID)
                {
                    ((SettingSubMenuActivity)getActivity()).goFirmwareMenu();
                }
            }
        });

        mAdapter.notifyDataSetChanged();
    }

    private void initializePrintSetting(){
        Log.d(LOG_TAG,"initializePrintSetting");
        mInfo.setText(Utils.getString(R.string.print_setting_sub_title));
        // The snapshot is taken once per fragment instance, so later rebuilds after device-info
        // updates keep the original values for checkFinish.
        if(initPrintSettingValue == null || initPrintSettingValue.length == 0) {
            initPrintSettingValue = new int[3];
            initPrintSettingValue[0] = PocketPhotoDoc.getInstance().getPreferencesPrintPageSize();
            initPrintSettingValue[1] = PocketPhotoDoc.getInstance().getPreferencesPrintMode();
            initPrintSettingValue[2] = PocketPhotoDoc.getInstance().getPreferencesAutotimeOff();
        }

        mListData = PocketPhotoDoc.getInstance().getSettingList(Define.VIEW_PRINT_SETTING_ID);
        mAdapter = new SettingSubListTypeAdapter((PocketPhotoBaseActivity)getActivity(), R.layout.row_setting_sub_menu_list, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SettingItem item = mListData.get(i);
                int selectItemID = item.getViewID();
                // Only the print-type and auto time-off rows open deeper menus; other rows ignore
                // taps.
                switch(selectItemID){
                    case Define.VIEW_PRINT_TYPE_ID:
                        ((SettingSubMenuActivity)getActivity()).goPrintModeMenu();
                        break;
                    case Define.VIEW_AUTO_TIME_OFF_ID:
                        ((SettingSubMenuActivity)getActivity()).goPrintPowerMenu();
                        break;
                }
            }
        });

        mAdapter.notifyDataSetChanged();
    }

    private void initializePrintConnectMode()
    {
        Log.d(LOG_TAG,"initializePrintConnectMode");
        mInfo.setText(Utils.getString(R.string.connect_mode_sub_title));
        mListData = PocketPhotoDoc.getInstance().getSettingList(Define.VIEW_PRINT_CONNECT_MODE_ID);

        Log.d(LOG_TAG,"mListData: " + mListData);
        // A null list is only logged; the adapter is still built with it.
        if(mListData != null)
        {
            Log.d(LOG_TAG,"mListData: " + mListData.size());
        }
        mAdapter = new SettingSubListTypeAdapter((PocketPhotoBaseActivity)getActivity(), R.layout.row_setting_sub_menu_list, mListData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SettingItem item = mListData.get(i);
                Log.d(LOG_TAG,"initializePrintConnectMode item.getViewID(): " + item.getViewID());
                int selectItemID = item.getViewID();
                switch(selectItemID){
                    case Define.VIEW_USB_ID:
                        ((SettingSubMenuActivity)getActivity()).launchUSBSetting();
                        break;
                    case Define.VIEW_NFC_ID:
                        ((SettingSubMenuActivity)getActivity()).launchNFCSetting();
                        break;
                    default:
                    {
                        // Any other item is a toggle switch
                        ImageView checkImage = (ImageView) view.findViewById(R.id.id_switch);
                        // The new state is read from the switch image's selected flag, not from
                        // the item, and that flipped value is what the activity receives.
                        if(checkImage.isSelected())
                            checkImage.setSelected(false);
                        else
                            checkImage.setSelected(true);
                        ((SettingSubMenuActivity) getActivity()).launchSwitchSetting(item.getViewID(), null, checkImage.isSelected());

                        // Appends the selected or not-selected text to the row title so
                        // accessibility services read the new switch state.
                        view.setContentDescription(item.getTitle() + Utils.getString(checkImage.isSelected()
                                ? R.string.desc_selected : R.string.desc_not_selected));
                    }
                        break;
                }
            }
        });

        mAdapter.notifyDataSetChanged();
    }

    private void initializePrintPowerMode(){
        Log.d(LOG_TAG,"initializePrintPowerMode");
        mInfo.setText(Utils.getString(R.string.print_power_sub_title));
        mTimeOff = PocketPhotoDoc.getInstance().getPreferencesAutotimeOff();
        mListData = PocketPhotoDoc.getInstance().getSettingList(Define.VIEW_PRINT_POWER_OFF_ID);
        mAdapter = new SettingSubListTypeAdapter((PocketPhotoBaseActivity)getActivity(), R.layout.row_setting_sub_menu_list, mListData);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d(LOG_TAG,"initializePrintPowerMode position: " + i);
                SettingItem selectItem = mListData.get(i);
                Log.d(LOG_TAG,"initializePrintPowerMode selectItem.getViewID(): " + selectItem.getInfo());
                // On power-off rows, the item's info holds a Boolean checked flag; tapping the row
                // that is already checked changes nothing.
                boolean isCheck = (boolean)selectItem.getInfo();
                if(isCheck) return;
                SettingSubListTypeAdapter adapter = (SettingSubListTypeAdapter)mListView.getAdapter();

                // The new list holds the same item objects as mListData, so the checked flags set
                // below are also visible through mListData.
                ArrayList<SettingItem> newList = new ArrayList<SettingItem>();
                newList.clear();
                Log.d(LOG_TAG,"initializePrintPowerMode mListData.size(): " + mListData.size());
                for(int index = 0; index < mListData.size(); index++)
                {
                    SettingItem item = mListData.get(index);
                    // Each visible state is updated through the row view that the adapter returns
                    // for the index, together with the item's flag.
                    View checkItem = adapter.getView(index);
                    ImageView imageView = (ImageView)checkItem.findViewById(R.id.id_check);
                    // Only the tapped row is checked and every other row is cleared. For example,
                    // tapping index 2 of four rows checks row 2 and clears rows 0, 1 and 3. The
                    // tapped row's view id becomes the new mTimeOff.
                    if(index == i)
                    {
                        item.setInfo(true);
                        mTimeOff = item.getViewID();
                        imageView.setSelected(true);
                    }
                    else
                    {
                        item.setInfo(false);
                        imageView.setSelected(false);
                    }
                    newList.add(item);
                    Log.d(LOG_TAG,"initializePrintPowerMode newList add");
                    checkItem.setContentDescription(item.getTitle() +
                            Utils.getString(imageView.isSelected() ? R.string.desc_selected : R.string.desc_not_selected));
                }

                // The adapter receives the rebuilt list, while mListData still points to the old
                // list holding the same items.
                adapter.setList(newList);
            }

        });

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the stored preference once the power-off screen is built, the chosen row's id after
     * a tap, or TIMEOUT_5MIN if that screen was never built.
     */
    public int getSelectTimeOff(){
        return mTimeOff;
    }
}
