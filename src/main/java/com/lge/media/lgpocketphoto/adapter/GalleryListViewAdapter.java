/*
 * Backs a list of album rows from BucketItem entries. Each row shows the bucket name, its size
 * value and a preview image that Glide loads at the size from getThumbSize. Row views are looked
 * up once and kept in a ViewHolder set as the row's tag. Every bind resets the error overlay and
 * shows it again only for a gif-like preview path.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BucketItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.List;

public class GalleryListViewAdapter extends BaseAdapter {

    private static final String LOG_TAG = "GalleryListViewAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private RequestManager mGlide;

    private List<BucketItem> mItems;
    private int mResource;

    private int thumb_size = 0;

    class ViewHolder {
        View mView;
        View mError;
        ImageView mThumb;
        TextView mName;
        TextView mSize;
    }

    public GalleryListViewAdapter(Context c, int resource, List<BucketItem> items) {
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
     * Swaps the backing list only; no notifyDataSetChanged is called here, so the caller has to
     * trigger the refresh.
     */
    public void setList(List<BucketItem> list) {
        mItems = list;
    }

    public int getThumbSize(){
        // Computed on first call and cached; the raw dimension value is logged before Utils.dpToPx
        // converts it.
        if(thumb_size == 0){
            Log.d(LOG_TAG, "thumb size: " + (int)PocketPhotoDoc.getInstance().getResources().getDimension(R.dimen.photo_thumb_size));
            thumb_size = Utils.dpToPx((int) PocketPhotoDoc.getInstance().getResources().getDimension(R.dimen.photo_thumb_size));
        }

        return thumb_size;

    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BucketItem item = mItems.get(position);
        ViewHolder holder = null;

        if (view == null) {
            view = mInflater.inflate(mResource, viewGroup, false);
            holder = new ViewHolder();
            holder.mView = view;
            holder.mError = view.findViewById(R.id.id_error);
            holder.mThumb = (ImageView) view.findViewById(R.id.id_photo);
            holder.mName = (TextView) view.findViewById(R.id.id_name);
            // The count TextView is bound to the item's size.
            holder.mSize = (TextView) view.findViewById(R.id.id_count);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.mName.setText(String.valueOf(item.getName()));

        holder.mSize.setText(String.valueOf(item.getSize()));

        // Cleared on every bind because a recycled row may still carry the overlay from an earlier
        // gif preview.
        holder.mError.setVisibility(View.INVISIBLE);

        String path = item.getPreviewPath();

        // No dot in the path gives lastIndexOf -1, so the substring is the whole path;
        // "x/cover.Gif" yields "Gif", which matches after lowercasing. Both branches issue the
        // same Glide request; only the overlay differs.
        String extension = path.substring(path.lastIndexOf(".") + 1);
        if (extension.toLowerCase().contains("gif")) {
            holder.mError.setVisibility(View.VISIBLE);
            mGlide.load(path).asBitmap().override(getThumbSize(), getThumbSize()).thumbnail(0.5f).into(holder.mThumb);
        } else {
            mGlide.load(path).asBitmap().override(getThumbSize(), getThumbSize()).thumbnail(0.5f).into(holder.mThumb);
        }

        // Name and size are joined into one string, e.g. name "Camera" and size 12 give "Camera,
        // 12", which is placed into the desc_gallery_list_focus format.
        holder.mView.setContentDescription(Utils.getStringFormat(R.string.desc_gallery_list_focus, String.valueOf(item.getName() + ", " + item.getSize())));

        return view;
    }


}
