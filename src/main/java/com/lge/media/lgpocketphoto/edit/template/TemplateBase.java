/*
 * Provides the base for photo templates: a vertical LinearLayout that inflates a layout chosen by
 * the subclass, holds the photo, text, date, D-day and QR code views that its owner registers, and
 * turns them into bitmaps. Output comes two ways. One is a snapshot of the on-screen frame taken
 * from its drawing cache, with placeholder views hidden during the capture and restored
 * afterwards. The other is a render on a 626 by 940 pixel canvas, scaled from the displayed frame,
 * which subclasses build in createPrintImage using the shared draw helpers. Two static factories
 * map template names to concrete classes, one for single-photo templates and one for multi-photo
 * division layouts. setShortText, setDateText and the text style setters expect setTextLayerView
 * to have been called first.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.MoveImage.DragController;
import com.lge.media.lgpocketphoto.MoveImage.DragLayer;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.detailView.TextButton;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.DDayView;
import com.lge.media.lgpocketphoto.view.MemoFrameView;

import java.util.ArrayList;

/**
 * Subclasses supply the layout id and the print renderer. getLayoutResId runs inside the
 * constructor, before any subclass field initializers have run, so its result must not depend on
 * those fields.
 */
public abstract class TemplateBase extends LinearLayout {

	/**
	 * Print page size in pixels for portrait data; landscape data swaps the two values, giving a
	 * 940 by 626 canvas.
	 */
	static final int PAGE_PX_W = 626;
	static final int PAGE_PX_H = 940;



	// Template Name
	public static final String TEMPLATE_t0 = "t0";
	public static final String TEMPLATE_t1 = "t1";
	public static final String TEMPLATE_t2 = "t2";
	public static final String TEMPLATE_t3 = "t3";
	public static final String TEMPLATE_t4 = "t4";
	public static final String TEMPLATE_t5 = "t5";
	public static final String TEMPLATE_t6 = "t6";
	public static final String TEMPLATE_t7 = "t7";
	public static final String TEMPLATE_t8 = "t8";
	public static final String TEMPLATE_t9 = "t9";
	public static final String TEMPLATE_t10 = "t10";
	public static final String TEMPLATE_t11 = "t11";
	public static final String TEMPLATE_t12 = "t12";
	public static final String TEMPLATE_t13 = "t13";
	public static final String TEMPLATE_t14 = "t14";
	public static final String TEMPLATE_t15 = "t15";
	public static final String TEMPLATE_t16 = "t16";
	public static final String TEMPLATE_t17 = "t17";
	public static final String TEMPLATE_t18 = "t18";
	public static final String TEMPLATE_t19 = "t19";
	public static final String TEMPLATE_t20 = "t20";
	public static final String TEMPLATE_t21 = "t21";
	public static final String TEMPLATE_t22 = "t22";
	public static final String TEMPLATE_t23 = "t23";
	public static final String TEMPLATE_t24 = "t24";
	public static final String TEMPLATE_t25 = "t25";
	public static final String TEMPLATE_t26 = "t26";
	public static final String TEMPLATE_t27 = "t27";
	public static final String TEMPLATE_t28 = "t28";
	public static final String TEMPLATE_t29 = "t29";
	public static final String TEMPLATE_t30 = "t30";
	public static final String TEMPLATE_t31 = "t31";
	public static final String TEMPLATE_t32 = "t32";
	public static final String TEMPLATE_t33 = "t33";
	public static final String TEMPLATE_t34 = "t34";
	public static final String TEMPLATE_t35 = "t35";
	public static final String TEMPLATE_t36 = "t36";
	public static final String TEMPLATE_t37 = "t37";


	/**
	 * Names in the l series are mapped by createTemplate to the same class as t1 through t37.
	 */
	public static final String TEMPLATE_l1 = "l1";
	public static final String TEMPLATE_l2 = "l2";
	public static final String TEMPLATE_l3 = "l3";
	public static final String TEMPLATE_l4 = "l4";
	public static final String TEMPLATE_l5 = "l5";
	public static final String TEMPLATE_l6 = "l6";
	public static final String TEMPLATE_l7 = "l7";

	/**
	 * The d names are matched only by the list-based createTemplate; the single-photo factory does
	 * not match them and falls back to t0.
	 */
	public static final String TEMPLATE_d1 = "d1";
	public static final String TEMPLATE_d2 = "d2";
	public static final String TEMPLATE_d3 = "d3";
	public static final String TEMPLATE_d4 = "d4";
	public static final String TEMPLATE_d5 = "d5";
	public static final String TEMPLATE_d6 = "d6";
	public static final String TEMPLATE_d7 = "d7";
	public static final String TEMPLATE_d8 = "d8";
	public static final String TEMPLATE_d9 = "d9";
	public static final String TEMPLATE_d10 = "d10";
	public static final String TEMPLATE_d11 = "d11";
	public static final String TEMPLATE_d12 = "d12";
	public static final String TEMPLATE_d13 = "d13";
	public static final String TEMPLATE_d14 = "d14";
	public static final String TEMPLATE_d15 = "d15";


	/**
	 * Neither factory matches frame or letter, so the single-photo factory turns them into the t0
	 * template.
	 */
	public static final String TEMPLATE_frame = "frame";
	public static final String TEMPLATE_letter = "letter";
	
	
	/**
	 * Name given at construction and returned by getName; the list factory passes null for a name
	 * it does not recognise.
	 */
	protected String mTemplateName = null;

	protected int mResEditLayer = 0;
	protected int mResPrintLayer = 0;
	protected OnTemplateListener mListener = null;

	/**
	 * Displayed size of the frame view, measured lazily on the first render and swapped so the
	 * width holds the shorter side; zero means not measured yet.
	 */
	int DIPLAY_PX_W = 0;
	int DIPLAY_PX_H = 0;
	/**
	 * The QR code image and its placeholder are registered together by setQrcodeView and toggled
	 * as a pair, so once the image view is set the placeholder must be non-null too.
	 */
	ImageView mViewQRCodeImage = null;
	View mViewQRCodeShow = null;
	DDayView mViewDDay = null;
	TouchImageView mViewImage = null;
	TextButton mViewText = null;
	TextView mViewDate = null;
	/**
	 * Data for the template; in division mode it is element 0 of mInfoList.
	 */
	TemplateViewActivity.Data mInfo = null;
	ArrayList<TemplateViewActivity.Data> mInfoList = null;
	/**
	 * Container of the text views. The text style setters invalidate it without a null check, so
	 * it has to be registered before they are used.
	 */
	View mViewTextLayer = null;
	/**
	 * Placeholder shown in place of the text layer while the layer is hidden.
	 */
	View mViewTextShow = null;
	
	/**
	 * Inflates the subclass layout directly into this view (attachToRoot true), then calls onInit
	 * so the listener can look up and register child views that now exist.
	 */
	public TemplateBase( Context context, AttributeSet attrs, String templateName, TemplateViewActivity.Data info, OnTemplateListener listener ) {
		super( context, attrs );
		mTemplateName = templateName;
		mListener = listener;
		mInfo = info;

		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must come before onInit, because the listener's view lookups find nothing until the
		// layout is attached.
		inflater.inflate(getLayoutResId(), this, true);

		if ( mListener != null )
			mListener.onInit( this );
	}
	
	/**
	 * Division-mode constructor. It needs a non-empty list, since element 0 becomes mInfo and an
	 * empty list throws IndexOutOfBoundsException. The division listener is not stored and
	 * mListener is null, so the onInit call below is skipped on this path.
	 */
	public TemplateBase( Context context,  AttributeSet attrs, String templateName, ArrayList<TemplateViewActivity.Data> info, CollageViewActivity.OnDivisionListener listener ) {
		super( context, attrs );
		mTemplateName = templateName;
		mListener = null;
		mInfoList = info;
		mInfo = info.get(0);

		setOrientation(LinearLayout.VERTICAL);

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(getLayoutResId(), this, true);
		
		if ( mListener != null )
			mListener.onInit( this );
	}
	
	public TemplateViewActivity.Data getInfo() {
		return mInfo;
	}

	public TemplateBase( Context context, String templateName, TemplateViewActivity.Data info, OnTemplateListener listener ) {
		this( context, null, templateName, info, listener );
	}

	public TemplateBase( Context context, String templateName, ArrayList<TemplateViewActivity.Data> info, CollageViewActivity.OnDivisionListener listener ) {
		this( context, null, templateName, info, listener );
	}
	
	protected abstract int getLayoutResId();

	protected String getName() { return mTemplateName; }

	void setQrcodeView( ImageView imageView, View imageViewShow )
	{
		mViewQRCodeImage = imageView;
		mViewQRCodeShow = imageViewShow;
	} 

	/**
	 * Shows the generated code and hides the placeholder with INVISIBLE, which keeps its layout
	 * space. Does nothing until setQrcodeView has run.
	 */
	void setQRcode( Bitmap qrcode ) {
		if ( mViewQRCodeImage != null ) {
			mViewQRCodeImage.setImageBitmap( qrcode );
			mViewQRCodeImage.setVisibility( View.VISIBLE );
			mViewQRCodeShow.setVisibility( View.INVISIBLE );
		}
	} 

	/**
	 * Removes the code view with GONE and shows the placeholder in its place.
	 */
	void setQRcodeHide(  ) {
		if ( mViewQRCodeImage != null ) {
			mViewQRCodeImage.setVisibility( View.GONE );
			mViewQRCodeShow.setVisibility( View.VISIBLE );
		}
	} 

	/**
	 * Same as setQRcode without replacing the bitmap; it also makes the code view clickable.
	 */
	void setQRcodeShow(  ) {
		if ( mViewQRCodeImage != null ) {
			mViewQRCodeImage.setVisibility( View.VISIBLE );
			mViewQRCodeImage.setClickable( true );
			mViewQRCodeShow.setVisibility( View.INVISIBLE );
		}
	} 

	/**
	 * False when no QR view has been registered.
	 */
	public boolean isQRVisible() {
        return mViewQRCodeImage != null && mViewQRCodeImage.getVisibility() == View.VISIBLE;
    }

	public void setDDayView( DDayView dday )
	{
		mViewDDay = dday;
	} 

	/**
	 * A resId of 0 only hides the D-day view and leaves its other settings alone. Any other id
	 * applies the image, alpha, date and text colour, then shows the view. Does nothing until
	 * setDDayView has run.
	 */
	public void setDDay( int resId, float alpha, long date, int textclr ) {
		if ( mViewDDay != null ) {
			if ( resId == 0 ) {
				mViewDDay.setVisibility( View.INVISIBLE );
			} else {
				mViewDDay.setImageResource( resId );
				mViewDDay.setAlpha( alpha );
				mViewDDay.setDDay( date );
				mViewDDay.setTextColor( textclr );
				mViewDDay.setVisibility( View.VISIBLE );
			}
		}
	} 

	public void setImageView( TouchImageView imageView ) {
		mViewImage = imageView;
	} 

	/**
	 * The time view comes before the short text view in the arguments, the reverse of the field
	 * order, so callers must pass the date view second.
	 */
	public void setTextLayerView( View viewTextLayer, TextView timeTextView, TextButton shortTextView, View shortTextViewBack ) {
		mViewTextLayer = viewTextLayer;
		mViewText = shortTextView;
		mViewDate = timeTextView;
		mViewTextShow = shortTextViewBack;
	}

	/**
	 * Requires setTextLayerView to have registered a short text view first.
	 */
	public void setShortText(String text) {
		mViewText.setText(text);
	}

	public void setDateText(String text) {
		mViewDate.setText(text);
	}

	/**
	 * Applies the colour to whichever of the two text views exist, then invalidates the layer so
	 * the change is redrawn.
	 */
	public void setTextColor(int color) {
		if ( mViewText != null )
			mViewText.setTextColor( color );
		if ( mViewDate != null )
			mViewDate.setTextColor( color );
		mViewTextLayer.invalidate();
	}

	public void setTextFont(Typeface tf) {
		if ( mViewText != null )
			mViewText.setTypeface( tf );
		if ( mViewDate != null )
			mViewDate.setTypeface( tf );
		mViewTextLayer.invalidate();
	}

	/**
	 * mViewDate, a TextView, reads this size in scaled pixels, while the draw helpers below take
	 * font sizes in canvas pixels.
	 */
	public void setTextSize(int size) {
		if ( mViewText != null )
			mViewText.setTextSize(size);
		if ( mViewDate != null )
			mViewDate.setTextSize(size);
		mViewTextLayer.invalidate();
	}

	/**
	 * Uses GONE, so a hidden line gives up its space in the layer and the other line can move.
	 */
	public void showText(boolean showDate, boolean showShort) {
		if ( mViewDate != null )
			mViewDate.setVisibility( showDate ? View.VISIBLE : View.GONE );
		if ( mViewText != null )
			mViewText.setVisibility( showShort ? View.VISIBLE : View.GONE );
	}
	
	/**
	 * Swaps the whole text layer for its placeholder; INVISIBLE keeps the layer's size, so the
	 * layout does not shift.
	 */
	public void setTextLayerHide() {
		if ( mViewTextLayer != null ) {
			mViewTextLayer.setVisibility( View.INVISIBLE );
			if ( mViewTextShow != null )
				mViewTextShow.setVisibility( View.VISIBLE );
		}
	}

	public void setTextLayerShow() {
		if ( mViewTextLayer != null ) {
			mViewTextLayer.setVisibility( View.VISIBLE );
			if ( mViewTextShow != null )
				mViewTextShow.setVisibility( View.INVISIBLE );
		}
	} 


	public void setImageBitmap( Bitmap bitmap ) {
		if ( mViewImage != null )
			mViewImage.setImageBitmap( bitmap );
	} 

	// "card1"タグの画像を印刷サイズに描画する
	Bitmap getDivisionPicture() {
		// Measures the frame only while the cached width is zero. The swap puts the shorter side
		// in DIPLAY_PX_W, so the scale maps that side onto the 626-pixel page edge in either
		// orientation.
		if ( DIPLAY_PX_W == 0 ) {
			View viewLayer = findViewById( R.id.idDrawFrame );
			DIPLAY_PX_W = viewLayer.getWidth();
			DIPLAY_PX_H = viewLayer.getHeight();
			if ( DIPLAY_PX_W > DIPLAY_PX_H ) {
				int temp = DIPLAY_PX_W;
				DIPLAY_PX_W = DIPLAY_PX_H;
				DIPLAY_PX_H = temp;
			}
		}
		// Example: a frame displayed at 313 by 470 gives a scale of 626 / 313 = 2.0, so each
		// on-screen pixel becomes two print pixels.
		float scale = (float)PAGE_PX_W / (float)DIPLAY_PX_W;

		int [] springAbsloutePos = new int[2];
		View viewTarget = findViewById( R.id.idDrawFrame );
		viewTarget.getLocationOnScreen( springAbsloutePos );

		int W = PAGE_PX_W;
		int H = PAGE_PX_H;
		// Landscape data turns the canvas to 940 by 626.
		if ( ! mInfo.isVert() ) {
			W = PAGE_PX_H;
			H = PAGE_PX_W;
		}

		Bitmap backB = Bitmap.createBitmap( W, H, Bitmap.Config.ARGB_8888 );
		Canvas backC = new Canvas( backB );
		// A white fill makes areas the photo does not cover come out white rather than
		// transparent.
		backC.drawColor( Color.WHITE );

		if ( mInfo.mImage != null ) {
			int left = 0;
			int top = 0;
			Matrix matrix = new Matrix();
			// Takes the transform from the view tagged card1, found by tag in this layout, rather
			// than from mViewImage; the layout must contain such a view.
			ImageView imageViewTmp = (ImageView)findViewWithTag("card1");
			matrix.set( imageViewTmp.getImageMatrix() );
			// The zero translate changes nothing. postScale then scales around the origin, turning
			// the on-screen mapping into print coordinates: with scale 2.0, a point the matrix
			// puts at (100, 50) on screen lands at (200, 100).
			matrix.postTranslate( left, top );
			matrix.postScale( scale, scale );
			drawImage( backC, mInfo.mImage, matrix, left, top, W, H );
		}

		return backB;
	}

	/**
	 * Snapshots the target's frame view through its drawing cache. Any error, out-of-memory
	 * included, is swallowed and null is returned.
	 */
	Bitmap getLoadImageTemplateDecode(View target, Bitmap orgbitmap) {
		Bitmap bitmap = null;

		try {
			View viewLayer = target.findViewById( R.id.idDrawFrame );
			viewLayer.setDrawingCacheEnabled( true );
			viewLayer.buildDrawingCache();
			// The copy is taken while the cache is still enabled, because disabling it afterwards
			// releases the cache bitmap.
			bitmap = Bitmap.createBitmap( viewLayer.getDrawingCache() );
			viewLayer.setDrawingCacheEnabled( false );

		} catch( OutOfMemoryError e ) {
		} catch( Throwable e ) {
		}

		return bitmap;
	}

	/**
	 * Does the same print-size render as getDivisionPicture, but takes the transform from the
	 * registered mViewImage and returns null when none has been registered.
	 */
	Bitmap getPicture() {
		if ( mViewImage == null )
			return null;

		if ( DIPLAY_PX_W == 0 ) {
			View viewLayer = findViewById( R.id.idDrawFrame );
			DIPLAY_PX_W = viewLayer.getWidth();
			DIPLAY_PX_H = viewLayer.getHeight();
			if ( DIPLAY_PX_W > DIPLAY_PX_H ) {
				int temp = DIPLAY_PX_W;
				DIPLAY_PX_W = DIPLAY_PX_H;
				DIPLAY_PX_H = temp;
			}
		}
		float scale = (float)PAGE_PX_W / (float)DIPLAY_PX_W;

		int [] springAbsloutePos = new int[2];
		View viewTarget = findViewById( R.id.idDrawFrame );
		viewTarget.getLocationOnScreen( springAbsloutePos );

		int W = PAGE_PX_W;
		int H = PAGE_PX_H;
		if ( ! mInfo.isVert() ) {
			W = PAGE_PX_H;
			H = PAGE_PX_W;
		}

		Bitmap backB = Bitmap.createBitmap( W, H, Bitmap.Config.ARGB_8888 );
		Canvas backC = new Canvas( backB );
		backC.drawColor( Color.WHITE );

		if ( mInfo.mImage != null ) {
			int left = 0;
			int top = 0;
			Matrix matrix = new Matrix();
			matrix.set( mViewImage.getImageMatrix() );
			matrix.postTranslate( left, top );
			matrix.postScale( scale, scale );
			drawImage( backC, mInfo.mImage, matrix, left, top, W, H );
		}
		return backB;
	}
	
	/**
	 * Sharing uses the print-size render of the card1 photo alone, without text, D-day or QR code.
	 */
	public Bitmap getShareImage() {
		return getDivisionPicture();
	}

	/**
	 * Saving reuses the full print render.
	 */
	public Bitmap getSaveImage() {
		return getPrintImage();
	}

	/**
	 * Captures the frame as shown, with the QR placeholder, text placeholder, text layer and memo
	 * view hidden. The QR code image is hidden only when the data holds a QR bitmap. Each view
	 * this call hid is shown again afterwards; views that were already hidden stay hidden.
	 */
	public Bitmap getCollageImage() {
		View viewLayer = findViewById( R.id.idDrawFrame);
		if ( viewLayer == null )
			return null;

		// Keeping the view in a local records that this call hid it, so only that view is shown
		// again below.
		View viewQRCodeShow = null;
		if ( mViewQRCodeShow != null ) {
			if ( mViewQRCodeShow.getVisibility() == View.VISIBLE ) {
				viewQRCodeShow = mViewQRCodeShow;
				viewQRCodeShow.setVisibility( View.INVISIBLE );
			}
		}

		View viewQRCodeImage = null;
		if ( mViewQRCodeImage != null )
		{
			if ( mViewQRCodeImage.getVisibility() == View.VISIBLE ) {
				if ( mInfo.mQRcode != null ) {
					viewQRCodeImage = mViewQRCodeImage;
					viewQRCodeImage.setVisibility( View.INVISIBLE );
				}
			}
		}

		View viewTextShow = null;
		if ( mViewTextShow != null ) {
			if ( mViewTextShow.getVisibility() == View.VISIBLE ) {
				viewTextShow = mViewTextShow;
				viewTextShow.setVisibility( View.INVISIBLE );
			}
		}

		View viewText = null;
		if ( mViewTextLayer != null ) {
			if ( mViewTextLayer.getVisibility() == View.VISIBLE ) {
				viewText = mViewTextLayer;
				viewText.setVisibility( View.INVISIBLE );
			}
		}

		// The memo view is looked up by id and must exist in the layout. It is shown again after
		// the capture even if it was hidden before.
		MemoFrameView mMemoFrame = (MemoFrameView)findViewById( R.id.idMemoTextView );
		mMemoFrame.setVisibility( View.INVISIBLE );

		// The visibility changes above appear in this capture because buildDrawingCache draws the
		// view tree at this point.
		viewLayer.setDrawingCacheEnabled( true );
		viewLayer.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap( viewLayer.getDrawingCache() );
		viewLayer.setDrawingCacheEnabled( false );

		if ( viewQRCodeShow != null ) {
			viewQRCodeShow.setVisibility( View.VISIBLE );
		}
		if ( viewQRCodeImage != null ) {
			viewQRCodeImage.setVisibility( View.VISIBLE );
		}
		if ( viewTextShow != null ) {
			viewTextShow.setVisibility( View.VISIBLE );
		}
		if ( viewText != null ) {
			viewText.setVisibility( View.VISIBLE );
		}

		mMemoFrame.setVisibility( View.VISIBLE );

		return bitmap;
	}

	/**
	 * Captures the frame for the card output. Unlike getCollageImage, it keeps the text layer and
	 * hides the QR code image only when the data has no QR bitmap. An empty short text is filled
	 * with the default string, and that default stays in the view after the capture.
	 */
	public Bitmap getCardImage() {
		View viewLayer = findViewById( R.id.idDrawFrame );
		if ( viewLayer == null )
			return null;

		View viewQRCodeImage = null;
		View viewQRCodeShow = null;
		View viewTextShow = null;

		if ( mViewQRCodeShow != null ) {
			if ( mViewQRCodeShow.getVisibility() == View.VISIBLE ) {
				viewQRCodeShow = mViewQRCodeShow;
				mViewQRCodeShow.setVisibility( View.INVISIBLE );
			}
		}

		if ( mViewQRCodeImage != null ) {
			if ( mViewQRCodeImage.getVisibility() == View.VISIBLE ) {
				if ( mInfo.mQRcode == null ) {
					viewQRCodeImage = mViewQRCodeImage;
					viewQRCodeImage.setVisibility( View.INVISIBLE );
				}
			}
		}

		// 空文の場合はデフォルト文字列にする
		if ( mViewText != null ) {
			if ( mViewText.getVisibility() == View.VISIBLE ) {
				if ( mInfo.getShortText() == null ) {
					setShortText( AppUtil.getString( R.string.default_text_long ) );
				}
			}
		}

		if ( mViewTextShow != null ) {
			if ( mViewTextShow.getVisibility() == View.VISIBLE ) {
				viewTextShow = mViewTextShow;
				viewTextShow.setVisibility( View.INVISIBLE );
			}
		}

		viewLayer.setDrawingCacheEnabled( true );
		viewLayer.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap( viewLayer.getDrawingCache() );
		viewLayer.setDrawingCacheEnabled( false );

		if ( viewQRCodeShow != null ) {
			viewQRCodeShow.setVisibility( View.VISIBLE );
		}

		if ( viewQRCodeImage != null ) {
			viewQRCodeImage.setVisibility( View.VISIBLE );
		}

		if ( viewTextShow != null ) {
			viewTextShow.setVisibility( View.VISIBLE );
		}

		return bitmap;
	}

	/**
	 * Makes sure DIPLAY_PX_W and DIPLAY_PX_H are measured before createPrintImage runs, so
	 * subclasses can compute their scale from them.
	 */
	public Bitmap getPrintImage() {
		if ( DIPLAY_PX_W == 0 ) {
			View viewLayer = findViewById( R.id.idDrawFrame );
			DIPLAY_PX_W = viewLayer.getWidth();
			DIPLAY_PX_H = viewLayer.getHeight();
			if ( DIPLAY_PX_W > DIPLAY_PX_H ) {
				int temp = DIPLAY_PX_W;
				DIPLAY_PX_W = DIPLAY_PX_H;
				DIPLAY_PX_H = temp;
			}
		}

		return createPrintImage();

	}
	
	/**
	 * Subclass renderer for the print-size bitmap; getPrintImage calls it after the display size
	 * has been cached.
	 */
	public abstract Bitmap createPrintImage();

	/**
	 * Draws src through the matrix, clipped to the rectangle (x, y, x+w, y+h), so any part the
	 * transform pushes outside it is cut off. save and restore keep the clip from affecting later
	 * draws. A null src draws nothing.
	 */
	protected void drawImage(Canvas c, Bitmap src, Matrix matrix, int x, int y, int w, int h)
	{
		if ( src != null ) {
			c.save();
			c.clipRect(x, y, x+w, y+h);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			c.drawBitmap(src, matrix, paint);
			c.restore();
		}
	}

	/**
	 * Stretches src to fill the rectangle without keeping its aspect ratio: a 200 by 100 bitmap
	 * drawn into 300 by 300 is scaled 1.5 across and 3 down.
	 */
	protected void drawImage(Canvas c, Bitmap src, int x, int y, int w, int h)
	{
		if ( src != null ) {
			c.save();
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			paint.setDither(true);
			c.drawBitmap(src, null, new Rect(x, y, x+w, y+h), paint);
			c.restore();
		}
	}

	/**
	 * Draws one line of text vertically centred in a band of the given height starting at y; null
	 * or empty text draws nothing.
	 */
	protected void drawText(Canvas c, Typeface face, String text, int color, int fontSize, int x, int y, int height)
	{
		if ( text == null )
			return;
		int strLen = text.length();
		if ( strLen == 0 )
			return;

		c.save();
		Paint paintTextPicture = new Paint();
		paintTextPicture.setAntiAlias( true );
		paintTextPicture.setDither( true );
		paintTextPicture.setTextSize( fontSize );
		paintTextPicture.setTextAlign( Align.LEFT );
		paintTextPicture.setTypeface( face );
		paintTextPicture.setColor( color );

		FontMetrics fm = paintTextPicture.getFontMetrics();
		// Example: ascent -30, descent 10 and height 60 give textHeight 40 and offsetY 10, so the
		// baseline y0 is y + 30 + 10 = y + 40. Text taller than the band has offsetY clamped to 0,
		// so it starts at y instead of rising above it.
		float textHeight = fm.descent - fm.ascent;
		float offsetY = (height - textHeight) / 2;
		if ( offsetY < 0 ) {
			offsetY = 0;
		}
		float y0 = y - fm.ascent + offsetY;
		// Lowers the baseline further by bottom minus descent, the extra depth the font reserves
		// below its descent.
		float y1 = y0 + (fm.bottom - fm.descent);
		
		c.drawText(text, x, y1, paintTextPicture );
		c.restore();
	}

	/**
	 * Draws each string as its own line, with the top of the first line at y and each next line
	 * one line height lower; w and h are not used to wrap or clip. Nothing is drawn when no short
	 * text view is registered or the array is empty. The colour comes from mInfo.
	 */
	protected void drawShort(String[] listStr, Canvas c, Typeface font, int fontSize, int x, int y, int w, int h)
	{
		if ( mViewText == null )
			return;

		int nItemCnt = listStr.length;
		if ( nItemCnt == 0 )
			return;

		c.save();
		Paint paintTextPicture = new Paint();
		paintTextPicture.setAntiAlias( true );
		paintTextPicture.setDither( true );
		paintTextPicture.setFilterBitmap( true );
		paintTextPicture.setTextSize( fontSize );
		paintTextPicture.setTextAlign( Align.LEFT );
		paintTextPicture.setTypeface( font );
		paintTextPicture.setColor( mInfo.getTextColor() );

		FontMetrics fm = paintTextPicture.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		float offsetY = 0;
		float y0 = y - fm.ascent + offsetY;
		float y1 = y0;
		
		// 1行ずつ文字の高さ分下にずらして描画
		for ( String s : listStr ) {
			c.drawText( s, x, y0, paintTextPicture );
			// Example: with ascent -30, descent 10 and y 100, three strings get baselines at 130,
			// 170 and 210.
			y0 += textHeight;
		}
		c.restore();
	}

	/**
	 * Draws the D-day badge image stretched into the rectangle, then its text centred on it, both
	 * at the data's alpha. Skipped when the data has no D-day name or no D-day view is registered.
	 * The text is read from the view, so it matches what is shown on screen.
	 */
	protected void drawDDay(Canvas c, TemplateViewActivity.Data info, int x, int y, int w, int h, int fontSize)
	{
		if ( info.mDDayName == null || mViewDDay == null )
			return;

		c.save();

		Paint paintTextPicture = new Paint();
		paintTextPicture.setAntiAlias( true );
		paintTextPicture.setFilterBitmap( true );
		paintTextPicture.setDither( true );

		// Converts the 0 to 1 alpha to 0 to 255, rounding up and never going below 1: 0.5 gives
		// ceil(127.5) = 128, and 0 gives 1.
		int alpha = Math.max( 1, (int)Math.ceil( 255.0 * info.mDDayAlpha ) );
		paintTextPicture.setAlpha( alpha );

		String str = mViewDDay.getDDayText();
		int strLen = str.length();
		final Rect bounds = new Rect();

		paintTextPicture.getTextBounds(str, 0, strLen , bounds);

		Bitmap imgBack = AppUtil.getBitmap( info.mDDayResId );
		c.drawBitmap( imgBack, null, new Rect( x, y, x+w, y+h ), paintTextPicture );

		paintTextPicture.setTextSize( fontSize );
		paintTextPicture.setTextAlign( Align.CENTER );
		// ORs the alpha into the top byte of the text colour, so 0x00FF0000 with alpha 128 becomes
		// 0x80FF0000; alpha bits already set in the colour stay set.
		paintTextPicture.setColor( info.mDDayTextClr | (alpha << 24 ) );

		FontMetrics fm = paintTextPicture.getFontMetrics();
		float textHeight = fm.descent - fm.ascent;
		float offsetY = (h - textHeight) / 2;
		if ( offsetY < 0 ) {
			offsetY = 0;
		}
		float y0 = y - fm.ascent + offsetY;
		float y1 = y0 + (fm.bottom - fm.descent);
		
		// With Align.CENTER, the x coordinate is the middle of the text, placed here at the
		// rectangle's horizontal centre.
		c.drawText(str, w/2+x, y1, paintTextPicture );
		c.restore();
	}

	/**
	 * Places the code by its right and bottom edges: r 600, b 900, w 100 and h 100 give the
	 * rectangle (500, 800, 600, 900). A null src draws nothing.
	 */
	protected void drawQRCode(Canvas c, Bitmap src, int r, int b, int w, int h)
	{
		if ( src != null ) {
			c.save();
			int x = r - w;
			int y = b - h;
			Paint paint = new Paint();
			paint.setAntiAlias( true );
			paint.setFilterBitmap( true );
			paint.setDither( true );
			c.drawBitmap( src, null, new Rect( x, y, x+w, y+h ), paint );
			c.restore();
		}
	}

	/**
	 * Passes the call to the photo view; nothing happens when none is registered.
	 */
	public void restore() {
		if ( mViewImage != null )
			mViewImage.restore();
	}

	// 画像を回転
	public void rotation() {
		// Each call turns the photo by another 90.
		if ( mViewImage != null )
			mViewImage.rotation( 90 );
	}
	/**
	 * 分割画像のいずれか１枚の画像を回転させる
	 * @param position　左上からの位置
	 */
	public void divisionRotation(int position){
		
	}
	/**
	 * Returns a copy, so callers can change it without affecting the view. The result is the
	 * identity matrix when no photo view is registered.
	 */
	public Matrix getImageMatrix() {
		Matrix mat = new Matrix();
		if ( mViewImage != null )
			mat.set( mViewImage.getImageMatrix() );
		return mat;
	}

	public void setImageMatrix( Matrix mat ) {
		Log.e( "TemplateBase", "Call setImageMatrix");
		if ( mViewImage != null )
			mViewImage.setMatrix( mat );
	}

	// 画像の変更
	public void changeImage( Bitmap bitmap ) {
		Log.e( "TemplateBase", "Call changeImage");
		if ( mViewImage != null ) {
			// Captures the current transform before the bitmap is swapped and sets it again
			// afterwards, so the same transform applies to the new bitmap.
			Matrix mat = new Matrix();
			mat.set( mViewImage.getImageMatrix() );
			mViewImage.setImageBitmap(bitmap);
			mViewImage.setMatrix( mat );
		}
	}
	/**
	 * Callback fired from the single-photo constructor once the layout has been inflated.
	 */
	public abstract static class OnTemplateListener {
		public abstract void onInit(TemplateBase template);
	}
	
	// Template生成関数
	public static TemplateBase createTemplate( String templateName, Activity activity, TemplateViewActivity.Data data, OnTemplateListener listener ) {
		// Template Base生成
		
		Log.e( "TemplateBase", "newName: " + templateName );

		// Only t0 gets its own class; t1 through t37 and l1 through l7 all build Template_t1 with
		// their own name, leaving that class to tell them apart by name. templateName must be
		// non-null because equals is called on it.
		if ( templateName.equals( TEMPLATE_t0  ) ) {
			return new Template_t0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t1  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t2  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t3  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t4  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t5  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t6  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t7  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t8  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t9  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t10  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t11  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t12  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t13  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t14  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t15  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t16  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t17  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t18  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t19  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t20  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t21  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t22  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t23  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t24  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t25  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t26  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t27  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t28  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t29  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t30  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t31  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t32  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t33  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t34  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t35  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t36  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_t37  ) ) {
			return new Template_t1( activity, templateName, data, listener );


		} else if ( templateName.equals( TEMPLATE_l1  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_l2  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_l3  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_l4  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_l5  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_l6  ) ) {
			return new Template_t1( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_l7  ) ) {
			return new Template_t1( activity, templateName, data, listener );

		} else {
			// Any other name, including the d, frame and letter names, falls back to t0, with the
			// name replaced by t0.
			return new Template_t0( activity, "t0", data, listener );
		}
	}

	/**
	 * 分割画像用のTemplateを生成する
	 */
	public static TemplateBase createTemplate(String templateName,
							Activity activity, ArrayList<TemplateViewActivity.Data> data,
							CollageViewActivity.OnDivisionListener listener) {
		
		// Every division name builds Template_d0 with that name, so the layout differences are
		// left to that class.
		if ( templateName.equals( TEMPLATE_d1  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d2  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d3  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d4  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d5  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d6  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d7  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d8  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d9  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d10  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d11  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d12  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d13  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d14  ) ) {
			return new Template_d0( activity, templateName, data, listener );
		} else if ( templateName.equals( TEMPLATE_d15  ) ) {
			return new Template_d0( activity, templateName, data, listener );
        } else {
            // An unknown name still builds a division template, but with a null name, which
            // getName then returns.
            return new Template_d0( activity, null, data, listener );
        }
		

	}

	/**
	 * Empty default hooks from here to the end. A subclass that keeps state in a Bundle, changes
	 * division layout, refreshes on display updates or handles drag and drop overrides the
	 * matching method.
	 */
	public void setEditInfo(Bundle savedInstanceState) {
		
	}

	public void saveEditInfo(Bundle outState) {
		
	}

	public void setDivisionModeChange(int orientation) {
		
	}

	public void setDivisionChangeImage(int position, Bitmap image) {
		
	}

	public void onDisplayUpdate() {
		
	}
	
	public void onDragMode(int mode, TemplateBase t, DragController dc, DragLayer dl){
		
	};

	public void onCollageImageDrop(int hitDropPosition, int hitViewPosition) {
		
	}
	
}
