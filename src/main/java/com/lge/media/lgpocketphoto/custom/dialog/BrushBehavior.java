/*
 * Drives the brush bottom sheet, which has two panels: a style panel with seven size buttons and
 * an inverted alpha seek bar, and a sample panel with a three-page horizontal pager of brush
 * thumbnails plus a page indicator. setupView loads size, alpha and sample from the PocketPhotoDoc
 * preferences, builds both panels and shows the one matching mMenuType. menuToggle later swaps the
 * panels and rebinds the function buttons. Each user choice goes to
 * mDialogEventListener.onSelectItem as one int whose range tells its kind: raw alpha 0–255, size
 * index plus 300, or sample index plus 400.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lge.media.lgpocketphoto.PocketPhotoBaseActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.custom.indicator.CircleRecyclerIndicator;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BrushItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.List;

public class BrushBehavior extends MenuBottomSheetBehavior {

    private static final String LOG_TAG = "BrushBehavior";
    /**
     * Offsets added to indices before they are reported: size buttons send 300–306, and sample
     * thumbnails are tagged and reported as 400 plus their list index, which keeps both apart from
     * alpha values 0–255.
     */
    public static final int TYPE_STYLE = 300;
    public static final int TYPE_SAMPLE = 400;

    Context mContext;
    LayoutInflater mInflater;

    ViewGroup mStyleView, mSampleView;

    RecyclerView mPager;
    SeekBar mSeekbar;

    PagerSnapHelper mSnapHelper;
    LinearLayoutManager mLinearLayoutManager;
    CircleRecyclerIndicator mIndicator;

    ViewPagerAdapter mPagerAdapter;

    /**
     * Selects the visible panel. setupView does not reset it, so a rebuilt sheet reopens on the
     * last panel chosen through menuToggle.
     */
    int mMenuType = TYPE_STYLE;
    /**
     * Defaults match reset: size index 3 (stored brush size 9), full opacity 255 and the first
     * sample. The inner pager adapter also reads and writes mBrushSampleIndex.
     */
    int mBrushSizeIndex = 3, mBrushAlpha = 255, mBrushSampleIndex = 0;

    public BrushBehavior(Context context, View view) {
        super(context, view);

        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The snap helper, layout manager and adapter are created once here and attached to the
        // RecyclerView found each time setupView runs.
        mSnapHelper = new PagerSnapHelper();
        mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mPagerAdapter = new ViewPagerAdapter(mContext, R.layout.row_view_pager_brush);
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        Log.d("TAG", "brush size : " + PocketPhotoDoc.getInstance().getPreferencesBrushSize());
        // Stored sizes are odd values from 3 upward and map to a button index by (size - 3) / 2.
        // For example, a stored 9 gives index 3, and index 6 corresponds to size 15. reset applies
        // the inverse, index * 2 + 3.
        mBrushSizeIndex = (PocketPhotoDoc.getInstance().getPreferencesBrushSize() - 3) / 2;
        mBrushAlpha = PocketPhotoDoc.getInstance().getPreferencesBrushAlpha();
        mBrushSampleIndex = PocketPhotoDoc.getInstance().getPreferencesBrushSample();
        // Both panels are built each time even though only one is shown, so menuToggle only has to
        // flip visibility.
        setupStyleView(view);
        setupSampleView(view);
        if (mMenuType == TYPE_STYLE) {
            mStyleView.setVisibility(View.VISIBLE);
            mSampleView.setVisibility(View.GONE);

            setType(TYPE_BRUSH);
        } else {
            mStyleView.setVisibility(View.GONE);
            mSampleView.setVisibility(View.VISIBLE);

            setType(TYPE_BRUSH_KINDS);
        }
    }

    private void setupStyleView(View view) {
        mStyleView = view.findViewById(R.id.id_brush_style);

        // The seven size buttons are looked up by resource name id_size_0 to id_size_6. The index
        // stored as each view's tag is what the click handler reads back.
        for (int i = 0; i < 7; i++) {
            RelativeLayout layout = null;
            Log.d(LOG_TAG, "id_size_" + i);
            try {
                layout = mStyleView.findViewById(Utils.getResourceId(mContext, "id", "id_size_" + i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    refreshBrushSizeSelect(index);
                    if (mDialogEventListener != null) {
                        // Size choices are reported as 300 + index, so the fourth button sends
                        // 303.
                        mDialogEventListener.onSelectItem(index + TYPE_STYLE);
                    }
                }
            });
        }

        refreshBrushSizeSelect(mBrushSizeIndex);

        mSeekbar = mStyleView.findViewById(R.id.id_alpha);
        // The bar is inverted: progress = 255 - alpha. Alpha 255 puts the thumb at 0, and a
        // progress of 55 reports alpha 200.
        mSeekbar.setMax(255);
        mSeekbar.setProgress(255 - mBrushAlpha);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (mDialogEventListener != null) {
                    // fromUser is not checked, so the setProgress call in reset also reports the
                    // alpha whenever it moves the bar. The initial setProgress above runs before
                    // this listener is attached and reports nothing.
                    mDialogEventListener.onSelectItem(255 - s.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Marks only the button at selectIndex as selected and gives every button a content
     * description with its one-based number. An index outside 0–6 leaves all seven unselected.
     */
    private void refreshBrushSizeSelect(int selectIndex) {
        for (int i = 0; i < 7; i++) {
            RelativeLayout layout = null;
            Log.d(LOG_TAG, "id_size_" + i);
            try {
                layout = mStyleView.findViewById(Utils.getResourceId(mContext, "id", "id_size_" + i));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (selectIndex == i) {
                layout.setSelected(true);
                layout.setContentDescription(Utils.getStringFormat(R.string.desc_edit_brush_size_selected, String.valueOf(i + 1)));
            } else {
                layout.setSelected(false);
                layout.setContentDescription(Utils.getStringFormat(R.string.desc_edit_brush_size_selected, String.valueOf(i + 1)));
            }
        }
    }

    private void setupSampleView(View view) {
        mSampleView = view.findViewById(R.id.id_brush_sample);

        mPager = mSampleView.findViewById(R.id.id_menu_pager);
        mPager.setAdapter(mPagerAdapter);
        mPager.setLayoutManager(mLinearLayoutManager);
        mSnapHelper.attachToRecyclerView(mPager);

        // The adapter copies the items from PocketPhotoDoc. The pager still has exactly three
        // pages however many items the list holds.
        mPagerAdapter.setList(PocketPhotoDoc.getInstance().getBrushItems());
        mPagerAdapter.notifyDataSetChanged();

        // init after setadapter
        mPager.removeOnChildAttachStateChangeListener(mAttachStateChangeListener);
        // Removing before adding keeps a single registration when setupView runs more than once on
        // the same pager.
        mPager.addOnChildAttachStateChangeListener(mAttachStateChangeListener);

        // setup indicator
        mIndicator = mSampleView.findViewById(R.id.id_menu_indicator);
        mIndicator.setRecyclerView(mPager);
        mIndicator.setCurrentItem(0);
    }

    /**
     * Flips between the two panels and rebinds function button 0. In style mode both its tap and
     * long press carry the toggle tag; in sample mode a tap goes back and a long press uses the
     * default action. The accessibility announcement casts the context, so it must be a
     * PocketPhotoBaseActivity.
     */
    public void menuToggle() {
        if (mMenuType == TYPE_STYLE) {
            mMenuType = TYPE_SAMPLE;
        } else if (mMenuType == TYPE_SAMPLE) {
            mMenuType = TYPE_STYLE;
        }

        if (mMenuType == TYPE_STYLE) {
            mFuncBtn_0.setTag(TYPE_FUNC_BRUSH_TOGGLE);
            mFuncBtnLong_0.setTag(TYPE_FUNC_BRUSH_TOGGLE);
            setFuncEvent(mFuncBtn_0);
            setFuncEvent(mFuncBtnLong_0);

            mStyleView.setVisibility(View.VISIBLE);
            mSampleView.setVisibility(View.GONE);

            setType(TYPE_BRUSH);

            ((PocketPhotoBaseActivity) mContext).announceForAccessibility(getMenuTypeName(TYPE_BRUSH));
        } else if (mMenuType == TYPE_SAMPLE) {

            mFuncBtn_0.setTag(TYPE_FUNC_BACK);
            mFuncBtnLong_0.setTag(TYPE_FUNC_DEFAULT);
            setFuncEvent(mFuncBtn_0);
            setFuncEvent(mFuncBtnLong_0);

            mStyleView.setVisibility(View.GONE);
            mSampleView.setVisibility(View.VISIBLE);

            setType(TYPE_BRUSH_KINDS);

            ((PocketPhotoBaseActivity) mContext).announceForAccessibility(getMenuTypeName(TYPE_BRUSH_KINDS));

            // Re-highlights the stored sample on every bound page when the sample panel opens.
            mPagerAdapter.displaySelectItemFocus(mBrushSampleIndex);
        }

        refreshToggleAndCloseBtn();
    }

    /**
     * Restores the defaults and persists them (size index 3 is stored as 3 * 2 + 3 = 9), then
     * refreshes the pager highlight, size buttons and seek bar. setupView must have run first,
     * since this uses mSeekbar and mStyleView.
     */
    public void reset() {
        mBrushSampleIndex = 0;
        mBrushAlpha = 255;
        mBrushSizeIndex = 3;

        PocketPhotoDoc.getInstance().savePreferencesBrushSize(mBrushSizeIndex * 2 + 3);
        PocketPhotoDoc.getInstance().savePreferencesBrushAlpha(mBrushAlpha);
        PocketPhotoDoc.getInstance().savePreferencesBrushSample(mBrushSampleIndex);

        mPagerAdapter.displaySelectItemFocus(mBrushSampleIndex);
        refreshBrushSizeSelect(mBrushSizeIndex);
        mSeekbar.setProgress(255 - mBrushAlpha);

        setFuncEvent(mFuncBtn_0);
        setFuncEvent(mFuncBtnLong_0);
    }

    /**
     * Three-page adapter. Page 0 holds brush items 0–9 in slots id_a_0 to id_a_9, and pages 1 and
     * 2 hold six items each in slots id_b_0 to id_b_5, so at most 22 items are shown. Bound
     * holders are kept by position so the selection can be redrawn without rebinding.
     */
    private class ViewPagerAdapter extends RecyclerView.Adapter<ViewPagerAdapter.ViewHolder> implements View.OnClickListener {

        private Context mContext;
        private int mResource;

        List<BrushItem> mBrushList;
        /**
         * Indexed by adapter position; it grows with null entries as positions are bound.
         */
        List<ViewHolder> mHolderList;

        public ViewPagerAdapter(Context _context, int _resource) {
            mContext = _context;
            mResource = _resource;

            mHolderList = new ArrayList<>(3);
        }

        public void setList(List<BrushItem> _list) {
            // init
            mBrushList = new ArrayList<>();
            mBrushList.clear();

            // add
            if (_list != null) {
                mBrushList.addAll(_list);
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            View mView;

            ViewGroup mTypeA;
            ViewGroup mTypeB;

            int mIndex;

            public ViewHolder(View v) {
                super(v);
                mView = v;

                mTypeA = v.findViewById(R.id.is_type_a);
                mTypeB = v.findViewById(R.id.is_type_b);
            }
        }

        /**
         * Item decoration that puts a fixed gap of divHeight pixels to the right of each item.
         */
        public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

            private final int mDiv;

            public RecyclerViewDecoration(int divHeight) {
                mDiv = divHeight;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.right = mDiv;
            }
        }

        @Override
        public ViewPagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);

            ViewPagerAdapter.ViewHolder vh = new ViewPagerAdapter.ViewHolder(view);
            view.setTag(vh);

            return vh;
        }

        @Override
        public void onBindViewHolder(ViewPagerAdapter.ViewHolder holder, int position) {
            // With a null or empty list no slots are filled, but the holder is still recorded
            // below.
            if (mBrushList != null && mBrushList.size() > 0) {
                if (position == 0) {
                    holder.mTypeA.setVisibility(View.VISIBLE);
                    holder.mTypeB.setVisibility(View.GONE);

                    ViewGroup vgType = holder.mTypeA;

                    for (int i = 0; i < 10; i++) {
                        BrushItem item = mBrushList.get(i);

                        ImageView sampleImg = getView(vgType, i, "a");
                        Log.d(LOG_TAG, "sample: " + sampleImg);
                        sampleImg.setBackgroundResource(item.getThumb());
                        sampleImg.setTag(TYPE_SAMPLE + i);
                        sampleImg.setContentDescription(item.getDes() + "," +  Utils.getString(R.string.deco_brush));
                        sampleImg.setOnClickListener(this);
                        sampleImg.setEnabled(true);
                        if (i == mBrushSampleIndex) {
                            sampleImg.setSelected(true);
                        } else {
                            sampleImg.setSelected(false);
                        }
                    }
                } else {
                    holder.mTypeA.setVisibility(View.GONE);
                    holder.mTypeB.setVisibility(View.VISIBLE);

                    ViewGroup vgType = holder.mTypeB;

                    // Page p covers items 10 + (p - 1) * 6 up to but not including 10 + p * 6. For
                    // p = 2 that is items 16–21, placed in slots 0–5 by subtracting 16.
                    for (int i = 10 + (position - 1) * 6; i < 10 + position * 6; i++) {
                        ImageView sampleImg = getView(vgType, i - (10 + (position - 1) * 6), "b");

                        Log.d(LOG_TAG, "index: " + i + ", sample: " + sampleImg);

                        // Slots past the end of the list are blanked, disabled and made invisible,
                        // so they take no clicks.
                        if (i < mBrushList.size()) {
                            BrushItem item = mBrushList.get(i);
                            sampleImg.setVisibility(View.VISIBLE);
                            sampleImg.setBackgroundResource(item.getThumb());
                            sampleImg.setTag(TYPE_SAMPLE + i);
                            sampleImg.setOnClickListener(this);
                            sampleImg.setEnabled(true);
                            sampleImg.setContentDescription(item.getDes() + "," +  Utils.getString(R.string.deco_brush));
                        } else {
                            sampleImg.setBackground(null);
                            sampleImg.setOnClickListener(null);
                            sampleImg.setEnabled(false);
                            sampleImg.setContentDescription("");
                            sampleImg.setVisibility(View.INVISIBLE);
                        }

                        if (i == mBrushSampleIndex) {
                            sampleImg.setSelected(true);
                        } else {
                            sampleImg.setSelected(false);
                        }
                    }
                }
            }

            Log.d(LOG_TAG, "onBindViewHolder:position: " + position);
            // Pads with nulls so that set(position) stays in range. For example, binding position
            // 2 first gives [null, null, holder].
            while (mHolderList.size() <= position) {
                mHolderList.add(null);
            }
            mHolderList.set(position, holder);
        }

        /**
         * Finds slot view id_<ref>_<index> inside the page, returning null when the name does not
         * resolve to an id.
         */
        private ImageView getView(ViewGroup vg, int index, String ref) {
            ImageView sampleImg = null;
            try {
                sampleImg = vg.findViewById(Utils.getResourceId(mContext, "id", "id_" + ref + "_" + index));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return sampleImg;
        }

        /**
         * Redraws only the selected state of one page's slots. It does nothing until all three
         * pages have been bound at least once (list size equals 3), and it skips a position that
         * has no holder.
         */
        public void refreshItem(int pos) {
            if (mHolderList.size() != getItemCount())
                return;

            ViewHolder holder = mHolderList.get(pos);
            if (holder == null)
                return;
            Log.d(LOG_TAG, "refreshItem:pos: " + pos);

            if (pos == 0) {
                ViewGroup vgType = holder.mTypeA;

                for (int i = 0; i < 10; i++) {
                    ImageView sampleImg = getView(vgType, i, "a");
                    if (sampleImg == null)
                        continue;

                    if (i == mBrushSampleIndex) {
                        sampleImg.setSelected(true);
                    } else {
                        sampleImg.setSelected(false);
                    }
                }
            } else {
                ViewGroup vgType = holder.mTypeB;

                for (int i = 10 + (pos - 1) * 6; i < 10 + pos * 6; i++) {
                    ImageView sampleImg = getView(vgType, i - (10 + (pos - 1) * 6), "b");
                    if (sampleImg == null)
                        continue;

                    if (i == mBrushSampleIndex) {
                        sampleImg.setSelected(true);
                    } else {
                        sampleImg.setSelected(false);
                    }
                }
            }
        }

        public void displaySelectItemFocus(int index) {
            // Writes the outer mBrushSampleIndex, so the choice is shared with the behavior and
            // with later binds, then redraws all three pages.
            mBrushSampleIndex = index;

            for (int i = 0; i < 3; i++) {
                refreshItem(i);
            }
        }

        @Override
        public void onClick(View v) {
            if (mDialogEventListener != null) {
                // The tag is 400 + item index. It is passed on unchanged, and 400 is subtracted
                // for the highlight. Nothing is highlighted when no listener is set.
                int selIndex = (int) v.getTag();
                mDialogEventListener.onSelectItem(selIndex);

                displaySelectItemFocus(selIndex - TYPE_SAMPLE);
            }
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    RecyclerView.OnChildAttachStateChangeListener mAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(final View view) {
            // After 500 ms on this thread's looper, the indicator moves to the first visible
            // position. A result of -1 (no visible item) is clamped to page 0.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    int pos = mLinearLayoutManager.findFirstVisibleItemPosition();
                    if( pos < 0 ) pos = 0;
                    Log.d(LOG_TAG, "onChildViewAttachedToWindow: pos : " + pos);
                    mIndicator.setCurrentItem(pos);
                }
            }, 500);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };
}
