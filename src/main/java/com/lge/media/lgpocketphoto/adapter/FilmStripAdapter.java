/*
 * Supplies a RecyclerView strip of photo thumbnails from a list of PhotoItem. Each bind marks the
 * row at mSelectIndex as selected, loads the thumbnail through Glide at a cached square size and
 * records the widest measured row in mItemWidth. A tap reports the row's current index to the
 * registered IItemSelectListener. setSelectedIndex moves the selection and redraws the strip.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.utill.IItemSelectListener;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.List;

public class FilmStripAdapter extends RecyclerView.Adapter<FilmStripAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private RequestManager mGlide;
    private List<PhotoItem> mItems;
    private int mResource;
    private int mItemWidth = 0;
    IItemSelectListener mSelectListener;
    int mSelectIndex = 0;

    public FilmStripAdapter(Context context, int resource, List<PhotoItem> items) {
        mContext = context;
        mResource = resource;

        mItems = items;

        mInflater = LayoutInflater.from(mContext);
        mGlide = Glide.with(mContext);
    }

    public Object getItem(int i) {
        // Indexes at or past the end return null. Negative indexes are not checked here and go
        // straight to List.get.
        if (getItemCount() <= i) {
            return null;
        }

        return mItems != null ? mItems.get(i) : null;
    }

    @Override
    public FilmStripAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The holder is stored in the view's tag so the click listener can read the index of
        // whatever position the view is bound to now.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(FilmStripAdapter.ViewHolder holder, final int position) {
        PhotoItem item = mItems.get(position);
        holder.index = position;


        if (position == mSelectIndex) {
            holder.mCheck.setSelected(true);
        } else {
            holder.mCheck.setSelected(false);
        }

        holder.mError.setVisibility(View.INVISIBLE);

        String path = item.getPath();

        // The extension is the text after the last dot, lower-cased, so "dir/IMG.GIF" gives "gif".
        // With no dot, lastIndexOf returns -1 and the whole lower-cased path is used.
        String ext_str = path.substring(path.lastIndexOf(".") + 1).toLowerCase();

        // GIFs are decoded as a still bitmap and flagged with the error view; every other bind
        // hides that view again above.
        if (ext_str.contains("gif")) {
            holder.mError.setVisibility(View.VISIBLE);
            mGlide.load(path).asBitmap()
                    .override(getThumbSize(), getThumbSize())
                    .thumbnail(0.5f)
                    .into(holder.mThumb);

        } else {
            // Both branches first request a thumbnail at half scale and resize to getThumbSize()
            // in both dimensions.
            mGlide.load(path).override(getThumbSize(), getThumbSize())
                    .thumbnail(0.5f)
                    .into(holder.mThumb);
        }


        // A view that has not been laid out measures 0. Keeping the maximum means getItemWidth
        // reports the widest row seen so far.
        int width = holder.mView.getMeasuredWidth();

        if (mItemWidth < width) {
            mItemWidth = width;
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("FilmStripAdapter", "isTalkbackRunning true position : " + position);
                if (mSelectListener != null) {
                    // Reads the index from the tag instead of the captured position, so a rebound
                    // view reports the item it shows now.
                    ViewHolder holder = (ViewHolder) view.getTag();
                    mSelectListener.onSelect(holder.index);
                }
            }
        });

        holder.mView.setContentDescription(Utils.getStringFormat(R.string.desc_photo_focus, item.getLongText()));


    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }


    public void setList(ArrayList<PhotoItem> list) {
        // Replaces the list without notifying; the caller must refresh the adapter before the
        // strip shows the new items.
        mItems = list;
    }

    public void setSelectedIndex(int index) {
        mSelectIndex = index;
        // A full refresh so both the previous and the new selection redraw.
        notifyDataSetChanged();
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getThumbSize() {
        // 0 means not yet computed. The dimension is read from the app resources, truncated to
        // int, passed through Utils.dpToPx and cached for later binds.
        if (thumb_size == 0)
            thumb_size = Utils.dpToPx((int) PocketPhotoDoc.getInstance().getResources().getDimension(R.dimen.photo_thumb_size));

        return thumb_size;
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

            // Adds mDiv pixels after each item only; the other sides keep the offsets from the
            // superclass call.
            outRect.right = mDiv;
        }


    }

    /**
     * Cache for getThumbSize, 0 until the first call.
     */
    private int thumb_size = 0;

    class ViewHolder extends RecyclerView.ViewHolder {

        int index;

        View mView;
        ImageView mThumb;
        ImageView mCheck;
        View mError;

        public ViewHolder(View view) {
            super(view);

            mView = view;
            mError = view.findViewById(R.id.id_error);
            mThumb = (ImageView) view.findViewById(R.id.id_photo);
            mCheck = (ImageView) view.findViewById(R.id.id_check);
        }
    }
}
