/*
 * Template card that renders a photo, an orientation-specific top overlay, a memo bitmap and a QR
 * code, both through its layout on screen and into a page-sized Bitmap for printing. The
 * constructor replaces the overlay view's drawable with a background resource for every tag except
 * "t0". createPrintImage scales each on-screen element by the page-to-display pixel ratio,
 * swapping the ratios and the page dimensions for horizontal cards.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AppUtil;

public class Template_t0 extends TemplateBase {
	
	ImageView mViewTopImage = null;
	int mResTopImageID = 0;
	
	public Template_t0(Context context, String tag, TemplateViewActivity.Data info,
	        OnTemplateListener listener) {
	    super(context, tag, info, listener);

	    mViewTopImage = (ImageView) findViewById(R.id.imageTopView);
	    // For any tag other than "t0", the current drawable's bitmap is recycled and its callback
	    // cleared before the background is set; with tag "t0" the view keeps whatever its layout
	    // gives it.
	    if (mViewTopImage != null && !tag.equals("t0")) {
	    	mResTopImageID = getTopImageId();

	        BitmapDrawable d = (BitmapDrawable)mViewTopImage.getDrawable();
	        if (d != null) {
	            d.getBitmap().recycle();
	            d.setCallback(null);
	        }
	        
	    	mViewTopImage.setBackgroundResource(mResTopImageID);
	    	System.gc();
	    }
    }
	
	/**
	 * Called both in the constructor and when printing, so changing orientation after construction
	 * changes the printed overlay but not the on-screen background.
	 */
	int getTopImageId() {
    	int resID = 0;
    	final boolean bVert = mInfo.isVert();
    	
        if (bVert) {
        	resID = R.drawable.t_0v;

        } else {
        	resID = R.drawable.t_0h;
        }
        
        return resID;
    }
	
	@Override
    protected int getLayoutResId() {
        return mInfo.isVert() ? R.layout.template_t0_v : R.layout.template_t0_h;
    }

    @Override
    public Bitmap createPrintImage() {

        // Page-to-display ratio; for example, if the page is twice the display width, unitW is 2.0
        // and a 100 px wide view prints 200 px wide.
        final float unitW = (float) PAGE_PX_W / (float) DIPLAY_PX_W;
        final float unitH = (float) PAGE_PX_H / (float) DIPLAY_PX_H;

        float scaleW = unitW;
        float scaleH = unitH;

        // Screen position of idDrawFrame, used as the origin when placing the QR code on the page.
        final int[] startPos = new int[2];

        View drawFrame = findViewById(R.id.idDrawFrame);
        drawFrame.getLocationOnScreen(startPos);
 
        int W = PAGE_PX_W;
        int H = PAGE_PX_H;

        // Horizontal cards use the page's height as width, so the axis ratios are swapped to
        // match.
        if (!mInfo.isVert()) {
            W = PAGE_PX_H;
            H = PAGE_PX_W;

            scaleW = unitH;
            scaleH = unitW;
        }

        Bitmap backB = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas backC = new Canvas(backB);

        // Areas not covered by the photo or overlays print white; with no listener the page is
        // returned blank white.
        backC.drawColor(Color.WHITE);

        if (mListener != null) {

            if (mViewImage != null && mInfo.mImage != null) {
                int left = 0;
                int top = 0;

                Matrix matrix = new Matrix();
                // Copies the on-screen image matrix, then scales it from display to page pixels.
                matrix.set(mViewImage.getImageMatrix());
                matrix.postTranslate(left, top);            
                matrix.postScale(scaleW, scaleH);

                drawImage(backC, mInfo.mImage, matrix, left, top, W, H);
            }
            
            // Drawn whenever imageTopView exists, including tag "t0", across the full page bounds.
            if ((mViewTopImage != null)) {
            	Bitmap top = AppUtil.getBitmap(getTopImageId());
            	if (top != null) {
            		drawImage(backC, top, 0, 0, W, H);
            	}
            }
   
            
            // mImageMatrix must be non-null whenever a memo bitmap is set, since getValues is
            // called on it directly; the copy is post-scaled the same way as the photo.
            if (mInfo.mMemoBitmap != null) {
            	
            	Paint myPaint = new Paint();
            	myPaint.setAntiAlias(true);
            	myPaint.setFilterBitmap(true);
            	myPaint.setDither(true);
            	
            	float [] values = new float[9];
            	Matrix m = new Matrix(mInfo.mImageMatrix);
            	
            	mInfo.mImageMatrix.getValues(values);
            	
            	Log.d("Tracer", "ScaleX: " + scaleW + ", Y: " + scaleH);
            	
            	Log.d("Tracer", "mImageMatrix ScaleX: " + values[0] + ", Y: " + values[4]);
            	
            	m.postScale(scaleW, scaleH);
            	
            	m.getValues(values);
            	
            	Log.d("Tracer", "ScaleX: " + values[0] + ", Y: " + values[4]);
            	
            	// Draw the memo bitmap scaled to print size
        		backC.drawBitmap(mInfo.mMemoBitmap, m, myPaint);
        	}
            
            // Drawn only when the view exists, the shown flag is set, a bitmap is present and the
            // view is visible; its offset from the frame is scaled, e.g. 30 px right of the frame
            // at scale 2 lands 60 px from the page's left edge.
            if ((mViewQRCodeImage != null) 
                    && mInfo.mQRshow 
                    && (mInfo.mQRcode != null) 
                    && (mViewQRCodeImage.getVisibility() == View.VISIBLE)) {
                int[] pos = new int[2];
                mViewQRCodeImage.getLocationOnScreen(pos);
                drawImage(backC, mInfo.mQRcode, (int) ((pos[0] - startPos[0]) * scaleW),
                        (int) ((pos[1] - startPos[1]) * scaleH),
                        (int) (mViewQRCodeImage.getWidth() * scaleW),
                        (int) (mViewQRCodeImage.getHeight() * scaleH));
            }

        }

        return backB;

    }

}
