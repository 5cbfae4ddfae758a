/*
 * A RelativeLayout overlay that puts one small mode button beside each collage cell and reports
 * taps to a listener. setCollageUpdatePointer copies the cell point lists and adds one button per
 * cell. Each button's position comes from the cell's second point. Layout calls init until the
 * view has a nonzero size, then the size is kept in density-independent units. setMode restyles
 * the existing buttons, and the background can be set from mSelectSet, which createSelection
 * allocates.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class DivisionLineImageView extends RelativeLayout{
    private static final String TAG = "LineImageView";
    private static final boolean D = false;

    /**
     * Becomes true only once init sees a nonzero width and height; until then init runs on every
     * layout and onDraw draws nothing.
     */
    private boolean isInit = false;
    private float mWidth = 0.0f;
	private float mHeight = 0.0f;
    /**
     * Pixels per dp from the display metrics; stays zero until init succeeds.
     */
    private float mDisplayScale = 0.0f;
    private Paint mPaint = new Paint();
    /**
     * One list of points per collage cell; its size is passed as the cell count on every button
     * press.
     */
    ArrayList<ArrayList<PointF>> mPointSet;
    private List<Drawable> mSelectSet;

    private CollageViewActivity.OnDivisionListener mListener;
    /**
     * Selects the button drawable; any value other than change or rotate leaves a new button's
     * background unset.
     */
    private int mMode = CollageViewActivity.COLLAGE_IMAGE_CHANGE;
    

    /**
     * One listener is shared by all mode buttons; the Integer tag set in setCollageUpdatePointer
     * is the cell index. mListener must be set through setOnLayoutListener before the first tap.
     */
    View.OnClickListener mModeBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i(TAG, "Button Pressed!");
            int _id = (Integer)v.getTag();
            mListener.onModeEvent(mMode, _id, mPointSet.size());
        }
    };

    public DivisionLineImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    public DivisionLineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }   

    public DivisionLineImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(!isInit) init();
    }
    
    /**
     * Converts the pixel size to dp and truncates to whole numbers, e.g. 1080 x 720 px at density
     * 3.0 gives 360 x 240. A zero width or height leaves isInit false, so the next layout tries
     * again.
     */
    public void init() {
        int _width = getWidth();
        int _height = getHeight();
        Log.e(TAG, "width: " + _width + ", height: " + _height);
        
        if(_width != 0 && _height != 0) {
            mDisplayScale = getContext().getResources().getDisplayMetrics().density;
            Log.e(TAG, "scale: " + mDisplayScale);
            Log.e(TAG, "dip width: " + (int) ((float) _width / mDisplayScale) + ", dip height: " + (int) ((float) _height / mDisplayScale));
            
            mWidth = (int) ((float)_width / mDisplayScale);
    		mHeight = (int) ((float)_height / mDisplayScale);
            
            isInit = true;
            invalidate();
        }
    }
    
    public void setOnLayoutListener(CollageViewActivity.OnDivisionListener _listener) {
        mListener = _listener;
    }
    
    private Float getPXtoDP(float num) {
        return Float.valueOf(num / mDisplayScale);
    }
    
    private Float getDPtoPX(float num) {
        return Float.valueOf(num * mDisplayScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Calling invalidate here asks for another frame after every draw once the view is
        // initialised.
        if(isInit) {
            invalidate();
            super.onDraw(canvas);
        }
    }
    
    /**
     * num is an index into mSelectSet, which createSelection creates.
     */
    public void setSelectView(int num) {
        Log.e("DivisionLine", "setSelectView(" + num + ")");
        setBackgroundDrawable(mSelectSet.get(num));
        invalidate();
    }
    
    public void setClearSelectView() {
        setBackgroundDrawable(null);
        invalidate();
    }

    /**
     * The outer and inner lists are copied, so later changes to the caller's lists do not change
     * the stored sets, but the PointF objects themselves are shared. Each point list needs at
     * least two points, because point index 1 places the button.
     */
    public void setCollageUpdatePointer(ArrayList<ArrayList<PointF>> pointSet) {
        mPointSet = new ArrayList<ArrayList<PointF>>();
        
        for(int i = 0; i < pointSet.size(); ++i) {
            ArrayList<PointF> newPoint = new ArrayList<PointF>();
            for(int j = 0; j < pointSet.get(i).size(); ++j) {
                newPoint.add(pointSet.get(i).get(j));
            }
            mPointSet.add(newPoint);
        }

        int size_btn = getResources().getDimensionPixelSize(R.dimen.division_mode_btn_size);
        int size_gap = getResources().getDimensionPixelSize(R.dimen.division_mode_btn_gap);

        for(int index = 0; index < mPointSet.size(); ++index) {
            ArrayList<PointF> point = mPointSet.get(index);

            ImageButton imageBtn = new ImageButton(getContext());
            if(mMode == CollageViewActivity.COLLAGE_IMAGE_CHANGE) {
                imageBtn.setBackgroundResource(R.drawable.button_collage_image_change);
            }
            else if(mMode == CollageViewActivity.COLLAGE_IMAGE_ROTATE) {
                imageBtn.setBackgroundResource(R.drawable.button_collage_image_rotate);
            }
            imageBtn.setClickable(true);
            imageBtn.setOnClickListener(mModeBtnClickListener);
            imageBtn.setTag(index);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size_btn, size_btn);
            // The button's right edge sits size_gap left of point 1 and its top sits size_gap
            // below it. For example, point (300, 50) with a 40 px button and an 8 px gap gives
            // leftMargin 252 and topMargin 58.
            params.leftMargin = (int)point.get(1).x - size_btn - size_gap;
            params.topMargin = (int)point.get(1).y + size_gap;
            imageBtn.setLayoutParams(params);

            this.addView(imageBtn);
        }
    }
    
    /**
     * Only ImageButton children with an Integer tag are restyled, which are the buttons added by
     * setCollageUpdatePointer. Taps made after this call report the new mode.
     */
    public void setMode(int mode) {
        mMode = mode;

        final int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View current = this.getChildAt(i);
            if (current instanceof ImageButton && current.getTag() instanceof Integer) {
                if(mMode == CollageViewActivity.COLLAGE_IMAGE_CHANGE) {
                    current.setBackgroundResource(R.drawable.button_collage_image_change);
                }
                else if(mMode == CollageViewActivity.COLLAGE_IMAGE_ROTATE) {
                    current.setBackgroundResource(R.drawable.button_collage_image_rotate);
                }
            }
        }
    }

    
    /**
     * Replaces mSelectSet with a new, empty list.
     */
    public void createSelection() {
        mSelectSet = new ArrayList<Drawable>();
        mSelectSet.clear();
        
        AppUtil.DPtoPX(6.0f);

        for(int index = 0; index < mPointSet.size(); ++index) {
        }        
    }
    

}
