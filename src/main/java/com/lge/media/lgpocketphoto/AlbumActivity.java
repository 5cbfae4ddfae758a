/*
 * Shows the device's photo folders and the app's own album folders as a grid and lets the user
 * pick one, rename or delete albums, or choose one for a collage. onCreate starts a background
 * scan (initAlbumList) of the MediaStore image index. The scan fills mAlbumItemMap, keyed by
 * folder path, and sorts each key into mDefAlbumList (folders found from images) or mMyAlbumList
 * (subfolders of the app's album root). resetDisplayAlbumList merges the two lists into
 * mDisplayList, which AlbumGridAdapter draws. mViewType decides what a tap does and whether
 * default folders are shown. onStart rescans on every later start and reuses the previous items.
 * AlbumManager is a lazily built singleton that works out the app root, album root and camera
 * folder paths.
 */
package com.lge.media.lgpocketphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lge.media.lgpocketphoto.edit.PopView.OptionMenuPop;
import com.lge.media.lgpocketphoto.nfc.NFCManager;
import com.lge.media.lgpocketphoto.util.AlbumWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker;
import com.lge.media.lgpocketphoto.util.AlertWorker.OnAlertListener;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ImageDBManager;
import com.lge.media.lgpocketphoto.util.ProgressAsyncBar;
import com.lge.media.lgpocketphoto.util.ProgressAsyncTask;
import com.lge.media.lgpocketphoto.view.CalendarViewActivity;
import com.lge.media.lgpocketphoto.view.FrameViewActivity;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi")
public class AlbumActivity extends Activity
{
    /**
     * Modes read from the "viewType" extra. Mode 1 is the in-screen edit mode with checkboxes and
     * shows user albums only. Mode 2 opens an album on tap. Mode 4 picks an album for a collage
     * and forwards to the calendar for a result. Mode 5 is only an entry value: onCreate rewrites
     * it to 4 and opens the calendar at once.
     */
    public static final int VIEW_TYPE_MULTI_SEL = 1;
    public static final int VIEW_TYPE_ONE_SEL = 2;
    public static final int VIEW_TYPE_COLLAGE_MULTI_SEL = 4;
    public static final int VIEW_TYPE_QUICK_COLLAGE_MULTI_SEL = 5;
    /**
     * Zero means the column count has not been worked out yet; getView computes it once from the
     * grid width on its first call.
     */
    private int NUM_COLUMNS = 0;
    /**
     * Width of one grid cell in pixels. onCreate replaces the default with a dimension resource
     * before any row is drawn.
     */
    private float BITMAP_PIXEL_SIZE = (float) 98.7;
    int mViewType = AlbumActivity.VIEW_TYPE_ONE_SEL;
    /**
     * Read from the "limit" extra and only passed on to the calendar screen in collage mode.
     */
    int mSelectLimit = 1;
    GridView mGridView = null;
    View mBtnEdit = null;
    View mBtnDelete = null;
    boolean isMenuPop = false;
    /**
     * Holds every known album, keyed by folder path. The path strings in the three lists below and
     * in the selection set are keys into this map, so the comparator and the click handlers expect
     * each of them to be present.
     */
    Map<String, AlbumItem> mAlbumItemMap = new HashMap<String, AlbumItem>();
    List<String> mDefAlbumList = new ArrayList<String>();
    List<String> mMyAlbumList = new ArrayList<String>();
    List<String> mDisplayList = new ArrayList<String>();
    /**
     * Paths checked in edit mode. Edit needs exactly one entry here and delete needs at least one.
     */
    Set<String> mSelectBucketPaths = new HashSet<String>();
    /**
     * Set by the first back press in single-select mode. A posted runnable clears it after 3000
     * ms, and any touch or other key also clears it, so only two back presses close together end
     * the process.
     */
    boolean mQuitCheck = false;
    /**
     * Stays true until the first onStart. That start skips the rescan because onCreate has already
     * started the first scan.
     */
    boolean mCreate = true;
    /**
     * Guards against opening a second dialog from quick repeated taps. Each dialog callback resets
     * it, and so does each early error branch.
     */
    private boolean m_bDialogPopUp = false;
    /**
     * Set first thing in onDestroy. The scan and delete callbacks check it and return, so they do
     * not touch views or collections that are being released.
     */
    private boolean isDestroy = false;
    Locale loc = null;
    String locStr = null;

    NFCManager nfcManager;

    private TextView mProgText;

    /**
     * Runs on the thread that built the activity. It turns scan progress messages (arg1 = rows
     * done, arg2 = total rows) into the caption text. For example, arg1 30 and arg2 120 give "...
     * 30/120 (25%)". With an empty cursor, 0/0 gives a float NaN, which the int cast turns into
     * 0%.
     */
    private Handler mProgressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (mProgText != null)
            	mProgText.setText(new StringBuilder(AppUtil.getContext().getString(R.string.image_scanning)).append(" ").append(msg.arg1).append("/")
                        .append(msg.arg2).append(" (").append((int) (((float)msg.arg1 / msg.arg2) * 100)).append("%)").toString());
        }
    };
    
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
    
    //
    // View Events
    //
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_select);
        
        nfcManager = new NFCManager(this);

        // Runs before the scan because AlbumManager's constructor reads the package name through
        // AppUtil.getContext().
        AppUtil.initAppUtil(this);
        // Prepares the quit hint, which onKeyDown shows with AppUtil.showToast on the first back
        // press.
        AppUtil.createToast(getApplicationContext(), R.string.view_msg_quit, 3000);
        
        BITMAP_PIXEL_SIZE = getResources().getDimensionPixelSize(R.dimen.activity_album_bitmap_pixel_size);
        NUM_COLUMNS = 0;

        loc = getResources().getConfiguration().locale;
        locStr = loc.getDisplayLanguage();

        // A missing bundle or a missing extra throws here: bundle.get fails on a null bundle, or
        // unboxing a null value fails. The empty catch then keeps whatever was read before the
        // failure, with single-select and a limit of 1 as the defaults. clsBack is only logged;
        // the click listener reads "back" again when it needs it.
        try
        {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            @SuppressWarnings("unchecked")
            Class clsBack = (Class) (bundle.get("back"));
            Log.e("AlbumActivity", "clsBack: " + clsBack);
            mViewType = (Integer) (bundle.get("viewType"));
            Log.e("AlbumActivity", "mViewType: " + mViewType);
            mSelectLimit = (Integer) (bundle.get("limit"));
            Log.e("AlbumActivity", "mViewType: " + mViewType);
        }
        catch (Exception ee)
        {
        }
        // Quick collage skips the grid. The mode becomes collage so that back and taps behave as
        // in collage mode. The calendar opens with request code 2, and onActivityResult passes its
        // result on to this activity's caller. The album scan below still runs behind it.
        if (mViewType == VIEW_TYPE_QUICK_COLLAGE_MULTI_SEL)
        {
            mViewType = VIEW_TYPE_COLLAGE_MULTI_SEL;
            Intent intent = new Intent();
            intent.setClass(AlbumActivity.this, CalendarViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("back", AlbumActivity.class);
            intent.putExtra("selType", VIEW_TYPE_COLLAGE_MULTI_SEL);
            intent.putExtra("limit", mSelectLimit);
            intent.putExtra("orgPath", AlbumWorker.getPath());
            startActivityForResult(intent, 2);
        }

        // Shared by both add buttons. The album info dialog is opened with a null path, which here
        // means create. A returned bundle whose "workid" is -1 is taken as confirmation: an empty
        // user album is added (no cover, count 0, editable and deletable). resetDisplayAlbumList
        // then re-sorts and redraws the grid.
        OnClickListener nAlbumAppandClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_bDialogPopUp)
                    return;

                m_bDialogPopUp = true;
                AlertWorker.showAlertAlbumInfo(AlbumActivity.this, null, new OnAlertListener()
                {
                    @Override
                    public void onClick(Object tag)
                    {
                        m_bDialogPopUp = false;
                        if (tag != null)
                        {
                            Bundle boundle = (Bundle) tag;
                            if (boundle.getInt("workid") == -1)
                            {
                                String albumPath = boundle.getString("albumPath");
                                AlbumItem item = new AlbumItem();
                                item.album_path = albumPath;
                                item.image_path = null;
                                item.image_count = 0;
                                item.bitmap = null;
                                item.use_edit = true;
                                item.use_delete = true;
                                item.album_name = boundle.getString("albumName");
                                mAlbumItemMap.put(albumPath, item);
                                mMyAlbumList.add(albumPath);
                                resetDisplayAlbumList();
                            }
                        }
                    }
                });
            }
        };

        View nView = findViewById(R.id.idAlbum_Add);
        nView.setOnClickListener(nAlbumAppandClickListener);

        nView = findViewById(R.id.idAppand);
        nView.setOnClickListener(nAlbumAppandClickListener);
        // Collage mode only picks existing albums, so both add buttons are hidden.
        if(mViewType == VIEW_TYPE_COLLAGE_MULTI_SEL)
        {
            findViewById(R.id.idAlbum_Add).setVisibility(View.INVISIBLE);
            findViewById(R.id.idAppand).setVisibility(View.INVISIBLE);
        }
        nView = findViewById(R.id.idSetting);
        nView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AlbumActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        mBtnEdit = findViewById(R.id.idEdit);
        if (mBtnEdit != null)
            mBtnEdit.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (m_bDialogPopUp)
                        return;
                    m_bDialogPopUp = true;

                    // Rename works on exactly one album. With zero or several selected, the guard
                    // is released at once and an error alert is shown instead.
                    if (mSelectBucketPaths.size() == 0)
                    {
                        m_bDialogPopUp = false;
                        AlertWorker.showAlertOK(AlbumActivity.this, R.string.album_error_noselect, null);
                    }
                    else if (mSelectBucketPaths.size() > 1)
                    {
                        m_bDialogPopUp = false;
                        AlertWorker.showAlertOK(AlbumActivity.this, R.string.album_error_multi_select, null);
                    }
                    else
                    {
                        Iterator<String> iter = mSelectBucketPaths.iterator();
                        final String entry = iter.next();
                        final AlbumItem contacts = mAlbumItemMap.get(entry);
                        // use_edit is false for folders found only through the image index, so
                        // only albums under the app's album root reach the rename dialog.
                        if (!contacts.use_edit)
                        {
                            m_bDialogPopUp = false;
                            AlertWorker.showAlertOK(AlbumActivity.this, R.string.album_error_not_edit, null);
                        }
                        else
                        {
                            AlertWorker.showAlertAlbumInfo(AlbumActivity.this, entry, new OnAlertListener()
                            {
                                @Override
                                public void onClick(Object tag)
                                {
                                    m_bDialogPopUp = false;
                                    if (tag != null)
                                    {
                                        Bundle boundle = (Bundle) tag;
                                        if (boundle.getInt("workid") == -1)
                                        {
                                            // Re-keys the same AlbumItem object under its new
                                            // path. The cover path keeps its file name and takes
                                            // the new folder prefix: "/r/old/a.jpg" with the new
                                            // path "/r/new" becomes "/r/new/a.jpg". The selection
                                            // is replaced by the new path so the renamed album
                                            // stays checked.
                                            String oldPath = entry;
                                            contacts.album_path = boundle.getString("albumPath");
                                            contacts.album_name = boundle.getString("albumName");
                                            if (contacts.image_path != null)
                                            {
                                                int indpth = contacts.image_path.lastIndexOf('/');
                                                contacts.image_path = new StringBuilder(contacts.album_path).append(contacts.image_path.substring(indpth))
                                                        .toString();
                                            }
                                            mAlbumItemMap.remove(oldPath);
                                            mAlbumItemMap.put(contacts.album_path, contacts);
                                            mMyAlbumList.remove(oldPath);
                                            mMyAlbumList.add(contacts.album_path);
                                            mSelectBucketPaths.clear();
                                            mSelectBucketPaths.add(contacts.album_path);
                                            resetDisplayAlbumList();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });

        mBtnDelete = findViewById(R.id.idDelete);
        mBtnDelete.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_bDialogPopUp)
                    return;

                m_bDialogPopUp = true;
                // Only the positive button deletes. The task's onData callback removes each
                // selected album from the map and all three lists and deletes its folder through
                // ImageDBManager. Its onPost callback refreshes the grid, disables both buttons
                // and resets the caption.
                AlertWorker.showAlertYesNo(AlbumActivity.this, R.string.album_msg_delete, new OnAlertListener()
                {
                    @Override
                    public void onClick(Object tag)
                    {
                        m_bDialogPopUp = false;
                        if (tag != null)
                        {
                            Integer nTag = (Integer) tag;
                            if (nTag == DialogInterface.BUTTON_POSITIVE)
                            {
                                ProgressAsyncTask pro = new ProgressAsyncTask();
                                pro.run(AlbumActivity.this, AppUtil.getString(R.string.album_working_delete), new ProgressAsyncTask.OnTaskListener()
                                {
                                    @Override
                                    public void onPost(Intent data)
                                    {
                                        // A NullPointerException here means onDestroy has already
                                        // nulled the views or lists, and the callback ends
                                        // quietly.
                                        if (isDestroy)
                                            return;
                                        try
                                        {
                                            AlertWorker.showAlertToast(AlbumActivity.this, R.string.alert_msg_work_ok, null);
                                            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
                                            mBtnEdit.setEnabled(false);
                                            mBtnDelete.setEnabled(false);
                                            ViewSwitcher viewCaptionSwitcher = (ViewSwitcher) findViewById(R.id.idTitleSwitch);
                                            TextView textTitle = (TextView) viewCaptionSwitcher.findViewById(R.id.idSubCaption);
                                            textTitle.setText(R.string.album_caption_edit);

                                            // With no user albums left there is nothing to select,
                                            // so the screen leaves edit mode.
                                            if (mMyAlbumList.size() == 0)
                                                clearMutiSelectType();
                                        }
                                        catch (NullPointerException e)
                                        {
                                            return;
                                        }
                                    }

                                    @Override
                                    public void onData(Intent data)
                                    {
                                        if (isDestroy)
                                            return;
                                        try
                                        {
                                            for (String albumPath : mSelectBucketPaths)
                                            {
                                                mAlbumItemMap.remove(albumPath);
                                                mMyAlbumList.remove(albumPath);
                                                mDisplayList.remove(albumPath);
                                                ImageDBManager.deleteFolder(albumPath);
                                            }
                                            // The selection is cleared after the loop, because
                                            // removing from mSelectBucketPaths while iterating
                                            // over it would break the for-each loop.
                                            mSelectBucketPaths.clear();
                                        }
                                        catch (NullPointerException e)
                                        {
                                            return;
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });

        nView = findViewById(R.id.idAllSel);
        nView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // In edit mode mDisplayList holds only user albums, because resetDisplayAlbumList
                // skips default folders in that mode. Selecting everything displayed therefore
                // selects every selectable album. With 3 albums, the caption is formatted with 3,
                // edit is disabled and delete is enabled.
                int count = mDisplayList.size();
                mSelectBucketPaths.addAll(mDisplayList);
                ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
                mBtnEdit.setEnabled(count == 1);
                mBtnDelete.setEnabled(count > 0);
                String fmt = AppUtil.getString(R.string.album_caption_multi);
                String title = String.format(fmt, count);
                ViewSwitcher viewCaptionSwitcher = (ViewSwitcher) findViewById(R.id.idTitleSwitch);
                TextView textTitle = (TextView) viewCaptionSwitcher.findViewById(R.id.idSubCaption);
                textTitle.setText(title);
            }
        });

        nView = findViewById(R.id.idAllClear);
        nView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does nothing when nothing is selected. Otherwise it unchecks every row, disables
                // both buttons and restores the plain edit caption.
                if (mSelectBucketPaths.size() == 0)
                    return;
                mSelectBucketPaths.clear();
                ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
                mBtnEdit.setEnabled(false);
                mBtnDelete.setEnabled(false);
                ViewSwitcher viewCaptionSwitcher = (ViewSwitcher) findViewById(R.id.idTitleSwitch);
                TextView textTitle = (TextView) viewCaptionSwitcher.findViewById(R.id.idSubCaption);
                textTitle.setText(R.string.album_caption_edit);
                // Shrinks the caption to size 11 for a few display-language names.
                // setMultiSelectType and updateMultiTitle repeat the same check.
                if (locStr.toLowerCase().contains("nederlands") || locStr.toLowerCase().contains("kazakh")
                        || locStr.toLowerCase().contains("\u049b\u0430\u0437\u0430\u049b \u0442\u0456\u043b\u0456"))
                    textTitle.setTextSize(11);
            }
        });

        final ProgressAsyncBar asyncBar = new ProgressAsyncBar();
        ProgressBar prog = (ProgressBar) findViewById(R.id.idProgressBar);
        mProgText = (TextView) findViewById(R.id.idProgressText);

        // The scan runs in onData and the UI work in onPost. The adapter is attached only in
        // onPost, so mGridView is still null during the scan and resetDisplayAlbumList skips its
        // notify there.
        asyncBar.run(this, new ProgressAsyncBar.OnTaskListener()
        {
            @Override
            public void onData()
            {
                if (isDestroy)
                    return;

                try
                {
                    // A NullPointerException here means onDestroy nulled the collections while the
                    // scan was running, and the scan stops without an error.
                    initAlbumList(prog, mProgressHandler);
                }
                catch (NullPointerException e)
                {
                    return;
                }
            }

            @Override
            public void onPost(Intent data)
            {
                if (isDestroy)
                    return;
                try
                {
                    prog.setVisibility(View.GONE);
                    if(mProgText != null){
                    	mProgText.setVisibility(View.GONE);
                    }
                    // Restores state after a recreate. setMultiSelectType clears the selection, so
                    // it runs before the saved paths are added back. A saved path is kept only if
                    // that album is still in the map after the new scan, and the title is
                    // refreshed only when something was restored.
                    if (savedInstanceState != null)
                    {
                        mViewType = savedInstanceState.getInt("vtype");
                        if (mViewType == VIEW_TYPE_MULTI_SEL)
                            setMultiSelectType(null);
                        String paths[] = savedInstanceState.getStringArray("select");
                        if (paths != null && paths.length > 0)
                        {
                            for (String albumPath : paths)
                            {
                                if (mAlbumItemMap != null && mAlbumItemMap.containsKey(albumPath) && mSelectBucketPaths != null)
                                    mSelectBucketPaths.add(albumPath);
                            }
                            if (mSelectBucketPaths != null && mSelectBucketPaths.size() > 0)
                                updateMultiTitle();
                        }
                    }
                    // After the adapter is attached, the grid scrolls to the album whose path
                    // equals AlbumWorker.getPath(). nIndex stays -1 when no displayed album
                    // matches.
                    mGridView = (GridView) findViewById(R.id.idGrid);
                    if (mGridView != null)
                    {
                        mGridView.setAdapter(new AlbumGridAdapter());
                        String nPath = AlbumWorker.getPath();
                        int nIndex = -1;
                        for(int i = 0; i < mDisplayList.size(); i++)
                        {
                            if(mDisplayList.get(i).equals(nPath))
                            {
                                nIndex = i;
                                break;
                            }
                        }
                        mGridView.setSelection(nIndex);
                    }
                }
                catch (NullPointerException e)
                {
                    return;
                }
            }
        });
    }

    /**
     * Leaves edit mode. The selection is cleared and the list is rebuilt, which brings default
     * folders back because the mode is no longer multi. The tool bar slides down and is hidden,
     * and the caption returns to its first child.
     */
    void clearMutiSelectType()
    {
        mViewType = VIEW_TYPE_ONE_SEL;
        mSelectBucketPaths.clear();
        resetDisplayAlbumList();
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.idToolSwitch);
        viewSwitcher.setInAnimation(this, R.anim.push_down_in);
        viewSwitcher.setOutAnimation(this, R.anim.push_down_out);
        viewSwitcher.setDisplayedChild(0);
        viewSwitcher.setVisibility(View.GONE);
        ViewSwitcher viewCaptionSwitcher = (ViewSwitcher) findViewById(R.id.idTitleSwitch);
        viewCaptionSwitcher.setDisplayedChild(0);
    }

    /**
     * Enters edit mode. A long press passes its album as selTag, which is pre-selected, enables
     * both buttons and sets the caption count to 1. The menu and state restore pass null, which
     * leaves both buttons disabled. The rebuilt list then holds user albums only, and the tool bar
     * slides up showing its second child.
     */
    void setMultiSelectType(String selTag)
    {
        mViewType = VIEW_TYPE_MULTI_SEL;
        mSelectBucketPaths.clear();
        String title;
        loc = getResources().getConfiguration().locale;
        locStr = loc.getDisplayLanguage();
        ViewSwitcher viewCaptionSwitcher = (ViewSwitcher) findViewById(R.id.idTitleSwitch);
        TextView textTitle;
        if (selTag != null)
        {
            mSelectBucketPaths.add(selTag);
            mBtnDelete.setEnabled(true);
            mBtnEdit.setEnabled(true);
            String fmt = AppUtil.getString(R.string.album_caption_multi);
            title = String.format(fmt, 1);
            textTitle = (TextView) viewCaptionSwitcher.findViewById(R.id.idSubCaption);
            textTitle.setText(title);
        }
        else
        {
            mBtnDelete.setEnabled(false);
            mBtnEdit.setEnabled(false);
            title = AppUtil.getString(R.string.album_caption_edit);
            textTitle = (TextView) viewCaptionSwitcher.findViewById(R.id.idSubCaption);
            textTitle.setText(title);
            if (locStr.toLowerCase().contains("nederlands") || locStr.toLowerCase().contains("kazakh")
                    || locStr.toLowerCase().contains("\u049b\u0430\u0437\u0430\u049b \u0442\u0456\u043b\u0456"))
                textTitle.setTextSize(11);
        }
        resetDisplayAlbumList();
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.idToolSwitch);
        viewSwitcher.setVisibility(View.VISIBLE);
        viewSwitcher.setInAnimation(this, R.anim.push_up_in);
        viewSwitcher.setOutAnimation(this, R.anim.push_up_out);
        viewSwitcher.setDisplayedChild(1);
        viewCaptionSwitcher.setDisplayedChild(1);
    }

    /**
     * Sets the buttons and caption from the selection size. With 2 selected, edit is disabled,
     * delete is enabled and the caption is formatted with 2. With 0 selected, the plain edit
     * caption appears, shrunk for the listed languages.
     */
    void updateMultiTitle()
    {        
        int count = mSelectBucketPaths.size();
        loc = getResources().getConfiguration().locale;
        locStr = loc.getDisplayLanguage();
        mBtnEdit.setEnabled(count == 1);
        mBtnDelete.setEnabled(count > 0);
        ViewSwitcher viewCaptionSwitcher = (ViewSwitcher) findViewById(R.id.idTitleSwitch);
        TextView textTitle;
        if (count == 0)
        {
            textTitle = (TextView) viewCaptionSwitcher.findViewById(R.id.idSubCaption);
            textTitle.setText(R.string.album_caption_edit);
            if (locStr.toLowerCase().contains("nederlands") || locStr.toLowerCase().contains("kazakh")
                    || locStr.toLowerCase().contains("\u049b\u0430\u0437\u0430\u049b \u0442\u0456\u043b\u0456"))
                textTitle.setTextSize(11);
        }
        else
        {
            String fmt = AppUtil.getString(R.string.album_caption_multi);
            String title = String.format(fmt, count);
            textTitle = (TextView) viewCaptionSwitcher.findViewById(R.id.idSubCaption);
            textTitle.setText(title);
        }
    }

    /**
     * Rebuilds the display order. User albums come first, sorted by name. Default folders follow
     * in their current order (sorted in initAlbumList and onStart), except in edit mode. The
     * contains checks stop a path from appearing twice. For example, my = [B, A] and def =
     * [Camera] give [A, B, Camera].
     */
    void resetDisplayAlbumList()
    {
        if (mDisplayList != null)
            mDisplayList.clear();
        if (mMyAlbumList != null)
            Collections.sort(mMyAlbumList, mSortComp);
        if (mDisplayList != null && mMyAlbumList != null)
            for (String albumName : mMyAlbumList)
                if (!mDisplayList.contains(albumName))
                    mDisplayList.add(albumName);
        if (mViewType != VIEW_TYPE_MULTI_SEL && mDisplayList != null && mDefAlbumList != null)
            for (String albumName : mDefAlbumList)
                if (!mDisplayList.contains(albumName))
                    mDisplayList.add(albumName);
        if (mGridView != null)
            ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Orders album paths by the album_name of their map entries. String.compareTo is
     * case-sensitive, so "Zoo" sorts before "apple". Each compared path must have a map entry with
     * a non-null name.
     */
    Comparator<String> mSortComp = new Comparator<String>()
    {
        public int compare(String lhs, String rhs)
        {
            String albumNameL = mAlbumItemMap.get(lhs).album_name;
            String albumNameR = mAlbumItemMap.get(rhs).album_name;
            return albumNameL.compareTo(albumNameR);
        }
    };

    /**
     * Fills the album collections from the image index. Rows come newest first, sorted by
     * DATE_TAKEN descending, so the first usable image of each folder becomes its cover. User
     * albums from the album root are added next, then the camera folder. The default list is
     * sorted at the end. The null checks against the fields cover onDestroy clearing them while
     * this method runs.
     */
    @SuppressWarnings("unchecked")
    void initAlbumList(ProgressBar prog, Handler progressHandler)
    {
        int idxBucketId;
        int idxBucketName;
        int idxImagePath;
        int idxImageId;
        int idxImageArc;
        int idxSize;
        AlbumItem item = null;
        Cursor cur =
                MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE },
                        null, MediaStore.Images.Media.DATE_TAKEN + " COLLATE LOCALIZED DESC");

        if (cur == null)
            return;

        idxBucketId = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
        idxBucketName = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        idxImagePath = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        idxImageId = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
        idxImageArc = cur.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
        idxSize = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

        if (cur != null)
        {
            // The bar shows progress before the increment and the message shows it after. With
            // total 200 at i = 49, the bar shows 24% (49/200) and the text reads 50/200.
            int count = cur.getCount();
            cur.moveToFirst();
            int total = cur.getCount();
            int current = 0;
            if (prog != null)
            {
                prog.setMax(100);
                progressHandler.obtainMessage(0, current, total).sendToTarget();
            }

            for (int i = 0; i < count; i++)
            {
                if (prog != null)
                {
                    prog.setProgress((int) (((float) current / total) * 100));
                    progressHandler.obtainMessage(0, ++current, total).sendToTarget();
                }
                String image_path = cur.getString(idxImagePath);
                if (image_path == null || image_path.length() == 0)
                {
                    cur.moveToNext();
                    continue;
                }
                
                // Rows with a recorded size of 0 are kept only when ImageDBManager.isFileValid
                // accepts the file at that path.
                if (cur.getLong(idxSize) == 0)
                {
                    if (!ImageDBManager.isFileValid(image_path))
                    {
                        cur.moveToNext();
                        continue;
                    }
                }
                
                String bucket_name = cur.getString(idxBucketName);
                // The album key is the image path up to its last '/': "/s/DCIM/Camera/a.jpg" gives
                // "/s/DCIM/Camera". The MediaStore bucket id of that folder is also stored in
                // AlbumWorker for later lookups.
                int index = image_path.lastIndexOf('/');
                String album_path = image_path.substring(0, index);
                AlbumWorker.setBacketId(album_path, cur.getString(idxBucketId));
                if (mAlbumItemMap == null)
                    break;

                item = mAlbumItemMap.get(album_path);
                // A folder already seen gets its count increased. A thumbnail is loaded only while
                // bitmap is null, so if the first image's thumbnail comes back null, the next
                // image in the same folder is tried.
                if (item != null)
                {
                    item.image_count = item.image_count + 1;
                    if (item.bitmap == null)
                    {
                        item.image_arc = cur.getInt(idxImageArc);
                        item.id = cur.getLong(idxImageId);
                        item.bitmap = ImageDBManager.getBitmapMicoro(cur.getLong(idxImageId), item.image_arc);
                        item.image_path = image_path;
                    }
                }
                else
                {
                    // A folder seen for the first time becomes a default album that cannot be
                    // edited or deleted. It goes into mDefAlbumList until the user-album pass
                    // below may move it.
                    item = new AlbumItem();
                    item.album_path = album_path;
                    item.album_name = bucket_name;
                    item.image_path = image_path;
                    item.image_count = 1;
                    item.image_arc = cur.getInt(idxImageArc);
                    item.id = cur.getLong(idxImageId);
                    item.bitmap = ImageDBManager.getBitmapMicoro(cur.getLong(idxImageId), item.image_arc);
                    item.use_edit = false;
                    item.use_delete = false;
                    if (mAlbumItemMap == null)
                        break;

                    mAlbumItemMap.put(item.album_path, item);
                    if (mDefAlbumList == null)
                        break;

                    mDefAlbumList.add(item.album_path);
                }
                cur.moveToNext();
            }
            cur.close();
            if (prog != null)
            {
                prog.setProgress(100);
                progressHandler.obtainMessage(0, current, total).sendToTarget();
            }
        }
        // getMyBucketPaths returns null when the album root is missing or has no subfolders, so
        // this pass is skipped then.
        List<String> setAlbums = AlbumManager.getMyBucketPaths();
        if (setAlbums != null)
            for (String albumPath : setAlbums)
            {
                // A user album with no indexed images gets an empty entry named after its last
                // path segment: ".../x.album/Trip" is named "Trip".
                if (mAlbumItemMap != null && !mAlbumItemMap.containsKey(albumPath))
                {
                    item = new AlbumItem();
                    item.album_path = albumPath;
                    item.image_path = null;
                    item.image_count = 0;
                    int index = albumPath.lastIndexOf('/');
                    item.album_name = albumPath.substring(index + 1);
                    item.bitmap = null;
                    item.use_edit = true;
                    item.use_delete = true;
                    if (mAlbumItemMap == null)
                        break;

                    mAlbumItemMap.put(albumPath, item);
                    if (mMyAlbumList == null)
                        break;

                    mMyAlbumList.add(albumPath);
                }
                else
                {
                    if (mAlbumItemMap == null)
                        break;

                    // A user album that already has images found by the scan is marked editable
                    // and deletable and moved from the default list to the user list.
                    item = mAlbumItemMap.get(albumPath);
                    item.use_edit = true;
                    item.use_delete = true;
                    if (mMyAlbumList == null)
                        break;

                    mMyAlbumList.add(albumPath);
                    if (mDefAlbumList == null)
                        break;

                    mDefAlbumList.remove(albumPath);
                }
            }

        String sCarmaraBucketPath = AlbumManager.getCameraBucketPath();
        String sCarmaraBucketName = AlbumManager.getCameraBucketName();
        if (mAlbumItemMap != null)
        {
            // The camera folder is always listed as a default album. It gets an empty entry when
            // it has no indexed images; otherwise its scanned name is replaced by the configured
            // camera name.
            if (!mAlbumItemMap.containsKey(sCarmaraBucketPath))
            {
                AlbumItem cameraItem = new AlbumItem();
                cameraItem.album_path = sCarmaraBucketPath;
                cameraItem.image_path = null;
                cameraItem.image_count = 0;
                cameraItem.album_name = sCarmaraBucketName;

                if (mAlbumItemMap != null)
                    mAlbumItemMap.put(sCarmaraBucketPath, cameraItem);
                if (mDefAlbumList != null)
                    mDefAlbumList.add(sCarmaraBucketPath);
            }
            else
            {
                if (mAlbumItemMap != null)
                    item = mAlbumItemMap.get(sCarmaraBucketPath);
                item.album_name = sCarmaraBucketName;
            }
        }
        // Only the default list is sorted here; resetDisplayAlbumList sorts the user list when it
        // rebuilds the display.
        if (mDefAlbumList != null)
            Collections.sort(mDefAlbumList, mSortComp);
        resetDisplayAlbumList();
    }

    View findAlbmViewWithBucketId(String cBucketId)
    {
        // Uses View.findViewWithTag, which matches a grid child whose tag equals the given value.
        return mGridView.findViewWithTag(cBucketId);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 2 is the calendar opened in collage mode. A successful result that carries
        // data is passed on to this activity's caller, and the screen closes with a slide to the
        // right. A cancel or missing data leaves the grid open.
        if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is always consumed here. Other keys clear mQuitCheck and fall through to
        // super.onKeyDown at the end.
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // In collage mode back cancels the whole pick. In edit mode back only leaves edit
            // mode.
            if (mViewType == VIEW_TYPE_COLLAGE_MULTI_SEL)
            {
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
            else if (mViewType == VIEW_TYPE_MULTI_SEL)
            {
                clearMutiSelectType();
                mQuitCheck = false;
            }
            else
            {
                // Single-select mode needs two back presses within 3000 ms to exit. The first
                // press shows the quit toast and posts a reset.
                if (mQuitCheck == false)
                {
                    mQuitCheck = true;
                    AppUtil.showToast();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            mQuitCheck = false;
                        }
                    }, 3000);
                }
                else
                {
                    // onPause is called directly so NFC is disabled before System.exit ends the
                    // process.
                    onPause();
                    System.exit(0);
                }
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // The menu key does nothing in collage mode and leaves edit mode in edit mode. Only
            // single-select mode opens the option popup.
            if (mViewType == VIEW_TYPE_COLLAGE_MULTI_SEL)
                return true;
            else if (mViewType == VIEW_TYPE_MULTI_SEL)
            {
                clearMutiSelectType();
                return true;
            }
            OptionMenuPop menuPop = new OptionMenuPop(this);
            menuPop.show(menuPop, R.drawable.button_album_edit,
            R.drawable.button_album_help, new OptionMenuPop.MenuPopListener()
            {
                @Override
                public void onMenuClick(Object obj)
                {

                    // The popup reports the drawable id of the chosen item, so the ids passed to
                    // show double as menu ids.
                    switch ((Integer) obj)
                    {
                        case R.drawable.button_album_edit:
                            setMultiSelectType(null);
                            break;
                        case R.drawable.button_album_help:
                            HelpActivity.showHelp(AlbumActivity.this);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        if (keyCode != KeyEvent.KEYCODE_BACK)
        {
            mQuitCheck = false;
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Any touch hides the quit toast and clears mQuitCheck, so a back press after a touch
        // starts a new two-press sequence. The zero-delay runnable clears the flag again once the
        // current event has been handled.
        AppUtil.cancelToast();
        mQuitCheck = false;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                mQuitCheck = false;
            }
        }, 0);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // The view type and the selected paths are saved. The paths are restored in onCreate's
        // scan onPost. "select" is left out when nothing is selected, and onPost accepts a null
        // array.
        bundle.putInt("vtype", mViewType);
        int size = mSelectBucketPaths.size();
        if (size > 0)
        {
            String paths[] = new String[size];
            mSelectBucketPaths.toArray(paths);
            bundle.putStringArray("select", paths);
        }
    }

    //
    // AlbumItem 
    //
    public static class AlbumItem
    {
        /**
         * Folder path; this is also the map key and the value stored in mSelectBucketPaths and the
         * display lists.
         */
        public String album_path;
        public String album_name;
        /**
         * Path of the cover image, which is the newest indexed image because of the query order.
         * It is null for albums without images.
         */
        public String image_path = null;
        public long image_count = 0;
        /**
         * MediaStore id of the cover image; it is boxed and stays null for albums built without an
         * image row.
         */
        public Long id;
        /**
         * Both flags are true only for folders under the app's album root. Rows with both false
         * get no checkbox and ignore taps in edit mode.
         */
        public boolean use_edit = false;
        public boolean use_delete = false;
        /**
         * Value of the ORIENTATION column, passed to ImageDBManager.getBitmapMicoro along with the
         * image id.
         */
        public int image_arc = 0;
        /**
         * Cover thumbnail. When it is null the row shows its empty-album text instead of an image.
         */
        public Bitmap bitmap = null;
    }

    //
    // AlbumManager 
    //
    public static class AlbumManager
    {
        /**
         * Built lazily on first use. The constructor creates any missing folders and fixes all
         * paths for the life of the process.
         */
        static AlbumManager mInstance = null;
        String mPathAppRoot = null;
        String mCameraBucketName = null;
        String mPathCamera = null;
        File mFileAlbumRoot = null;
        String mPathMyAlbumRoot = null;

        static AlbumManager getInstance()
        {
            if (mInstance == null)
                mInstance = new AlbumManager();
            return mInstance;
        }

        /**
         * Returns the absolute path of the DCIM "Camera" folder, as built in the constructor.
         */
        public static String getCameraBucketPath()
        {
            final AlbumManager album = AlbumManager.getInstance();
            return album.mPathCamera;
        }

        static String getBucketId(String albumPath){
            // Returns the bucket id that the last scan stored for that folder; folders without
            // indexed images have no stored id there.
            return AlbumWorker.getBacketId(albumPath);
        }

        static String getCameraBucketName()
        {
            final AlbumManager album = AlbumManager.getInstance();
            return album.mCameraBucketName;
        }

        /**
         * Returns the album root path, recreating the app root and the album root when they are
         * missing. Returns "" when either folder cannot be created.
         */
        public static String getMyAlbumRootPath()
        {
            final AlbumManager album = AlbumManager.getInstance();
            String mPathMyAlbumRoot;
            if (album.mFileAlbumRoot.exists())
                mPathMyAlbumRoot = album.mPathMyAlbumRoot;
            else
            {
                File rootF = new File(album.mPathAppRoot);
                if (rootF.exists() || rootF.mkdir())
                    if (album.mFileAlbumRoot.exists() || album.mFileAlbumRoot.mkdir())
                        mPathMyAlbumRoot = album.mPathMyAlbumRoot;
                    else
                        mPathMyAlbumRoot = "";
                else
                    mPathMyAlbumRoot = "";
            }
            return mPathMyAlbumRoot;
        }

        /**
         * Lists the absolute paths of the album root's direct subfolders; files are filtered out.
         * Returns null instead of an empty list when the root is missing or has no subfolders.
         */
        public static List<String> getMyBucketPaths()
        {
            final AlbumManager album = AlbumManager.getInstance();
            List<String> paths = null;
            FileFilter fileFilter = new FileFilter()
            {
                @Override
                public boolean accept(File file)
                {
                    return file.isDirectory();
                }
            };
            if (album.mFileAlbumRoot.exists())
            {
                File[] files = album.mFileAlbumRoot.listFiles(fileFilter);
                if (files.length != 0)
                {
                    paths = new ArrayList<String>();
                    for (File folder : files)
                        paths.add(folder.getAbsolutePath());
                }
            }
            return paths;
        }

        static boolean isMyAlbumPath(String albumPath)
        {
            final AlbumManager album = AlbumManager.getInstance();
            boolean result = false;
            // Matches only folders exactly one level under the album root. With root
            // "/r/x.album/", "/r/x.album/Trip" matches. "/r/x.album/Trip/sub" has another '/'
            // after the root and fails, and the root itself fails because it lacks the trailing
            // slash.
            String albumRoot = new StringBuilder(album.mFileAlbumRoot.getAbsolutePath()).append("/").toString();
            if (albumPath.startsWith(albumRoot))
            {
                int start = albumRoot.length();
                int index = albumPath.indexOf('/', start);
                if (index < 0)
                    result = true;
            }
            return result;
        }

        public AlbumManager()
        {
            // The package name is lower-cased, and so is the external storage path in the next
            // step. A storage path of "/mnt/SDCARD" therefore gives an app root under
            // "/mnt/sdcard".
            String packageName = AppUtil.getContext().getPackageName().toLowerCase();
            File file;
            
            file = Environment.getExternalStorageDirectory();
            if (!file.exists())
                file.mkdir();
            mPathAppRoot = new StringBuilder(file.getAbsolutePath().toLowerCase()).append("/").append(packageName).toString();
            File appRootFile = new File(mPathAppRoot);
            if (!appRootFile.exists())
                appRootFile.mkdir();

            // The album root is named after the last package segment. A package "com.example.app"
            // gives "<app root>/app.album".
            int idx = packageName.lastIndexOf('.');
            if (idx > 0)
                packageName = packageName.substring(idx + 1);
            mPathMyAlbumRoot = new StringBuilder(mPathAppRoot).append("/").append(packageName).append(".album").toString();
            mFileAlbumRoot = new File(mPathMyAlbumRoot);
            if (!mFileAlbumRoot.exists())
                mFileAlbumRoot.mkdir();

            File dirDCIM = null;
            // On API 8 and later the public DCIM folder is used. If that call throws, or on older
            // versions, the relative path "sdcard/DCIM" is used and created when absent.
            if (Build.VERSION.SDK_INT >= 8)
            {
                try
                {
                    dirDCIM = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    dirDCIM = new File("sdcard/DCIM");
                    if (!dirDCIM.exists())
                        dirDCIM.mkdir();
                }
            }
            else
            {
                dirDCIM = new File("sdcard/DCIM");
                if (!dirDCIM.exists())
                    dirDCIM.mkdir();
            }

            // An empty resource string falls back to the name "Camera".
            mCameraBucketName = AppUtil.getString(R.string.album_info_defaultBucketName);
            mCameraBucketName.trim();
            if (mCameraBucketName == null || mCameraBucketName.length() == 0)
                mCameraBucketName = "Camera";
            mPathCamera = dirDCIM.getAbsolutePath();
            // The camera album is DCIM/Camera, created if missing. Its absolute path is the value
            // the scan compares folder keys against.
            File cameraDir = new File(new StringBuilder(mPathCamera).append("/Camera").toString());
            if (!cameraDir.exists())
                cameraDir.mkdir();
            mPathCamera = cameraDir.getAbsolutePath();
        }

        /**
         * Describes a folder as a map with "path", "name", "id" and "type" entries. The type is
         * "camera" for the camera folder, "myalbum" for a direct child of the album root and
         * "android" otherwise. The name is the last path segment. A null path returns null.
         */
        public static Map<String, String> getAlbum(String albumPath)
        {
            final AlbumManager album = AlbumManager.getInstance();
            Map<String, String> map;
            if (albumPath == null)
                map = null;
            else if (albumPath.equals(album.mPathCamera))
            {
                map = new HashMap<String, String>();
                map.put("path", album.mPathCamera);
                map.put("name", album.mCameraBucketName);
                map.put("id", AlbumWorker.getBacketId(album.mPathCamera));
                map.put("type", "camera");
            }   
            else
            {
                map = new HashMap<String, String>();
                map.put("path", albumPath);
                map.put("name", albumPath.substring(albumPath.lastIndexOf("/") + 1));
                map.put("id", AlbumWorker.getBacketId(albumPath));
                if (isMyAlbumPath(albumPath))
                    map.put("type", "myalbum");
                else
                    map.put("type", "android");
            }
            return map;
        }
    }

    //
    // Gridview Adapter
    //
    private class AlbumGridAdapter extends BaseAdapter
    {
        /**
         * Holds weak references to every inflated row, so recycle can release their drawables
         * without this list keeping rows alive.
         */
        private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

        public void recycle()
        {
            for (WeakReference<View> ref : mRecycleList)
            {
                View v = ref.get();
                RecycleUtils.recursiveRecycle(v);
            }
            mRecycleList.clear();
            mRecycleList = null;

            // Release the click listeners.
            mClickListener = null;
            mLongClickListener = null;
        }

        public int getCount()
        {
            // Reads the activity's display list directly and returns 0 once onDestroy has nulled
            // it.
            return AlbumActivity.this.mDisplayList == null ? 0 : AlbumActivity.this.mDisplayList.size();
        }

        public Object getItem(int position)
        {
            return AlbumActivity.this.mDisplayList == null ? null : AlbumActivity.this.mDisplayList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        OnClickListener mClickListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                // In single-select mode a tap stores the album in AlbumWorker and finishes this
                // screen. It then opens the "back" class, or the calendar when that extra is null,
                // for an album with images, and the frame view for an empty album. In collage mode
                // the previous path is remembered as "orgPath" and the calendar opens for result
                // code 2.
                if (mViewType != AlbumActivity.VIEW_TYPE_MULTI_SEL)
                {
                    AlbumItem tag = (AlbumItem) v.getTag();
                    String orgSelectPath = null;
                    if(mViewType == AlbumActivity.VIEW_TYPE_ONE_SEL){
                        AlbumWorker.setAlbumPath(tag.album_path);
                        finish();
                    }else if(mViewType == AlbumActivity.VIEW_TYPE_COLLAGE_MULTI_SEL)
                    {
                        orgSelectPath = AlbumWorker.getPath();
                        Log.e("AlbumActivity", "selectPath: " + tag.album_path);
                        AlbumWorker.setAlbumPath(tag.album_path);
                    }
                    Intent intent = new Intent();
                    Intent intent_back = getIntent();
                    @SuppressWarnings("unchecked")
                    Class clsBack = (Class) (intent_back.getExtras().get("back"));
                    if(mViewType == AlbumActivity.VIEW_TYPE_ONE_SEL)
                    {
                        if (tag.image_count > 0)
                            if (clsBack == null)
                                intent.setClass(AlbumActivity.this, CalendarViewActivity.class);
                            else
                                intent.setClass(AlbumActivity.this, clsBack);
                        else
                            intent.setClass(AlbumActivity.this, FrameViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                    }
                    else if(mViewType == AlbumActivity.VIEW_TYPE_COLLAGE_MULTI_SEL)
                    {
                        intent.setClass(AlbumActivity.this, CalendarViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("back", AlbumActivity.class);
                        intent.putExtra("selType", AlbumActivity.VIEW_TYPE_COLLAGE_MULTI_SEL);
                        intent.putExtra("limit", mSelectLimit);
                        intent.putExtra("orgPath", orgSelectPath);
                        startActivityForResult(intent, 2);
                    }
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                else
                {
                    // In edit mode a tap toggles the album's selection, and only for editable or
                    // deletable albums. The row's checkbox is updated directly, without notifying
                    // the adapter, and updateMultiTitle refreshes the buttons and caption.
                    AlbumItem tag = (AlbumItem) v.getTag();
                    final String albumPath = tag.album_path;
                    AlbumItem contacts = mAlbumItemMap.get(albumPath);
                    if (!contacts.use_edit && !contacts.use_delete)
                        return;
                    boolean bCheck = (mSelectBucketPaths.contains(albumPath) == false);
                    if (bCheck == false)
                        mSelectBucketPaths.remove(albumPath);
                    else
                        mSelectBucketPaths.add(albumPath);
                    CheckBox viewCheck = (CheckBox) v.findViewById(R.id.idCheck);
                    viewCheck.setChecked(bCheck);
                    updateMultiTitle();
                }
            }
        };

        private int mViewResourceId = R.layout.activity_album_select_row;
        /**
         * Works only in single-select mode. An editable album enters edit mode with itself
         * pre-selected; any other album shows the not-editable alert. Returning true consumes the
         * press, while returning false in other modes leaves it to normal click handling.
         */
        OnLongClickListener mLongClickListener = new OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (mViewType != AlbumActivity.VIEW_TYPE_ONE_SEL)
                    return false;

                AlbumItem tag = (AlbumItem) v.getTag();
                final String bucket_id = tag.album_path;
                AlbumItem contacts = mAlbumItemMap.get(bucket_id);
                if (contacts.use_edit || contacts.use_delete)
                    setMultiSelectType(bucket_id);
                else
                    AlertWorker.showAlertOK(AlbumActivity.this, R.string.album_error_not_edit, null);
                return true;
            }
        };

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Worked out once, on the first row. A width of 1080 with a cell size of 98.7 gives
            // 1080 / ceil(98.7) = 1080 / 99 = 10 columns.
            if (AlbumActivity.this.NUM_COLUMNS == 0)
            {
                int width = mGridView.getWidth();
                AlbumActivity.this.NUM_COLUMNS = width / (int) Math.ceil(AlbumActivity.this.BITMAP_PIXEL_SIZE);
                mGridView.setNumColumns(AlbumActivity.this.NUM_COLUMNS);
            }
            View view = convertView;
            // New rows are inflated only when no recycled view is passed in, and each new row is
            // recorded for recycle().
            if (view == null)
            {
                LayoutInflater vi = (LayoutInflater) AlbumActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(mViewResourceId, null);
                WeakReference<View> ref = new WeakReference<View>(view);
                mRecycleList.add(ref);
            }
            AlbumItem contacts = AlbumActivity.this.mDisplayList == null ? null : AlbumActivity.this.mAlbumItemMap.get(AlbumActivity.this.mDisplayList
                    .get(position));
            // A display path with no map entry gets no listeners, so a tap cannot reach a stale or
            // missing tag.
            if (contacts == null)
            {
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }
            else
            {
                view.setOnClickListener(mClickListener);
                view.setOnLongClickListener(mLongClickListener);
                AlbumItem tag = (AlbumItem) view.getTag();
                // The image is rebound only when the row's tag points to a different album, so a
                // reused row that already shows this album keeps its image.
                if (tag == null || tag.album_path.equals(contacts.album_path) == false)
                {
                    view.setTag(contacts);
                    ImageView imgView = (ImageView) view.findViewById(R.id.idImage);
                    if (contacts.bitmap != null)
                    {
                        imgView.setImageBitmap(contacts.bitmap);
                        view.findViewById(R.id.idTextEmpty).setVisibility(View.INVISIBLE);
                        imgView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        imgView.setVisibility(View.INVISIBLE);
                        view.findViewById(R.id.idTextEmpty).setVisibility(View.VISIBLE);
                    }
                }
                // The checkbox shows only in edit mode and only for editable or deletable albums.
                // It is disabled and not clickable, so taps reach the row's click listener, which
                // does the toggling.
                CheckBox viewCheck = (CheckBox) view.findViewById(R.id.idCheck);
                if (mViewType != AlbumActivity.VIEW_TYPE_MULTI_SEL)
                    viewCheck.setVisibility(View.INVISIBLE);
                else if (!contacts.use_edit && !contacts.use_delete)
                    viewCheck.setVisibility(View.INVISIBLE);
                else
                {
                    boolean bCheck = mSelectBucketPaths.contains((contacts.album_path));
                    viewCheck.setChecked(bCheck);
                    viewCheck.setVisibility(View.VISIBLE);
                }
                viewCheck.setEnabled(false);
                viewCheck.setClickable(false);

                TextView title = (TextView) view.findViewById(R.id.idTitle);
                // Title and count are refreshed on every call, since a rescan or rename can change
                // them without changing the tag.
                title.setText(contacts.album_name);
                TextView count = (TextView) view.findViewById(R.id.idCount);
                count.setText(String.valueOf(contacts.image_count));
            }
            return view;
        }
    }

    protected void onStart()
    {
        super.onStart();
        
        // Every start after the first rescans the image index, because images may have changed
        // while another screen was on top.
        if(mCreate)
            mCreate = false;
        else
        {
            // The grid is emptied first so it does not show stale rows while the rescan runs.
            mDisplayList.clear();
            if (mGridView != null)
                ((BaseAdapter) mGridView.getAdapter()).notifyDataSetChanged();

            final ContentResolver resolver = getContentResolver();
            final ProgressBar prog = (ProgressBar) findViewById(R.id.idProgressBar);
            prog.setProgress(0);
            
            mProgText.setText("");
            prog.setVisibility(View.VISIBLE);
            mProgText.setVisibility(View.VISIBLE);
            ProgressAsyncBar pro = new ProgressAsyncBar();
            pro.run(this, new ProgressAsyncBar.OnTaskListener()
            {
                @Override
                public void onData()
                {
                    if (isDestroy)
                        return;
                    try
                    {
                        Cursor cur =
                                MediaStore.Images.Media.query(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                                        MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media._ID,
                                        MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.SIZE }, null,
                                        MediaStore.Images.Media.DATE_TAKEN + " COLLATE LOCALIZED DESC");
                        if (cur != null)
                        {
                            int idxBucketId = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                            int idxBucketName = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                            int idxImagePath = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            int idxImageId = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                            int idxImageArc = cur.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                            int idxSize = cur.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

                            // Keeps the previous items so a rescan can reuse them. Editable flags
                            // and existing thumbnails carry over, and whatever is left in
                            // oldItemMap at the end marks folders that have disappeared. The
                            // default and user lists are not cleared, so reused folders keep their
                            // place.
                            Map<String, AlbumItem> oldItemMap = new HashMap<String, AlbumItem>();
                            oldItemMap.putAll(mAlbumItemMap);
                            mAlbumItemMap.clear();

                            AlbumItem item;
                            if (cur != null)
                            {
                                int count = cur.getCount();
                                cur.moveToFirst();
                                int total = cur.getCount();
                                int current = 0;
                                if (prog != null)
                                {
                                    prog.setMax(100);
                                    mProgressHandler.obtainMessage(0, current, total).sendToTarget();
                                }

                                for (int i = 0; i < count; i++)
                                {
                                    if (prog != null)
                                    {
                                        prog.setProgress((int) (((float) current / total) * 100));
                                        mProgressHandler.obtainMessage(0, ++current, total).sendToTarget();
                                    }
                                    String image_path = cur.getString(idxImagePath);
                                    if (image_path == null || image_path.length() == 0)
                                    {
                                        cur.moveToNext();
                                        continue;
                                    }

                                    if (cur.getLong(idxSize) == 0)
                                    {
                                        if (!ImageDBManager.isFileValid(image_path))
                                        {
                                            cur.moveToNext();
                                            continue;
                                        }
                                    }
                                    
                                    String bucket_name = cur.getString(idxBucketName);
                                    int index = image_path.lastIndexOf('/');
                                    String album_path = image_path.substring(0, index);
                                    AlbumWorker.setBacketId(album_path, cur.getString(idxBucketId));
                                    item = mAlbumItemMap.get(album_path);
                                    if (item != null)
                                    {
                                        item.image_count = item.image_count + 1;
                                        if (item.bitmap == null)
                                        {
                                            item.image_arc = cur.getInt(idxImageArc);
                                            item.id = cur.getLong(idxImageId);
                                            item.bitmap = ImageDBManager.getBitmapMicoro(cur.getLong(idxImageId), item.image_arc);
                                            item.image_path = image_path;
                                        }
                                    }
                                    else if ((item = oldItemMap.get(album_path)) == null)
                                    {
                                        item = new AlbumItem();
                                        item.album_path = album_path;
                                        item.album_name = bucket_name;
                                        item.image_path = image_path;
                                        item.image_arc = cur.getInt(idxImageArc);
                                        item.id = cur.getLong(idxImageId);
                                        item.bitmap = ImageDBManager.getBitmapMicoro(cur.getLong(idxImageId), item.image_arc);
                                        item.use_edit = false;
                                        item.use_delete = false;
                                        item.image_count = 1;
                                        mAlbumItemMap.put(item.album_path, item);
                                        mDefAlbumList.add(item.album_path);
                                    }
                                    else
                                    {
                                        item.image_count = 1;
                                        mAlbumItemMap.put(item.album_path, item);
                                        item.id = cur.getLong(idxImageId);
                                        if (item.bitmap == null)
                                            item.bitmap = ImageDBManager.getBitmapMicoro(cur.getLong(idxImageId), item.image_arc);
                                        oldItemMap.remove(album_path);
                                    }
                                    cur.moveToNext();
                                }
                                cur.close();
                                if (prog != null)
                                {
                                    prog.setProgress(100);
                                    mProgressHandler.obtainMessage(0, current, total).sendToTarget();
                                }
                            }

                            List<String> setAlbums = AlbumManager.getMyBucketPaths();
                            if (setAlbums != null)
                                for (String albumPath : setAlbums)
                                {
                                    // A user album with no images in this scan is reused with
                                    // count 0 and no cover, or created when unseen and added to
                                    // the user list.
                                    if (!mAlbumItemMap.containsKey(albumPath))
                                    {
                                        item = oldItemMap.get(albumPath);
                                        if (item == null)
                                        {
                                            item = new AlbumItem();
                                            item.album_path = albumPath;
                                            item.image_path = null;
                                            item.image_count = 0;
                                            int index = albumPath.lastIndexOf('/');
                                            item.album_name = albumPath.substring(index + 1);
                                            item.bitmap = null;
                                            item.use_edit = true;
                                            item.use_delete = true;
                                            mMyAlbumList.add(albumPath);
                                        }
                                        else
                                        {
                                            item.image_count = 0;
                                            item.bitmap = null;
                                            oldItemMap.remove(albumPath);
                                        }
                                        mAlbumItemMap.put(item.album_path, item);
                                    }
                                    else
                                    {
                                        // A user album whose folder was found through images and
                                        // is still listed as a default album is promoted to the
                                        // user list as editable and deletable.
                                        if (mDefAlbumList.contains(albumPath) == true)
                                        {
                                            item = mAlbumItemMap.get(albumPath);
                                            item.use_edit = true;
                                            item.use_delete = true;
                                            mMyAlbumList.add(albumPath);
                                            mDefAlbumList.remove(albumPath);
                                        }
                                    }
                                }

                            // Paths still in oldItemMap no longer exist as image folders or user
                            // albums, so they are dropped from whichever list holds them.
                            for (String albumPath : oldItemMap.keySet())
                            {
                                if (mMyAlbumList.contains(albumPath))
                                    mMyAlbumList.remove(albumPath);
                                else if (mDefAlbumList.contains(albumPath))
                                    mDefAlbumList.remove(albumPath);
                            }
                            oldItemMap.clear();
                            Collections.sort(mDefAlbumList, mSortComp);
                        }
                    }
                    catch (NullPointerException e)
                    {
                        return;
                    }
                }

                @Override
                public void onPost(Intent data)
                {
                    if (isDestroy)
                        return;
                    try
                    {
                        prog.setVisibility(View.GONE);
                        mProgText.setVisibility(View.GONE);
                        // Rebuilds the display list in the current mode's order and notifies the
                        // grid.
                        resetDisplayAlbumList();
                    }
                    catch (NullPointerException e)
                    {
                        return;
                    }
                }
            });
        }
    }

    protected void onDestroy()
    {
        // Set before anything is released, so scan or delete callbacks still in flight see it and
        // return early.
        isDestroy = true;

        super.onDestroy();
        
        nfcManager = null;
        
        if (mGridView != null)
        {
            // The adapter releases its rows' drawables before it is detached. After that the grid,
            // buttons and all collections are nulled, and any late callback that misses the flag
            // hits a NullPointerException, which its catch absorbs.
            AlbumGridAdapter adapter = (AlbumGridAdapter) mGridView.getAdapter();
            if (adapter != null)
                adapter.recycle();
            mGridView.setAdapter(null);
            mGridView = null;
        }
        mBtnEdit = null;
        mBtnDelete = null;

        if (mAlbumItemMap != null)
        {
            mAlbumItemMap.clear();
            mAlbumItemMap = null;
        }

        if (mDefAlbumList != null)
        {
            mDefAlbumList.clear();
            mDefAlbumList = null;
        }

        if (mMyAlbumList != null)
        {
            mMyAlbumList.clear();
            mMyAlbumList = null;
        }

        if (mDisplayList != null)
        {
            mDisplayList.clear();
            mDisplayList = null;
        }

        if (mSelectBucketPaths != null)
        {
            mSelectBucketPaths.clear();
            mSelectBucketPaths = null;
        }
        
        AppUtil.destoryToast();
        mProgText = null;
        mProgressHandler = null;

        // Releases drawables across the whole view tree and then requests a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }
}
