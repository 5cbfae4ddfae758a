/*
 * Shows a horizontal strip of filter previews, each being the edit thumbnail (decoded once in the
 * constructor) run through ImageFilterManager for that item's filter type. onBindViewHolder marks
 * the selected index. It asks loadFilterThumb for a preview unless the thumbnail's tag already
 * records that filter type. loadFilterThumb first goes through cancelPotentialWork, which looks in
 * mTaskList for a task tied to the same ImageView, then runs a BitmapWorkerTask. That task reads
 * the filtered bitmap from the shared memory cache or builds and caches it. Its Handler then
 * triggers onPost, which sets a fade-in drawable, tags the ImageView with the filter type and
 * drops the task from mTaskList.
 */
package com.lge.media.lgpocketphoto.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.custom.MarqueeTextView;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.ImageFilterItem;
import com.lge.media.lgpocketphoto.utill.IItemSelectListener;
import com.lge.media.lgpocketphoto.utill.ImageFilterManager;
import com.lge.media.lgpocketphoto.utill.ImageMemCache;
import com.lge.media.lgpocketphoto.utill.ProgressThreadTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageFilterStripAdapter extends RecyclerView.Adapter<ImageFilterStripAdapter.ViewHolder>{

    private Context mContext;
    private LayoutInflater mInflater;
    private RequestManager mGlide;

    private List<ImageFilterItem> mList;
    private int mResource;

    private ImageFilterManager mFilterManager;
    private ImageMemCache mMemCache;

    /**
     * Widest measured item width seen while binding; stays 0 until items have been measured, since
     * getMeasuredWidth is 0 before then.
     */
    private int mItemWidth = 0;
    /**
     * Index of the highlighted filter, compared with the bound position in onBindViewHolder.
     */
    int mSelectIndex = 0;

    /**
     * Tasks still expected to deliver a preview; searched to find the task tied to an ImageView,
     * and pruned when a task finishes or is cancelled.
     */
    private ArrayList<BitmapWorkerTask> mTaskList;
    private String mPath;
    /**
     * Source bitmap for every filter preview; BitmapFactory.decodeFile returns null if the
     * thumbnail cannot be decoded.
     */
    private Bitmap mBaseBitmap;
    private Drawable mBaseDrawable;
    private WeakReference<Bitmap> mWrBitmap;

    IItemSelectListener mSelectListener;


    class ViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView mThumb;
        ImageView mCheck;
        MarqueeTextView mName;

        /**
         * Adapter position from the last bind, read back by the click listener through the root
         * view's tag.
         */
        int index;

        public ViewHolder(View v){
            super(v);
            mView = v;
            mThumb = (ImageView) v.findViewById(R.id.id_photo);
            mCheck = (ImageView) v.findViewById(R.id.id_check);
            mName = (MarqueeTextView) v.findViewById(R.id.id_name);
        }
    }

    public ImageFilterStripAdapter(Context c, int resource, ImageFilterManager filterManager, List<ImageFilterItem> list) {
        mContext = c;
        mResource = resource;

        mPath = PocketPhotoDoc.getInstance().getEditThumbPath();

        mBaseBitmap = BitmapFactory.decodeFile(mPath);
        mBaseDrawable = new BitmapDrawable(mContext.getResources(), mBaseBitmap);

        mFilterManager = filterManager;
        mMemCache = mFilterManager.getMemCache();
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        mGlide = PocketPhotoDoc.getInstance().getEditRequestManager();

        mTaskList = new ArrayList<BitmapWorkerTask>();
    }

    public Object getItem(int position) {
        // Out-of-range positions and a null list return null instead of throwing.
        if(position < 0 || getItemCount() <= position){
            return null;
        }

        if(mList != null)
            return mList.get(position);

        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResource, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The holder is stored on the root view so the click listener can reach it; the thumbnail
        // ImageView carries its own separate tag holding the filter type.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.index = position;

        Log.d("ImageFilterStripAdapter", "getView position: " + position);
        Log.d("ImageFilterStripAdapter", "getView mBaseBitmap: " + mBaseBitmap);

        ImageFilterItem item = mList.get(position);

        holder.mName.setText(item.getName());

        // The selected item gets a marquee name and a selected check; the else branch clears
        // selection state left over from recycling.
        if(position == mSelectIndex) {
            holder.mCheck.setSelected(true);
            holder.mName.setSelected(true);
            holder.mName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        } else {
            holder.mCheck.setSelected(false);
            holder.mName.setSelected(false);
            holder.mName.setEllipsize(TextUtils.TruncateAt.END);
        }

        boolean needLoadImage = true;

        // The thumbnail tag is the filter type last drawn by onPost, so rebinding the same filter
        // (e.g. after setSelectedIndex) keeps the image, and only a different type clears it and
        // loads anew.
        Object tag = holder.mThumb.getTag();
        if(tag != null){
            int tagType = (Integer) tag;
            if(tagType == item.getType()){
                needLoadImage = false;
            }

        }

        if(needLoadImage){
            holder.mThumb.setImageDrawable(null);
            loadFilterThumb(holder.mThumb, item.getType());
        }

        int w = holder.mView.getMeasuredWidth();

        // Keeps the maximum, so a narrower or unmeasured item never lowers the reported width.
        if(mItemWidth < w){
            mItemWidth = w;
        }


        // A new listener is set on each bind; it reports the holder's current index to
        // mSelectListener when one is set.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("FilmStripAdapter", "isTalkbackRunning true position : " + position);

                if(mSelectListener != null){

                    ViewHolder holder = (ViewHolder) view.getTag();

                    mSelectListener.onSelect(holder.index);

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * notifyDataSetChanged rebinds every item so the old and new selections both repaint; the tag
     * check in onBindViewHolder avoids recomputing their previews.
     */
    public void setSelectedIndex(int index){
        mSelectIndex = index;
        notifyDataSetChanged();
    }

    public int getItemWidth(){
        return mItemWidth;
    }

    public void setSelectListener(IItemSelectListener listener){
        mSelectListener = listener;
    }

    /*******************************************************/
    /* Filter Thumbnail을 백그라운드에서 로딩 처리 */
    /*******************************************************/

    public void loadFilterThumb(ImageView imageView, int type){
        Log.d("IFSA", "loadFilterThumb Call");

        //무거운 작업이라 중복된 작업이 있는지 확인을 합니다.
        if (cancelPotentialWork(String.valueOf(type), imageView)) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, type);
            // With no arguments Java picks the no-argument run() over run(Object...), so the
            // filtering runs on the calling thread. The result goes out through the task's
            // Handler, so onPost runs only after this method has added the task to mTaskList.
            task.run();
            mTaskList.add(task);
        }
    }

    //백그라운드 작업시 중복된 작업을 확인
    private boolean cancelPotentialWork(String key, ImageView imageView){
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        Log.d("IFSA", "cancelPotentialWork bitmapWorkerTask:"+bitmapWorkerTask);
        // A task for a different filter type on the same ImageView is flagged cancelled,
        // interrupted and removed from mTaskList, so its onPost leaves the view alone; in both
        // cases a new task is then allowed.
        if(bitmapWorkerTask != null){
            String taskKey = bitmapWorkerTask.mImageKey;
            Log.d("IFSA", "cancelPotentialWork taskKey:"+taskKey+", key: "+key);
            if(taskKey.equals(key)){
                return false;
            } else {
                if(!bitmapWorkerTask.isInterrupted()){
                    bitmapWorkerTask.isCancel = true;
                    bitmapWorkerTask.interrupt();
                    mTaskList.remove(bitmapWorkerTask);
                }
            }
        }
        return true;
    }

    // Returns either the task currently writing to ImageView,
    // or null if no such process exists.
    private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if( imageView != null ) {
            // Linear scan comparing each task's referenced ImageView; the first match is returned.
            for (int i = 0; i < mTaskList.size(); i++) {
                BitmapWorkerTask task = mTaskList.get(i);
                if(task.mImageViewReference.get().equals(imageView)){
                    return task;
                }
            }
        }
      return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class BitmapWorkerTask extends ProgressThreadTask {
        protected WeakReference<ImageView> mImageViewReference;
        protected String mImageKey;
        protected int mFilterType;
        /**
         * Fade duration in milliseconds passed to startTransition: 0 for a cache hit so the
         * preview appears at once, 500 for a freshly filtered image.
         */
        protected int FADE_IN_TIME = 500;
        /**
         * Set by cancelPotentialWork and checked in onPost so a superseded task does not draw.
         */
        protected boolean isCancel = false;
        protected TransitionDrawable mDrawable;

        /**
         * Created on the thread that constructs the task, so handleMessage and onPost run on that
         * thread's Looper.
         */
        Handler mHandler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg) {
                onPost();
                return false;
            }
        });


        public BitmapWorkerTask(ImageView imageView, int type) {
            Log.d("IFSA", "BitmapWorkerTask Call");
            //ImageView를 window에서 비활성 된 상태로도 System에 의해서 bimtap이 회수 될 수 있도록 Reference를 유지합니다.
            mImageViewReference = new WeakReference<ImageView>(imageView);

            mFilterType = type;
            mImageKey = String.valueOf(mFilterType);

        }

        /**
         * Goes through start() rather than calling the no-argument run() directly.
         */
        public void run(Object... params) {
            start();
        }

        @Override
        public void run() {
            //super run을 호출하지 않습니다.
            Log.d("IFSA", "doInBackground: "+mMemCache+", mImageKey: "+mImageKey);
            try{
                // The body runs at most once because of the break; if the current thread is
                // already interrupted it is skipped, mDrawable stays null and onPost draws
                // nothing.
                while(!Thread.currentThread().isInterrupted()){
                    WeakReference<Bitmap> wrBitmap = new WeakReference<Bitmap>(mMemCache.getBitmapFromMemCache(mImageKey));

                    Log.d("IFSA", "mWrBitmap: "+wrBitmap);

                    // Cache hit: the bitmap stored under this filter-type key is reused.
                    if (wrBitmap != null && wrBitmap.get() != null) {
                        //메모리 캐시 업데이트 된 경우 즉시 보여줘야 함.
                        mDrawable = new TransitionDrawable(new Drawable[] {
                                new ColorDrawable(Color.TRANSPARENT),
                                new BitmapDrawable(mContext.getResources(), wrBitmap.get())});

                        FADE_IN_TIME = 0;
                    } else {
                        //메모리 캐시에 없는 경우 바로 필터 적용 후 캐시에 업데이트 하여 화면에 보여줌.
                        Bitmap filterBitmap = mFilterManager.getFilterImage(mFilterType, mBaseBitmap);

                        mDrawable = new TransitionDrawable(new Drawable[] {
                                new ColorDrawable(Color.TRANSPARENT),
                                new BitmapDrawable(mContext.getResources(), filterBitmap)});
                        FADE_IN_TIME = 500;

                        if (filterBitmap != null) {
                            mMemCache.addBitmapToMemoryCache(mImageKey, filterBitmap);
                        }
                    }
                    break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            finally {
                Log.d("IFSA", "BitmapWorkerTask End");
            }

            // The message is sent even after an exception, so onPost still runs for the task.
            if(mHandler != null){
                Message message = mHandler.obtainMessage();
                mHandler.sendMessage(message);
            }
        }

        private void onPost() {
            Log.d("IFSA", "onPostExecute");


            // Cancelled tasks and tasks without a drawable return without touching mTaskList;
            // cancelled ones were already removed by cancelPotentialWork.
            if (!isCancel) {
                if (mImageViewReference != null && mDrawable != null) {
                    ImageView imageView = mImageViewReference.get();
                    if (imageView != null) {
                        Object tag = imageView.getTag();

                        // The drawable is set only when the view is untagged or tagged with
                        // another filter type; a view already showing this type is left as it is.
                        if (tag == null) {
                            imageView.setImageDrawable(mDrawable);
                            imageView.setTag(mFilterType);
                            mDrawable.startTransition(FADE_IN_TIME);
                        } else if ((int) tag != mFilterType) {
                            imageView.setImageDrawable(mDrawable);
                            imageView.setTag(mFilterType);
                            mDrawable.startTransition(FADE_IN_TIME);
                        }
                    }

                    //현재 task를 관리하는 list를 업데이트 합니다.
                    mTaskList.remove(this);
                    Log.d("IFSA", "BitmapWorkerTask remove mTaskList.size: "+mTaskList.size());

                }
            }

        }
    }



    //항목 사이의 간격을 설정합니다.
    public static class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

        /**
         * Spacing in pixels, applied as the right offset of every item, including the last one.
         */
        private final int mDiv;

        public RecyclerViewDecoration(int devider) {
            this.mDiv = devider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            outRect.right = mDiv; //항목별 오른쪽 마진 설정
        }
    }
}
