/*
 * Shows the current photo list as a swipeable pager with a horizontal film strip under it, plus a
 * header with location and count, an empty view and a load-progress overlay. It observes the
 * shared PocketPhotoDoc singleton from onCreateView to onDestroy, and image-info notifications run
 * update(), which rebuilds both adapters from the document's list and reselects the document's
 * selected photo. Both views share one list and one selection path: a page swipe or a strip tap
 * calls changePagerInfo and then changeFilmStripItemPos, which writes the chosen id back to the
 * document. initialize() must run after onCreateView and before the header toggle or any refresh
 * touches the strip behavior.
 */
package com.lge.media.lgpocketphoto.view;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.adapter.FilmStripAdapter;
import com.lge.media.lgpocketphoto.adapter.PhotoPagerAdapter;
import com.lge.media.lgpocketphoto.custom.dialog.BaseBottomSheetBehavior;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.utill.IItemSelectListener;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.Observable;

public class PhotoViewFragment extends BaseFragment {

    private static final String LOG_TAG = "PhotoViewFragment";

    TextView mPhotoLoc;
    TextView mPhotoCount;
    ImageView mArrow;
    RecyclerView mFilmStrip;

    ViewPager mPager;

    View mPhotoInfo;
    ViewGroup mFilmStripLayer;

    PhotoPagerAdapter mContentAdapter;
    FilmStripAdapter mFilmStripAdapter;

    BaseBottomSheetBehavior mFilimStripBehavior;

    /**
     * Desired strip state that displayFilmStripState() applies; it starts shown and is cleared
     * when the list is empty or a gallery result arrives.
     */
    boolean isFilmStripVisible = true;

    View mEmptyView;
    View mLoadProgress;
    TextView mLoadPercent;
    ProgressBar mLoadProgressBar;


    /**
     * Result bundle held by saveResultData() until update() runs with loaded data; update() then
     * applies it and clears it, so each saved result is applied at most once.
     */
    Bundle mUpdateData = null;

    public PhotoViewFragment() {
        Log.d(LOG_TAG, "new PhotoViewFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        final View root = inflater.inflate(R.layout.fragment_photo_view, container, false);

        mPhotoInfo = root.findViewById(R.id.id_photo_info);

        mPhotoLoc = (TextView) root.findViewById(R.id.id_photo_loc);
        mPhotoCount = (TextView)  root.findViewById(R.id.id_photo_count);
        mArrow = (ImageView)  root.findViewById(R.id.id_arrow);

        mPager = (ViewPager) root.findViewById(R.id.id_content_view);

        mFilmStripLayer = (ViewGroup) root.findViewById(R.id.id_strip_layer);

        mFilmStrip = (RecyclerView) root.findViewById(R.id.id_film_strip);

        mEmptyView = root.findViewById(R.id.id_empty_photo);
        mEmptyView.setVisibility(View.GONE);

        mLoadProgress = root.findViewById(R.id.id_load_progress);
        mLoadPercent = (TextView)  mLoadProgress.findViewById(R.id.id_load_per);
        mLoadProgressBar = (ProgressBar)  mLoadProgress.findViewById(R.id.id_load_progress_bar);

        mLoadProgressBar.setMax(100);
        mLoadProgressBar.setProgress(0);
        mLoadProgress.setVisibility(View.GONE);

        // Paired with deleteObserver in onDestroy; document notifications reach update(Observable,
        // Object) in between.
        PocketPhotoDoc.getInstance().addObserver(this);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PocketPhotoDoc.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PocketPhotoBaseActivity) getActivity()).setTitle(R.string.desc_photo_view_title);
    }


    /**
     * Both adapters receive the same list object from the document. The strip behavior created
     * here is needed by displayFilmStripState and by the header click handler, so neither may run
     * before this method.
     */
    public void initialize() {
        Log.d(LOG_TAG, "initialize");
        ArrayList<PhotoItem> currentList = PocketPhotoDoc.getInstance().getCurrentPhotoItems();

        Log.d(LOG_TAG , "currentList : " + currentList +  ", this size: " + currentList.size());

        mPhotoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike displayFilmStripState, the tap toggle keeps the layer VISIBLE while
                // hiding and does not skip the collapsed state.
                if (mFilimStripBehavior.isShow()) {
                    mArrow.setBackgroundResource(R.drawable.btn_arrow_down_01);
                    mFilmStripLayer.setVisibility(View.VISIBLE);
                    mFilimStripBehavior.setSkipCollapsed(false);
                    mFilimStripBehavior.hide();

                    isFilmStripVisible = false;
                } else {
                    mArrow.setBackgroundResource(R.drawable.btn_arrow_up_01);
                    mFilmStripLayer.setVisibility(View.VISIBLE);
                    mFilimStripBehavior.setSkipCollapsed(false);
                    mFilimStripBehavior.show();

                    isFilmStripVisible = true;
                }
            }
        });

        mContentAdapter = new PhotoPagerAdapter(getActivity(), R.layout.photo_pager_row, currentList);
        mPager.setAdapter(mContentAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                changePagerInfo(position);
                // A pager change scrolls the strip to match; the announcement is 1-based, so
                // position 2 of 10 is read as page "3".
                changeFilmStripItemPos(position, true);
                ((PocketPhotoBaseActivity)getActivity()).announceForAccessibility(
                        Utils.getStringFormat(R.string.desc_view_pager_focus, mContentAdapter.getCount(), String.valueOf(position + 1)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilmStrip.setLayoutManager(layoutManager);
        mFilmStrip.setHasFixedSize(true);

        mFilmStripAdapter = new FilmStripAdapter(getActivity(), R.layout.row_filim_strip, currentList);
        mFilmStrip.setAdapter(mFilmStripAdapter);

        // Adds 4 dp of spacing between strip items.
        mFilmStrip.addItemDecoration(new FilmStripAdapter.RecyclerViewDecoration(Utils.dpToPx(4)));

        mFilmStripAdapter.setSelectListener(new IItemSelectListener() {
            @Override
            public void onSelect(int pos) {
                changePagerInfo(pos);
                changeFilmStripItemPos(pos, true);
            }
        });

        mFilimStripBehavior = new BaseBottomSheetBehavior(mFilmStripLayer);

        displayFilmStripState();

        // Data is not loaded yet, so show the overlay; updateLoadPercent fills it meanwhile, and
        // update() hides it once loading finishes.
        if(!PocketPhotoDoc.getInstance().isOnLoadData()) {
            mLoadProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops adapter and view references; the delayed strip scroll checks mFilmStrip for null, so
     * it does nothing after this has run.
     */
    public void finalize() {
        mContentAdapter = null;
        mPager = null;
        mFilmStripAdapter = null;
        mFilmStripLayer = null;
        mFilmStrip = null;
    }

    /**
     * Rebuilds both views from the document, but only once isOnLoadData() is true; earlier calls
     * return at once.
     */
    public void update() {
        Log.d(LOG_TAG, "update");
        if(!PocketPhotoDoc.getInstance().isOnLoadData()) {
            return;
        }
        mLoadProgress.setVisibility(View.GONE);

        // Starts from the pager's page, which is kept if the selected id is set but absent from
        // the list; a zero id picks the first item. Example: ids [7, 9, 12] with selected id 9
        // give index 1.
        int selectCurrentItem =  mPager.getCurrentItem();
        ArrayList<PhotoItem>  photoItems =  PocketPhotoDoc.getInstance().getCurrentPhotoItems();

        long selectedPhotoId = PocketPhotoDoc.getInstance().getSelectPhotoId();

        if(photoItems != null  ) {
            if ( selectedPhotoId != 0) {
                for(int i =0;  i < photoItems.size() ; i++) {
                    if(photoItems.get(i).getId() == selectedPhotoId) {
                        selectCurrentItem = i;
                        break;
                    }
                }
            } else {
                selectCurrentItem = 0;
            }
        }

        // An empty list forces the strip hidden, disables the header toggle and shows the empty
        // view.
        if(photoItems.size() == 0) {
            isFilmStripVisible = false;

            mPhotoInfo.setEnabled(false);
            mEmptyView.setVisibility(View.VISIBLE);

        } else {
            mPhotoInfo.setEnabled(true);
            mEmptyView.setVisibility(View.GONE);
        }

        displayFilmStripState();

        if (mFilmStripAdapter != null)  {
            mFilmStripAdapter.setList(photoItems);
            mFilmStripAdapter.notifyDataSetChanged();
        }

        if (mContentAdapter != null) {
            mContentAdapter.setList(photoItems);
            mContentAdapter.notifyDataSetChanged();
            // Setting the adapter again makes the pager drop its pages and build them anew from
            // the new list.
            mPager.setAdapter(mContentAdapter);
        }

        changePagerInfo(selectCurrentItem);
        changeFilmStripItemPos(selectCurrentItem, false);

        Log.d(LOG_TAG, "selectCurrentItem: " + selectCurrentItem);

        // Applies a result saved before loading finished, after the lists have been refreshed.
        if(mUpdateData != null ) {
            requestResultUpdate(mUpdateData);
        }
        mUpdateData = null;
    }

    /**
     * Null bundles are ignored, so an earlier pending result is not erased; a newer non-null
     * bundle replaces it.
     */
    public void saveResultData(Bundle bundle) {
        if(bundle != null ) {
            mUpdateData = bundle;
        }
    }

    /**
     * Applies a result from the gallery, camera or edit screens: reloads both adapters from the
     * document's list and selects the photo whose id is in result_photoitem_id. Other codes are
     * ignored, and nothing happens before initialize() has created the adapters.
     */
    public void requestResultUpdate(Bundle bundle) {
        Log.d(LOG_TAG, "requestResultUpdate");

        if(mFilmStripAdapter == null || mContentAdapter == null) {
            return;
        }

        int code = bundle.getInt("update_code");

        if(code == Define.REQUEST_CODE_GALLERY
                || code == Define.REQUEST_CODE_PICK_FROM_CAMERA
                || code == Define.REQUEST_CODE_EDIT
                ) {


            long updatedBucketId = bundle.getLong("result_bucket_id", 0);
            long updatedPhotoId = bundle.getLong("result_photoitem_id", 0);

            Log.d(LOG_TAG, "requestResultUpdate bucketId: " + updatedBucketId);
            Log.d(LOG_TAG, "requestResultUpdate photoId: " + updatedPhotoId);

            ArrayList<PhotoItem> photoItems =  PocketPhotoDoc.getInstance().getCurrentPhotoItems();

            if(photoItems.size() == 0 ) {
                isFilmStripVisible = false;
            }

            // A gallery result always hides the strip, whatever its earlier state.
            if(code == Define.REQUEST_CODE_GALLERY ) {
                isFilmStripVisible = false;
            }

            displayFilmStripState();


            // An absent id (default 0), an id not in the list or an empty list all give position
            // 0.
            int selectItemPos = getItemIdToPosition(photoItems, updatedPhotoId);

            mContentAdapter.setList(photoItems);
            mFilmStripAdapter.setList(photoItems);

            Log.d(LOG_TAG, "requestResultUpdate selectItemPos: " + selectItemPos);

            mContentAdapter.notifyDataSetChanged();
            mFilmStripAdapter.notifyDataSetChanged();

            mPager.setAdapter(mContentAdapter);
            // The strip also gets its adapter again so it rebinds every row to the new list.
            mFilmStrip.setAdapter(mFilmStripAdapter);

            changePagerInfo(selectItemPos);
            changeFilmStripItemPos(selectItemPos, true);
        }
    }



    /**
     * Observer callback. arg is unboxed to an int, so it must be an Integer; only image-info
     * notifications trigger a rebuild.
     */
    public void update(Observable o, Object arg) {
        Log.d(LOG_TAG, "Observable update");
        Log.d(LOG_TAG, "arg: " + arg  +  ", Observable o: " + o.toString());
         int updateType = (int) arg;
        if(updateType == Define.OBSERVERS_UPDATE_IMAGE_INFO) {
            update();
        }
    }

    /**
     * May be called off the UI thread, because the view changes are posted with runOnUiThread. The
     * bar's max is 100, so 45 shows "45 %" and a bar at 45 of 100.
     */
    public void updateLoadPercent(final int per) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadPercent.setText(per + " %");
                mLoadProgressBar.setProgress(per);
                mLoadProgress.setContentDescription(Utils.getStringFormat(R.string.desc_photo_view_loading_image , String.valueOf(per)));
            }
        });
    }

    /**
     * Applies isFilmStripVisible to the arrow, the layer and the bottom-sheet behavior; hiding
     * makes the layer INVISIBLE, so it keeps its layout space.
     */
    private void displayFilmStripState() {
        if (isFilmStripVisible) {
            mArrow.setBackgroundResource(R.drawable.btn_arrow_up_01);

            mFilmStripLayer.setVisibility(View.VISIBLE);
            mFilimStripBehavior.setSkipCollapsed(true);
            mFilimStripBehavior.show();

        } else {
            mArrow.setBackgroundResource(R.drawable.btn_arrow_down_01);

            mFilmStripLayer.setVisibility(View.INVISIBLE);
            mFilimStripBehavior.setSkipCollapsed(true);
            mFilimStripBehavior.hide();
        }
    }

    /**
     * Marks pos selected in the strip, records its item's id as the document's selection, then
     * scrolls the strip after 100 ms.
     */
    private void changeFilmStripItemPos(final int pos , final boolean isSmooth) {

        mFilmStripAdapter.setSelectedIndex(pos);
        PhotoItem item =  (PhotoItem)mFilmStripAdapter.getItem(pos);
        if(item != null) {
            PocketPhotoDoc.getInstance().setSelectPhotoId(item.getId());
        }
        // The Handler binds to the calling thread's looper, so callers must be on a thread that
        // has one, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d(LOG_TAG, "changeFilmStripItemPos pos: " + pos + ", isSmooth: " + isSmooth);
                if(mFilmStrip != null) {
                    FilmStripAdapter adapter = (FilmStripAdapter)mFilmStrip.getAdapter();
                    // Offset is half the strip width minus half the item width: a 1080 px strip
                    // with 200 px items gives 440, which puts the item's left edge at 440 and its
                    // center at 540.
                    LinearLayoutManager layoutManager =  (LinearLayoutManager) mFilmStrip.getLayoutManager();
                    // center the selected item in the strip
                    layoutManager.scrollToPositionWithOffset(pos , mFilmStrip.getWidth() /2  - adapter.getItemWidth() /2);
                }
            }
        }, 100);
    }

    /**
     * The header shows the bucket name and a 1-based counter over the bucket's total size, not
     * over the list length: pos 2 of 10 shows "3/10", and an empty bucket shows "0". The method
     * ends by moving the pager smoothly to pos.
     */
    private void changePagerInfo(int pos) {

        String bucketName = PocketPhotoDoc.getInstance().getCurrentBucketName();
        int bucketTotalSize = PocketPhotoDoc.getInstance().getCurrentBucketSize();

        mPhotoLoc.setText(bucketName);

        if(bucketTotalSize == 0) {
            mPhotoCount.setText("0");
        } else {
            mPhotoCount.setText(String.valueOf(pos+1) + "/" + String.valueOf(bucketTotalSize));
            // The empty view is hidden only once loading has finished.
            if(PocketPhotoDoc.getInstance().isOnLoadData()) {
                mEmptyView.setVisibility(View.GONE);
            }
        }



        mPager.setCurrentItem(pos , true);
    }

    /**
     * Linear search by id that returns the first match, or 0 when nothing matches, so callers fall
     * back to the first item.
     */
    public int getItemIdToPosition(ArrayList<PhotoItem> items, long id) {
        int size = items.size();
        for(int pos =0; pos < size ; pos++) {
            PhotoItem item = items.get(pos);
            if(item.getId() == id) {
                return pos;
            }
        }
        return 0;
    }
}
