/*
 * Pages through a list of photos, inflating one page per position and loading its image with
 * Glide. The window size is captured once and reduced to 80%, and files over 512000 bytes are
 * downscaled so their longer side fits that reduced bound. GIF paths also reveal the page's
 * id_error view and load as a still bitmap. Each page's root view is itself the key object the
 * pager tracks, which isViewFromObject and destroyItem rely on.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private ArrayList<PhotoItem> mItems;
    private Context mContext;
    private int mResource;
    private int[] mDisplaySize;
    private RequestManager mGlide;
    private int mMinSize = 0;

    public PhotoPagerAdapter(Context context, int resource, ArrayList<PhotoItem> items) {
        mContext = context;
        mResource = resource;
        mItems = items;
        mInflater = LayoutInflater.from(mContext);
        mGlide = Glide.with(mContext);

        mDisplaySize = Utils.getDeviceWindowSize(mContext);
        // Compound assignment truncates to int, for example 1080x1920 becomes 864x1536.
        mDisplaySize[0] *= 0.8;
        mDisplaySize[1] *= 0.8;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(mResource, container, false);

        View animationGifView = view.findViewById(R.id.id_error);
        ImageView photoView = (ImageView) view.findViewById(R.id.id_photo);

        animationGifView.setVisibility(View.INVISIBLE);

        PhotoItem item = mItems.get(position);
        String path = item.getPath();
        // With no dot, lastIndexOf gives -1 and ext becomes the whole path, so the gif test then
        // checks the full path.
        String ext = path.substring(path.lastIndexOf(".") + 1);

        float resizeScale = 1f;
        int imgWidth = item.getWidth();
        int imgHeight = item.getHeight();
        // Large files are scaled down to fit the reduced display size
        if (mDisplaySize != null && item.getSize() > 512000L) {
            // The longer side picks the bound; a square image uses the height branch. Example:
            // 4000x3000 against 864x1536 gives scale 864/4000 = 0.216, so 864x648.
            if (imgWidth > imgHeight) {
                if (imgWidth <= mDisplaySize[0]) {
                    resizeScale = 1f;
                } else {
                    resizeScale = (float)mDisplaySize[0] / (float)imgWidth;
                }
            } else {
                if (imgHeight <= mDisplaySize[1]) {
                    resizeScale = 1f;
                } else {
                    resizeScale = (float)mDisplaySize[1] / (float)imgHeight;
                }
            }
        }
        imgWidth = (int)(imgWidth * resizeScale);
        imgHeight = (int)(imgHeight * resizeScale);

        // Loaded as a bitmap in both branches, so a GIF shows a single frame.
        BitmapRequestBuilder builder = null;
        if (ext.toLowerCase().contains("gif")) {
            animationGifView.setVisibility(View.VISIBLE);
            builder = mGlide.load(path).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    Log.d("PhotoPagerAdapter", "Exception: " + e);
                    // Returning false lets Glide continue its normal handling of the failure or
                    // result; the listener only logs.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            });
        } else {
            builder = mGlide.load(path).asBitmap();
        }

        // override needs positive sizes; when the item reports no dimensions, Glide sizes the
        // image from the target view instead.
        if (imgWidth > 0 && imgHeight > 0) {
            builder.override(imgWidth, imgHeight)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(photoView);
        } else {
            builder.thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(photoView);
        }

        // Index 0 places the page beneath views already in the container.
        container.addView(view, 0);
        view.setContentDescription(Utils.getStringFormat(R.string.desc_photo_focus, item.getLongText()));

        // The returned view is the key object, matched by equals in isViewFromObject and removed
        // in destroyItem.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Only swaps the reference; callers must call notifyDataSetChanged for the pager to pick up
     * the new count and pages.
     */
    public void setList(ArrayList<PhotoItem> list) {
        mItems = list;
    }
}
