/*
 * Supplies a RecyclerView strip of frame, collage and letter choices from a list of BaseFrameItem.
 * The constructor reads the edit thumbnail path and a shared Glide request manager from
 * PocketPhotoDoc. The first row shows that thumbnail over its item's background, and other rows
 * show only their item's resource. Selection works as in the photo strip: the checked row is
 * mSelectIndex, and a tap reports the index held in the row's holder.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BaseFrameItem;
import com.lge.media.lgpocketphoto.model.CollageItem;
import com.lge.media.lgpocketphoto.model.FrameItem;
import com.lge.media.lgpocketphoto.model.LetterItem;
import com.lge.media.lgpocketphoto.utill.IItemSelectListener;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.List;

public class FrameStripAdapter extends RecyclerView.Adapter<FrameStripAdapter.ViewHolder> {

    private Context mContext;
    private String mPath;
    private LayoutInflater mInflater;
    private RequestManager mGlide;
    private List<BaseFrameItem> mItems;
    private int mResource;
    private int mItemWidth = 0;
    IItemSelectListener mSelectListener;
    int mSelectIndex = 0;

    public FrameStripAdapter(Context context, int resource, List<BaseFrameItem> items) {
        mContext = context;
        mResource = resource;
        // Read once here, so a later change to the edit thumbnail path does not reach this
        // adapter.
        mPath = PocketPhotoDoc.getInstance().getEditThumbPath();
        mItems = items;

        mInflater = LayoutInflater.from(mContext);
        // Glide requests go through a manager from PocketPhotoDoc rather than one created from
        // this context.
        mGlide = PocketPhotoDoc.getInstance().getEditRequestManager();

    }

    public Object getItem(int i) {
        // Indexes at or past the end return null; negative indexes reach List.get.
        if (getItemCount() <= i) {
            return null;
        }

        return mItems != null ? mItems.get(i) : (Integer) (0);
    }

    @Override
    public FrameStripAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(FrameStripAdapter.ViewHolder holder, final int position) {
        holder.index = position;

        String descStr = "";
        String typeStr = "";

        BaseFrameItem baseItem =  mItems.get(position);
        // Stays 0 when the item is none of the three known types. descStr and typeStr then stay
        // empty, and the background set below is cleared.
        int resId = 0;
        if(baseItem instanceof FrameItem) {
            FrameItem item = (FrameItem)baseItem;
            resId = item.getThumbResID();
            descStr = item.getDesc();
            typeStr = Utils.getString(R.string.frame_frame);
        } else if(baseItem instanceof CollageItem) {
            CollageItem item = (CollageItem)baseItem;
            resId = item.getThumbResID();
            descStr = item.getDesc();
            typeStr = Utils.getString(R.string.frame_collage);
        } else if(baseItem instanceof LetterItem) {
            LetterItem item = (LetterItem)baseItem;
            resId = item.getThumbResID();
            descStr = item.getDesc();
            typeStr = Utils.getString(R.string.deco_letter);
        }


        if(position == mSelectIndex) {
            holder.mCheck.setSelected(true);
        } else {
            holder.mCheck.setSelected(false);
        }

        // Collage rows draw their resource behind the check image; all other rows draw it behind
        // the thumbnail.
        if(!isCollage(position)) {
            // Row 0 shows the photo being edited. Other rows clear any bitmap left from a recycled
            // view so only the background shows.
            if(position == 0) {
                mGlide.load(mPath).into(holder.mThumb);
            }  else {
                holder.mThumb.setImageBitmap(null);
            }
            holder.mThumb.setBackgroundResource(resId);
        } else {
            holder.mCheck.setBackgroundResource(resId);
        }

        // Keeps the widest measured row; an unmeasured view reports 0.
        int width = holder.mView.getMeasuredWidth();

        if (mItemWidth < width) {
            mItemWidth = width;
        }

        // Row 0 is announced by its description alone. Other rows add the type label, so a collage
        // item described as "Classic" becomes "Classic, " followed by the collage label.
        if(position == 0) {
            holder.mView.setContentDescription(descStr);
        } else {
            holder.mView.setContentDescription(descStr + ", " + typeStr);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("FilmStripAdapter", "isTalkbackRunning true position : " + position);
                if (mSelectListener != null) {
                    // Takes the index from the holder in the tag, so a rebound view reports the
                    // item it shows now.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    mSelectListener.onSelect(holder.index);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public void setSelectedIndex(int index) {
        mSelectIndex = index;
        // A full refresh so both the previous and the new check marks redraw.
        notifyDataSetChanged();
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    /**
     * Because the test is instanceof, subclasses of CollageItem also count as collages.
     */
    private boolean isCollage(int index) {
        BaseFrameItem item = mItems.get(index);
        if (item instanceof CollageItem) {
            return true;
        }
        return false;
    }


    public void setSelectListener(IItemSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

        private final int mDiv;


        public RecyclerViewDecoration(int div) {
            mDiv = div;
        }


        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // A gap of mDiv pixels after each item, with the other sides left as the superclass
            // set them.
            outRect.right = mDiv;
        }


    }

    class ViewHolder extends RecyclerView.ViewHolder {

        int index;

        View mView;
        ImageView mThumb;
        ImageView mCheck;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            // If the lookup or the cast throws, the exception is swallowed and mThumb stays null.
            try {
                mThumb = (ImageView) view.findViewById(R.id.id_photo);
            } catch (Exception e) {
            }

            mCheck = (ImageView) view.findViewById(R.id.id_check);
        }
    }
}
