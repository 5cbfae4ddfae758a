/*
 * Lists the saved D-day entries from DDayWorker, one row per name. Each row previews the entry's
 * style and its day count measured against the photo's day. Tapping a row opens the settings
 * dialog for that entry, the add button opens it with no name, and the delete button removes the
 * entry. When the edited or deleted entry is the one named in the "current" extra, the change is
 * passed to the static mListener. NFC is enabled only while the activity is resumed, and onDestroy
 * releases the adapter, its rows and the view tree.
 */
package com.lge.media.lgpocketphoto.edit.detailView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.PopView.DDayPop;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.DDayView;
import com.lge.media.lgpocketphoto.util.DDayWorker;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DDayListAcitvity extends Activity {
    /**
     * Static callback that receives the current entry's name, back, alpha, color and day, or null
     * and zeros after that entry is deleted. It is called without a null check, so it must be set
     * before the current entry is edited or deleted. onDestroy clears it.
     */
    public static DDayPop.OnDayPopupListener mListener = null;
    NFCManager nfcManager;      // NFC manager
    /**
     * Entry names in list order. This is also the adapter's backing list, so removing a name here
     * removes its row.
     */
    List<String> mDDayAry = null;
    Map<String, DDayWorker.DDayRes> mMapRes = null;
    /**
     * Maps each name to a String array. Index 0 is a key into mMapRes, index 1 is a base day
     * parsed as a long, and index 2 is an alpha parsed as a float.
     */
    Map<String, String[]> mMapDDay = null;
    /**
     * Day of the photo from the "photoDay" extra, 0 if absent. Each row shows this value minus the
     * entry's base day.
     */
    long mPhotoDay = 0;
    /**
     * Name of the entry currently applied, from the "current" extra. It may be null, and it is
     * updated when that entry is renamed or deleted.
     */
    String mCurrentName = null;

    @Override
    protected void onPause() {
        super.onPause();
        nfcManager.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcManager.enable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dday_list);
        // Slide-up entry animation. onKeyDown plays the matching slide-down when leaving.
        overridePendingTransition(R.anim.push_up_in, R.anim.hold);

        nfcManager = new NFCManager(this);

        Intent intent = getIntent();
        mPhotoDay = intent.getLongExtra("photoDay", 0);
        mCurrentName = intent.getStringExtra("current");

        // All three collections are read once here. The adapter is created after mDDayAry is
        // assigned because its constructor passes that list to ArrayAdapter.
        mMapRes = DDayWorker.getResourcs();
        mMapDDay = DDayWorker.getAll();
        mDDayAry = DDayWorker.getNames();

        final ListAdapter adapter = new ListAdapter(this);
        ListView viewList = (ListView)findViewById(R.id.idList);
        viewList.setAdapter(adapter);
        findViewById(R.id.idAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertWorker.showDDaySetting(DDayListAcitvity.this, null, mPhotoDay, new AlertWorker.OnAlertListener() {
                    @Override
                    public void onClick(Object tag) {
                        // A null tag carries no result and is ignored. Only a Bundle whose
                        // "workid" is -1 refreshes the list.
                        if(tag == null)
                            return;
                        Bundle resultValue = (Bundle)tag;
                        if (resultValue.getInt("workid") == -1) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /**
     * Back finishes with the slide-down exit animation and consumes the key. Other keys go to the
     * default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.hold, R.anim.push_down_out);
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ListView viewList = (ListView)findViewById(R.id.idList);
        if(viewList != null){
            // Releases the adapter's inflated rows and listeners before detaching it, so the list
            // view no longer holds the adapter.
            ListAdapter rem1 = (ListAdapter)viewList.getAdapter();
            if(rem1 != null)
                rem1.recycle();
            viewList.setAdapter(null);
        }
        nfcManager = null;
        mListener = null;

        if(mDDayAry != null)
            mDDayAry = null;
        if(mMapRes != null)
            mMapRes = null;
        if(mMapDDay != null)
            mMapDDay = null;
        mCurrentName = null;

        // Recycles whatever is left in the window's view tree, then asks for a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private class ListAdapter extends ArrayAdapter<String> {
        /**
         * Weak references to every row inflated by getView, so recycle() can reach them without
         * keeping them alive.
         */
        private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
        View.OnClickListener mItemClickListener = new View.OnClickListener(){
            @Override
            public void onClick(final View v) {
                // The tag holds the entry name that getView set on this row's click view.
                final String dday_name = (String)v.getTag();
                AlertWorker.showDDaySetting(DDayListAcitvity.this, dday_name, mPhotoDay, new AlertWorker.OnAlertListener() {
                    @Override
                    public void onClick(Object tag) {
                        if (tag == null)
                            return;
                        Bundle resultValue = (Bundle) tag;
                        if (resultValue.getInt("workid") == -1) {
                            notifyDataSetChanged();
                            // If the edited entry is the current one, it takes the name returned
                            // by the dialog, which may be new, and reports the new style values to
                            // mListener.
                            if (mCurrentName != null && mCurrentName.equals(dday_name)) {
                                mCurrentName = resultValue.getString("name");
                                mListener.onDDayClick(mCurrentName,
                                        resultValue.getInt("back"), resultValue.getFloat("alpha"), resultValue.getInt("color"), resultValue.getLong("day"));
                            }
                        }
                    }
                });
            }
        };
        View.OnClickListener mDelClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String dday_name = (String)v.getTag();
                // Acts only on known names. The entry is removed from storage and from the backing
                // list, which drops its row on the next refresh.
                if(mMapDDay.containsKey(dday_name)){
                    DDayWorker.remove(dday_name);
                    mDDayAry.remove(dday_name);

                    if(mCurrentName != null && mCurrentName.equals(dday_name)){
                        mCurrentName = null;
                        // Reports a null name and zeros so the listener can clear the deleted
                        // current entry.
                        mListener.onDDayClick(mCurrentName, 0, 0, 0, 0);
                    }
                    notifyDataSetChanged();
                }
            }
        };

        public ListAdapter(Context context) {
            // Backed by mDDayAry itself, so the row count follows that list.
            super(context, R.layout.activity_dday_list_row, mDDayAry);
        }

        /**
         * Leaves mRecycleList null, so this must be the adapter's last use. onDestroy detaches the
         * adapter right after calling it.
         */
        public void recycle(){
            for(WeakReference<View> ref : mRecycleList)
                RecycleUtils.recursiveRecycle(ref.get());
            mRecycleList.clear();
            mRecycleList = null;

            mItemClickListener = null;
            mDelClickListener = null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused as they are. Only newly inflated rows are added to
            // mRecycleList.
            if(view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.activity_dday_list_row, null);
                WeakReference<View> ref = new WeakReference<View>(view);
                mRecycleList.add(ref);
            }

            String dday_name = mDDayAry.get(position);
            String[] data = mMapDDay.get(dday_name);
            // data[0] selects the preview resource, which supplies the image and the text colour.
            DDayWorker.DDayRes res = mMapRes.get(data[0]);
            DDayView ddayView = (DDayView)view.findViewById(R.id.preview);
            ddayView.setImageResource(res.getResId());
            ddayView.setAlpha(Float.parseFloat(data[2]));
            ddayView.setTextColor(res.getTextColor());
            // The number shown is the photo day minus the entry's base day. For example, photoDay
            // 100 and data[1] "90" give setDDay(10).
            ddayView.setDDay(mPhotoDay - Long.parseLong(data[1]));

            TextView preNameText = (TextView)view.findViewById(R.id.idName);
            preNameText.setText(dday_name);

            View clickView = view.findViewById(R.id.idClick);
            // Both the row click view and the delete view carry the name as their tag, so one
            // shared listener each can tell the rows apart.
            clickView.setTag(dday_name);
            clickView.findViewById(R.id.idClick).setOnClickListener(mItemClickListener);

            View delView = view.findViewById(R.id.idDel);
            delView.setTag(dday_name);
            delView.setOnClickListener(mDelClickListener);

            return view;
        }
    }
}
