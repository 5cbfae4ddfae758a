/*
 * A thumbnail view that draws its item's small bitmap itself, scaled to fill and centered, instead
 * of going through ImageView's drawable. setViewData must run first, because until then onDraw
 * draws nothing. While the item's bitmap is missing and the item is enabled, each draw queues a
 * direct-load request on the shared ThumbLoadThread. Items not enabled get the thumb_fail
 * background instead.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.ImageItem;
import com.lge.media.lgpocketphoto.util.ImageItemCache;

public class ThumbImgView extends ImageView {
	
	public ImageItem mItem = null;
	public Bitmap mBmp = null;
	ThumbLoadThread thread = null;
	boolean bDraw = false;
	private boolean m_bThumb = false;	// thumb bitmap or default bitmap 판단
	public ImageItemCache<String, ImageItem> mCache = null;
	
	public ThumbImgView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	    
	    super.setScaleType(ScaleType.CENTER);
	}
	
	 public ThumbImgView(Context context, AttributeSet attrs) {
		 this(context, attrs, 0);
	 }
	    
	 public ThumbImgView(Context context) {
		 this(context, null);
	 }
	 
	 /**
	  * The bitmap is only stored in mBmp and never reaches ImageView, so this call does not change
	  * what is displayed.
	  */
	 @Override
	 public void setImageBitmap(Bitmap bmp) {
		 
		 mBmp = bmp;
	 }
	 
	 @Override
	    public void setImageDrawable(Drawable drawable) {
	        super.setImageDrawable(drawable);
	    }
	 
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// A null thread means setViewData has not run, so mItem would also be unset.
		if (thread == null) {
			return;
		}
		
		if (mItem.mMinBitmap == null || mItem.mMinBitmap.isRecycled()) {
			if (mItem.m_bEnable) {
				// Every draw while the bitmap is missing queues another request, because
				// ThumbLoadThread does not skip duplicates.
				thread.setData(this, mItem, m_bThumb);
			}
			else {
				setBackgroundResource(R.drawable.thumb_fail);
			}
		}
		else {
			// When the flag is off and the bitmap exists, nothing is drawn here.
			if (m_bThumb) {
				float point[] = new float[9];
				int nFitWidth = 0;
				int nFitHeight = 0;
				float imgWidth = 0;
				float imgHeight = 0;
				float fScale = 0;
				Matrix mMatrix2 = null;
							
				// Before layout the size reads 0, so the calendar_image_size dimension stands in
				// for it.
				if (getWidth() == 0) {
					nFitWidth = (int)getContext().getResources().getDimension(R.dimen.calendar_image_size);
				}
				else {
					nFitWidth = getWidth();	
				}
				
				if (getHeight() == 0) {
					nFitHeight = (int)getContext().getResources().getDimension(R.dimen.calendar_image_size);
				}
				else {
					nFitHeight = getHeight();	
				}
				
				// A new Matrix is the identity, so only scale and translation are overwritten
				// below.
				mMatrix2 = new Matrix();
				mMatrix2.getValues(point);
				point[Matrix.MTRANS_X] = 0;
				point[Matrix.MTRANS_Y] = 0;
				
				// scale so that the shorter side fills the view
				if (mItem.mMinBitmap.getWidth() < mItem.mMinBitmap.getHeight()) {
					// Example: a 120x160 bitmap in a 100x100 view has its width shorter, so the
					// scale is 100/120 ≈ 0.833, giving a 100x133.3 image.
					fScale = (float)nFitWidth / (float)mItem.mMinBitmap.getWidth();
				}
				else {
					fScale = (float)nFitHeight / (float)mItem.mMinBitmap.getHeight();
				}
				
				point[Matrix.MSCALE_X] = fScale;
				point[Matrix.MSCALE_Y] = fScale;
								
				imgWidth = mItem.mMinBitmap.getWidth() * fScale;
				imgHeight = mItem.mMinBitmap.getHeight() * fScale;
							
				if (nFitWidth < imgWidth) {
					// A side that overflows is shifted left or up by half its excess, centering
					// it. In the example, shiftY = 50 - 66.67 = -16.67. A side that fits stays at
					// 0, which pins it to the top or left.
					float shiftX = ((float)nFitWidth/2.0f - imgWidth/2.0f);
					point[Matrix.MTRANS_X] = shiftX;
				}

				if (nFitHeight < imgHeight) {
					float shiftY = ((float)nFitHeight/2.0f - imgHeight/2.0f);
					point[Matrix.MTRANS_Y] = shiftY;
				}
				
				mMatrix2.setValues(point);
				
				canvas.drawBitmap(mItem.mMinBitmap, mMatrix2, null);
			}
		}
	}
	
	/**
	 * Nothing is redrawn here; the next onDraw picks up the new values.
	 */
	public void setViewData(ImageItem item, ThumbLoadThread aThread, boolean bThumb) {
		thread = aThread;
		mItem = item;
		m_bThumb = bThumb;
	}
}
