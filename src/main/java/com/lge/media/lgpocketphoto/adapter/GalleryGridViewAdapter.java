/*
 * Backs a grid of photo cells from a list of PhotoItem, keeping each cell's child views in a
 * ViewHolder stored as the view's tag. getView binds one item. It checks the cell when the item's
 * id matches the selected photo id held by PocketPhotoDoc, and shows the error overlay for
 * gif-like paths. Glide then loads the image as a bitmap at the square size from getThumbSize.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.List;

public class GalleryGridViewAdapter extends BaseAdapter {

    private static final String LOG_TAG = "GalleryGridViewAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private RequestManager mGlide;


    private List<PhotoItem> mItems;
    private int mResource;

    private int thumb_size = 0;

    /**
     * Child views are found once per inflated cell so recycled cells skip findViewById; mId is
     * refreshed on every bind.
     */
    class ViewHolder {
        View mView;
        Long mId;
        ImageView mThumb;
        ImageView mCheck;
        View mError;
    }

    public GalleryGridViewAdapter(Context c, int resource, List<PhotoItem> items) {
        mContext = c;
        mResource = resource;
        mItems = items;
        mInflater = LayoutInflater.from(mContext);
        mGlide = Glide.with(mContext);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
     * redraw.
     */
    public void setList(List<PhotoItem> list) {
        mItems = list;
    }

    public int getThumbSize(){
        // Zero means "not computed yet"; the size is derived once from photo_thumb_size through
        // Utils.dpToPx and reused for every later cell.
        if(thumb_size == 0){
            thumb_size = Utils.dpToPx((int) PocketPhotoDoc.getInstance().getResources().getDimension(R.dimen.photo_thumb_size));
        }

        return thumb_size;

    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        PhotoItem item = mItems.get(position);

        ViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(mResource, viewGroup, false);
            holder = new ViewHolder();
            holder.mView = view;
            holder.mThumb = (ImageView) view.findViewById(R.id.id_photo);
            holder.mCheck = (ImageView) view.findViewById(R.id.id_check);
            holder.mError = view.findViewById(R.id.id_error);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.mId = item.getId();

        // The else branch is needed because a recycled cell may still be selected from its
        // previous item.
        if(holder.mId.longValue() == PocketPhotoDoc.getInstance().getSelectPhotoId()) {
            holder.mCheck.setSelected(true);
        }else{
            holder.mCheck.setSelected(false);
        }

        holder.mError.setVisibility(View.INVISIBLE);

        String path = item.getPath();

        // With no dot, lastIndexOf gives -1 and the whole path is taken; for "a/b.GIF" the
        // extension is "GIF", which contains "gif" once lowercased.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        if (extension.toLowerCase().contains("gif")) {

            holder.mError.setVisibility(View.VISIBLE);
            mGlide.load(path).asBitmap().override(getThumbSize(), getThumbSize()).thumbnail(0.5f).into(holder.mThumb);

        } else {
            mGlide.load(path).asBitmap().override(getThumbSize(), getThumbSize()).thumbnail(0.5f).into(holder.mThumb);
        }

        // Accessibility text is built from the item's long text.
        holder.mView.setContentDescription(Utils.getStringFormat(R.string.desc_photo_focus, item.getLongText()));

        return view;
    }


}
