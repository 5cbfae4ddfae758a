/*
 * An ImageView that shows one drawable through its own Matrix and lets the user drag, pinch-zoom
 * and turn it by touch. init fits the drawable into the view and records zoom limits. On each
 * move, onTouch rebuilds the matrix from the copy saved at gesture start, and matrixTurning then
 * either accepts it or rolls it back to the last accepted matrix before it is shown. Quarter
 * turns, double-tap refit and drag clamping all read the matrix the same way: a zero MSCALE_X
 * marks a quarter turn, which puts the scale in the skew slots, and a negative scale marks a flip.
 * The zoom limits are static, so every instance shares them; setting a new image clears isInit, so
 * init recomputes them.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView implements View.OnTouchListener {

	private static final String TAG = "TouchImageView";
	private static final boolean DEBUG = true;
	/**
	 * Current transform shown by the view; init replaces the instance, so callers must not keep a
	 * reference to it across init.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Matrix at the start of the current gesture; each move restarts from it, so offsets and zoom
	 * ratios are measured from touch-down instead of accumulating.
	 */
	private Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix that passed the size check in matrixTurning and the rollback target for an
	 * out-of-range zoom; it starts as identity.
	 */
	private Matrix savedMatrix2 = new Matrix();
	/**
	 * Copy of the first fitted matrix, taken only when init runs with isInit false.
	 */
	private Matrix orgMatrix = new Matrix();

	/**
	 * ACTION_POINTER_DOWN starts a two-finger gesture only while mode is below MULTI_NONE, so NONE
	 * and DRAG must stay numerically below the multi-touch modes.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int MULTI_NONE = 2;
	private static final int MULTI_ZOOM = 5;
	private static final int MULTI_ROTATE = 6;
	private static final int TOUCH_END = 7;

	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	private float oldDist = 1f;
	private boolean isInit = false;
	private int forceScaleWidth = 0;
	private int forceScaleHeight = 0;

	private static final int WIDTH = 0;
	private static final int HEIGHT = 1;

	/**
	 * Rotation detection state: 0 during a one-finger gesture, 1 while a two-finger gesture may
	 * still become a rotation, and -1 once the finger distance has changed by 20 px or more, which
	 * keeps the gesture a zoom.
	 */
	int roate_cnt = 0;

	/**
	 * Finger positions when the second finger went down; rotation angles are measured from these
	 * around mid.
	 */
	PointF down0 = new PointF();
	PointF down1 = new PointF();

	/**
	 * Area limits in square pixels, shared by every instance; matrixTurning rejects a displayed
	 * area below minSize or above a third of maxSize.
	 */
	private static int minSize = 0;
	private static int maxSize = 0;
	private static int scaleWidth2 = 0;
	private static int scaleHeight2 = 0;
	
	GestureDetector gestureDetector;
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MIN_ROTATE;

	/* for check background */
	private static Bitmap mDstB = null;
	/**
	 * Checkerboard bitmap and its drawable, built by setCheckBackground and shared across
	 * instances.
	 */
	private static Drawable bgDrawable = null;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		/**
		 * A double tap refits the image to the view and centers it, keeping its quarter turn and
		 * flip.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			 setInitPositioning(true);
			 
			 return true;
		}
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.setOnTouchListener(this);
		// ImageView applies the image matrix only under the MATRIX scale type, so every
		// setImageMatrix call in this class depends on this line.
		this.setScaleType(ScaleType.MATRIX);

        setDrawingCacheBackgroundColor( Color.GRAY );
		
        gestureDetector = new GestureDetector(context, new GestureListener());      

        DisplayMetrics dm = getResources().getDisplayMetrics();
        
        // Converts 120 dp and 10 dp to pixels, rounded to the nearest pixel; at densityDpi 480
        // they become 360 px and 30 px.
        REL_SWIPE_MIN_DISTANCE   = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);    
        REL_SWIPE_MIN_ROTATE = (int)(10.0f * dm.densityDpi / 160.0f + 0.5); 
       
	}


	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if(DEBUG) Log.i(TAG,"onLayout isInit: " + isInit + ", minSize: " + minSize );
		super.onLayout(changed, left, top, right, bottom);
		// The view has no size before layout, so a fit that init skipped earlier is retried here;
		// once fitted, the matrix is re-applied only while minSize is still 0.
		if (!isInit) {
			init();
		} else {
			if (minSize == 0) {
				Matrix currentMatrix = matrix;
				setMatrix(currentMatrix);
			}
		}

	}

	public void setImageBitmap(Bitmap bm) {
		if (DEBUG)
			Log.i(TAG, "setImageBitmap");

		super.setImageBitmap(bm);

		// Any new image clears isInit so that init refits it and recomputes the limits; before
		// layout init leaves isInit false, and onLayout retries.
		isInit = false;
		init();
	}

	public void setImageDrawable(Drawable drawable) {
		if (DEBUG)
			Log.i(TAG, "setImageDrawable");

		super.setImageDrawable(drawable);

		isInit = false;
		init();
	}

	public void setImageResource(int resId) {

		if (DEBUG)
			Log.i(TAG, "setImageResource");
		super.setImageResource(resId);

		isInit = false;
		init();
	}

	/**
	 * Builds a fresh matrix that fits the drawable. An image smaller than the view on both axes is
	 * enlarged by the smaller ratio. Any other image is scaled to the view width, or to the view
	 * height when the view is wider than it is tall. Axes that end up shorter than the view are
	 * centered.
	 */
	public void init() {
		Drawable d;

		if (DEBUG)
			Log.i(TAG, "*** init :" + isInit);

		int width, height;

		width = getWidth();
		height = getHeight();

		if (DEBUG)
			Log.i(TAG, "*** width :" + width + ", height: " + height);

		// Without a size nothing is fitted, and isInit stays false so that the next onLayout tries
		// again.
		if (width == 0 || height == 0) {
			isInit = false;
		} else {
			float scale;
			float[] value = new float[9];

			matrix = new Matrix();
			// The new matrix is identity, so value starts with scale 1 and no translation.
			matrix.getValues(value);

			d = getDrawable();

			if (d != null) {
				int orgWidth = d.getIntrinsicWidth();
				int orgHeight = d.getIntrinsicHeight();

				int changeWidth = 0;
				int changeHeight = 0;

				float scalex = value[Matrix.MSCALE_X];
				float scaley = value[Matrix.MSCALE_Y];

				changeWidth = Math.abs((int) (orgWidth * scalex));
				changeHeight = Math.abs((int) (orgHeight * scaley));

				value[Matrix.MTRANS_X] = 0;
				value[Matrix.MTRANS_Y] = 0;

				// fit the image into the view
				if ((orgWidth < width) && (orgHeight < height)) {
					if ((orgWidth < width) && (orgHeight < height)) {
						// Example: a 500x400 image in a 1080x1440 view gets min(2.16, 3.6) = 2.16,
						// which gives 1080x864.
						scale = Math.min((float) width / (float) orgWidth, (float) height / (float) orgHeight);

						value[Matrix.MSCALE_X] = scale;
						value[Matrix.MSCALE_Y] = scale;
					}
				} else {
					// Example: 4000x3000 in a 1080x1440 view gives 0.27 and a 1080x810 image; in a
					// 1440x1080 view the height ratio 0.36 is used. The other axis can then exceed
					// the view, and it keeps translation 0.
					scale = (float) width / (float) orgWidth;
					if (width > height) {
						scale = (float) height / (float) orgHeight;
					}

					changeWidth = (int) (orgWidth * scale);
					changeHeight = (int) (orgHeight * scale);

					value[Matrix.MSCALE_X] = scale;
					value[Matrix.MSCALE_Y] = scale;
				}

				changeWidth = (int) (orgWidth * value[Matrix.MSCALE_X]);
				changeHeight = (int) (orgHeight * value[Matrix.MSCALE_Y]);
				// Only axes shorter than the view are centered; for 1080x810 in 1080x1440, ty =
				// 720 - 405 = 315.
				if ((changeWidth < width)) {
					value[Matrix.MTRANS_X] = width / 2f - changeWidth / 2f;
				}
				if ((changeHeight < height)) {
					value[Matrix.MTRANS_Y] = height / 2f - changeHeight / 2f;
				}
				matrix.setValues(value);
				this.setImageMatrix(matrix);

				// Limits are set once per image. minSize is 30% of the view area, or the fitted
				// area if that is smaller. maxSize is 300 times the fitted area, and since
				// matrixTurning allows up to a third of it, the area can grow to 100 times the
				// fitted area, a 10x linear zoom.
				if (!isInit) {										
					minSize = (width * height) * 3 / 10;					 
					if ((changeWidth * changeHeight) < (width * height) * 3 / 10) {
						minSize = changeWidth * changeHeight;
					}					
					maxSize = changeWidth * changeHeight * 300;
				}
				
				if (!isInit) {
					orgMatrix.set(matrix);
					Log.e(TAG, "TouchImageView this.orgMatrix: " + orgMatrix);
				}

				isInit = true;
			}
		}
	}

	void restore() {
		// With isInit already true this refits and recenters but keeps the zoom limits and
		// orgMatrix.
		init();
	}

	/**
	 * Turns the image a quarter turn about the center of its displayed rectangle; any non-negative
	 * argument becomes +90 degrees and any negative one becomes -90.
	 */
	void rotation(double degrees) {
 if(degrees>=0){
	 degrees=90;
 }else{
	 degrees=-90;
 }
 
		double rotateDegrees = degrees;

		Drawable d = getDrawable();

		boolean isChange = false;
		if (d != null) {
			// Checked before turning: an image still at its fitted size is refitted after the
			// turn, so a portrait fit becomes a landscape fit.
			isChange = isChangeSize(d);

			// Maps the drawable bounds through the matrix to get the on-screen rectangle, whose
			// center is the pivot.
			RectF rectF = new RectF(0f, 0f, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rectF);

			matrix.postRotate((float) rotateDegrees, rectF.centerX(), rectF.centerY());
			matrixTurning(matrix);

			this.setImageMatrix(matrix);

			// false refits the scale without recentering, because the translation is set below;
			// the local variable shadows the field and does not change it.
			if (isChange == false) {
				boolean isInit = false;
				setInitPositioning(isInit);
			}

			float[] value = new float[9];
			matrix.getValues(value);

			boolean isRotate = false;
			// After a quarter turn the scale sits in the skew slots: MSCALE_Y - 3 is MSKEW_X and
			// MSCALE_X + 3 is MSKEW_Y, and the width and height on screen swap.
			if (value[Matrix.MSCALE_X] == 0) // Rotation
				isRotate = true;

			d = getDrawable();

			int orgWidth = d.getIntrinsicWidth();
			int orgHeight = d.getIntrinsicHeight();

			int changeWidth = orgWidth;
			int changeHeight = orgHeight;

			float scalex = value[Matrix.MSCALE_X];
			float scaley = value[Matrix.MSCALE_Y];
			if (isRotate) {
				orgWidth = d.getIntrinsicHeight();
				orgHeight = d.getIntrinsicWidth();
				scalex = value[Matrix.MSCALE_Y - 3];
				scaley = value[Matrix.MSCALE_X + 3];
			}

			changeWidth = Math.abs((int) (orgWidth * scalex));
			changeHeight = Math.abs((int) (orgHeight * scaley));

			// keep the image centered on the rotation center
			float tx = (rectF.centerX() - (float) changeWidth / 2f);
			float ty = (rectF.centerY() - (float) changeHeight / 2f);

			// Turns the wanted top-left corner into a translation, adding the extent on a flipped
			// axis, so the image center stays at the old pivot.
			value[Matrix.MTRANS_X] = getMatrixPosDecoding(matrix, WIDTH, tx, changeWidth);
			value[Matrix.MTRANS_Y] = getMatrixPosDecoding(matrix, HEIGHT, ty, changeHeight);

			matrix.setValues(value);
			this.setImageMatrix(matrix);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Any exception from drawing is caught and dropped, so that frame is skipped without
		// ending the app.
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
		}

	}

	/**
	 * Copies the values of mat into the view's own matrix, so later changes to mat do not reach
	 * the view; it also marks the view initialized so that layout does not refit.
	 */
	public void setMatrix(Matrix mat) {

		float[] value = new float[9];

		isInit = true;
		mat.getValues(value);
		matrix.setValues(value);
		this.setImageMatrix(matrix);
	}

	/**
	 * Reports whether the displayed size, in whole pixels, differs from what the fit rule of init
	 * gives for the current orientation; it returns false while the view has no size.
	 */
	private boolean isChangeSize(Drawable d) {
		boolean isRotate = false;
		int orgWidth = 0;
		int orgHeight = 0;

		int changeWidth = 0;
		int changeHeight = 0;

		boolean isChange = false;

		int width = getWidth();
		int height = getHeight();

		if (width == 0 || height == 0) {

		} else {
			float scale;
			float[] value = new float[9];

			matrix.getValues(value);

			if (value[Matrix.MSCALE_X] == 0) // Rotation
				isRotate = true;

			orgWidth = d.getIntrinsicWidth();
			orgHeight = d.getIntrinsicHeight();

			float scalex = value[Matrix.MSCALE_X];
			float scaley = value[Matrix.MSCALE_Y];
			if (isRotate) {
				orgWidth = d.getIntrinsicHeight();
				orgHeight = d.getIntrinsicWidth();
				scalex = value[Matrix.MSCALE_Y - 3];
				scaley = value[Matrix.MSCALE_X + 3];
			}

			changeWidth = Math.abs((int) (orgWidth * scalex));
			changeHeight = Math.abs((int) (orgHeight * scaley));

			// current displayed size, compared with the fitted size below
			int scaledWidth = changeWidth;
			int scaledHeight = changeHeight;

			if ((orgWidth < width) && (orgHeight < height)) {
				if ((orgWidth < width) && (orgHeight < height)) {
					scale = Math.min((float) width / (float) orgWidth, (float) height / (float) orgHeight);
					changeWidth = (int) (orgWidth * scale);
					changeHeight = (int) (orgHeight * scale);
				}
			} else {
				scale = (float) width / (float) orgWidth;
				if (width > height) {
					scale = (float) height / (float) orgHeight;
				}
				changeWidth = (int) (orgWidth * scale);
				changeHeight = (int) (orgHeight * scale);
			}

			isChange = scaledWidth != changeWidth || scaledHeight != changeHeight;

		}
		return isChange;
	}

	/**
	 * Resets the zoom to the fit scale of init while keeping the sign of each scale or skew entry,
	 * so a quarter turn or a flip survives. When isInit is true the image is also centered;
	 * otherwise the translation is left as it is. The parameter shadows the field, which is not
	 * changed.
	 */
	private void setInitPositioning(boolean isInit) {
		boolean isRotate = false;
		int orgWidth = 0;
		int orgHeight = 0;

		int changeWidth = 0;
		int changeHeight = 0;

		int width = getWidth();
		int height = getHeight();

		if (width == 0 || height == 0) {

		} else {
			float scale;
			float[] value = new float[9];
			matrix.getValues(value);

			if (value[Matrix.MSCALE_X] == 0) // Rotation
				isRotate = true;

			Drawable d = getDrawable();
			if (d != null) {

				orgWidth = d.getIntrinsicWidth();
				orgHeight = d.getIntrinsicHeight();

				float scalex = value[Matrix.MSCALE_X];
				float scaley = value[Matrix.MSCALE_Y];
				if (isRotate) {
					orgWidth = d.getIntrinsicHeight();
					orgHeight = d.getIntrinsicWidth();
					scalex = value[Matrix.MSCALE_Y - 3];
					scaley = value[Matrix.MSCALE_X + 3];
				}

				changeWidth = Math.abs((int) (orgWidth * scalex));
				changeHeight = Math.abs((int) (orgHeight * scaley));

				// fit the image into the view, keeping the flip direction
				if ((orgWidth < width) && (orgHeight < height)) {
					if ((orgWidth < width) && (orgHeight < height)) {
						scale = Math.min((float) width / (float) orgWidth, (float) height / (float) orgHeight);
						changeWidth = (int) (orgWidth * scale);
						changeHeight = (int) (orgHeight * scale);

						// Example: a turned matrix with MSKEW_X -0.5 and MSKEW_Y 0.5, refitted to
						// 0.27, becomes -0.27 and 0.27, which keeps the direction of the turn.
						if (isRotate) {
							value[Matrix.MSCALE_X + 3] = scale;
							value[Matrix.MSCALE_Y - 3] = scale;
							if (scalex < 0)
								value[Matrix.MSCALE_Y - 3] = value[Matrix.MSCALE_Y - 3] * -1;
							if (scaley < 0)
								value[Matrix.MSCALE_X + 3] = value[Matrix.MSCALE_X + 3] * -1;
						} else {
							value[Matrix.MSCALE_Y] = scale;
							value[Matrix.MSCALE_X] = scale;
							if (scalex < 0)
								value[Matrix.MSCALE_X] = value[Matrix.MSCALE_X] * -1;
							if (scaley < 0)
								value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_Y] * -1;
						}
					}
				} else {
					scale = (float) width / (float) orgWidth;
					if (width > height) {
						scale = (float) height / (float) orgHeight;
					}
					changeWidth = (int) (orgWidth * scale);
					changeHeight = (int) (orgHeight * scale);

					if (isRotate) {
						value[Matrix.MSCALE_X + 3] = scale;
						value[Matrix.MSCALE_Y - 3] = scale;
						if (scalex < 0)
							value[Matrix.MSCALE_Y - 3] = value[Matrix.MSCALE_Y - 3] * -1;
						if (scaley < 0)
							value[Matrix.MSCALE_X + 3] = value[Matrix.MSCALE_X + 3] * -1;
					} else {
						value[Matrix.MSCALE_Y] = scale;
						value[Matrix.MSCALE_X] = scale;
						if (scalex < 0)
							value[Matrix.MSCALE_X] = value[Matrix.MSCALE_X] * -1;
						if (scaley < 0)
							value[Matrix.MSCALE_Y] = value[Matrix.MSCALE_Y] * -1;
					}
				}

                 // Centers using the fitted size, e.g. 1080x810 in 1080x1440 gives tx 0 and ty
                 // 315, adjusted by getMatrixPosDecoding on a flipped axis.
                 if (isInit) {
                         // center the image in the view
                         float tx = (width / 2f - (float) changeWidth / 2f);
                         float ty = (height / 2f - (float) changeHeight / 2f);

                         value[Matrix.MTRANS_X] = getMatrixPosDecoding(matrix, WIDTH, tx, changeWidth);
                         value[Matrix.MTRANS_Y] = getMatrixPosDecoding(matrix, HEIGHT, ty, changeHeight);
                 }

                 matrix.setValues(value);
                 this.setImageMatrix(matrix);

             }

		}
	}

	/**
	 * Always returns true, so the view receives the whole event stream.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		// the double tap gesture is handled first
		if (gestureDetector.onTouchEvent(event) == false) {
			ImageView view = (ImageView) v;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = DRAG;
				roate_cnt = 0;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:// 두번째 손가락 터치
				// Fingers closer than 10 px are ignored, because this distance later divides the
				// new one to give the zoom ratio.
				if (mode < MULTI_NONE) {
					oldDist = spacing(event);
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = MULTI_NONE;
						roate_cnt = 1;
						down0.set(event.getX(0), event.getY(0));
						down1.set(event.getX(1), event.getY(1));

						float diffx = Math.abs(event.getX(0) - event.getX(1));
						float diffy = Math.abs(event.getY(0) - event.getY(1));

						// mode was just set to MULTI_NONE, so a two-finger gesture always starts
						// as a zoom; only the check in ACTION_MOVE turns it into a rotation.
						if (mode == MULTI_NONE) {
							mode = MULTI_ZOOM;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			// Lifting any finger ends the gesture; a finger still down does not drag until a new
			// ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP: {
				mode = NONE;
				break;
			}
			case MotionEvent.ACTION_MOVE:

				if (mode == TOUCH_END || mode == NONE) {
					return true;
				}

				if (mode == DRAG) {
					float point1x = event.getX(), point1y = event.getY();

					// Example: a finger moving from (100,100) to (160,80) shifts the saved matrix
					// by (60,-20).
					matrix.set(savedMatrix);
					matrix.postTranslate(point1x - start.x, point1y - start.y);

					// keep part of the image inside the view
					dragMatrixRestoration(matrix, event);
				} else {
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						// The ratio is measured against the distance at gesture start; fingers 100
						// px apart that spread to 150 px zoom by 1.5 about their starting
						// midpoint.
						float scale = (newDist / oldDist);
						// In rotate mode the angle is computed from the finger that travelled
						// farther, then break leaves the switch, so matrixTurning and
						// setImageMatrix do not run for this event.
						if (mode == MULTI_ROTATE) {
							if (spacing(down0.x, down0.y, event.getX(0), event.getY(0)) > spacing(down1.x, down1.y, event.getX(1), event.getY(1))) {
								getRotatedDegree(down0.x, down0.y, event.getX(0), event.getY(0), mid.x, mid.y);
							} else {
								getRotatedDegree(down1.x, down1.y, event.getX(1), event.getY(1), mid.x, mid.y);
							}
							break;
						} else if (mode == MULTI_ZOOM) {
							matrix.postScale(scale, scale, mid.x, mid.y);
						}

						// a twist at nearly constant finger distance switches to rotate mode
						if (roate_cnt > 0) {
							// A change in finger distance under 20 px counts as a twist, and an
							// angle above 8 degrees switches to MULTI_ROTATE; a larger change sets
							// roate_cnt to -1 and ends detection.
							if (Math.abs(oldDist - newDist) < 20) {
								double degree1 = 0;
								if (spacing(down0.x, down0.y, event.getX(0), event.getY(0)) > spacing(down1.x, down1.y, event.getX(1), event.getY(1))) {
									degree1 = getRotatedDegree(down0.x, down0.y, event.getX(0), event.getY(0), mid.x, mid.y);
								} else {
									degree1 = getRotatedDegree(down1.x, down1.y, event.getX(1), event.getY(1), mid.x, mid.y);
								}
								if (Math.abs(degree1) > 8)
									mode = MULTI_ROTATE;

							} else {
								roate_cnt = -1;
							}

						}

					}

				}

				break;
			}

			// Runs for every action that reaches this point, including down and up, and may roll
			// the matrix back to the last accepted one.
			matrixTurning(matrix);

			view.setImageMatrix(matrix);
		}

		return true; // indicate event was handled
	}

	/**
	 * Angle swept from the first point to the second about the center, brought into -180..180; 350
	 * to 10 degrees gives -340, which becomes 20.
	 */
	private double getRotatedDegree(float x1, float y1, float x2, float y2, float cx, float cy) {
		double startDegree = getDegreeFromCartesian(x1, y1, cx, cy);
		double endDegree = getDegreeFromCartesian(x2, y2, cx, cy);

		double differ = endDegree - startDegree;

		if (differ < -180) {
			differ = differ + 360;
		} else if (differ > 180) {
			differ = differ - 360;
		}

		return differ;
	}

	/**
	 * Screen angle about the center, 0 straight up and growing clockwise: 90 to the right, 180
	 * below, 270 to the left; when dx is exactly 0 it returns 0.
	 */
	private double getDegreeFromCartesian(float nowX, float nowY, float centerX, float centerY) {

		double nowRadian = 0;
		if ((nowX - centerX) > 0) {
			nowRadian = (Math.atan((nowY - centerY) / (nowX - centerX)) + Math.PI / 2);
		} else if ((nowX - centerX) < 0) {
			nowRadian = (Math.atan((nowY - centerY) / (nowX - centerX)) + 3 * (Math.PI) / 2);
		}
		return Math.toDegrees(nowRadian);
	}

	private static float spacing(float x1, float y1, float x2, float y2) {
		float x = x1 - x2;
		float y = y1 - y2;
		return FloatMath.sqrt(x * x + y * y);
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Midpoint of the first two pointers, used as the zoom pivot.
	 */
	private static void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Clamps the translation so that the image overlaps at least 10% of the view on each axis.
	 * Example: with a view 1000 wide and an image 800 wide, the left edge is kept between -700 and
	 * 900.
	 */
	public void dragMatrixRestoration(Matrix matrix, MotionEvent event) {
		float[] value = new float[9];

		matrix.getValues(value);
		int width = getWidth();
		int height = getHeight();

		// Integer math runs before the float conversion, so a width of 1005 gives 100.
		float minWPos = width * 10 / 100;
		float minHPos = height * 10 / 100;
		Drawable d = getDrawable();
		if(DEBUG) Log.e(TAG, "d: "+d);
		if (d != null) {

			int orgWidth = d.getIntrinsicWidth();
			int orgHeight = d.getIntrinsicHeight();

			float scalex = value[Matrix.MSCALE_X];
			float scaley = value[Matrix.MSCALE_Y];
			// Zero MSCALE_X marks a quarter turn; MSCALE_X + 1 and MSCALE_Y - 1 are the skew slots
			// that hold the scale.
			if (value[Matrix.MSCALE_X] == 0) // Rotation
			{
				orgWidth = d.getIntrinsicHeight();
				orgHeight = d.getIntrinsicWidth();
				scalex = value[Matrix.MSCALE_X + 1];
				scaley = value[Matrix.MSCALE_Y - 1];
			}

			int changeWidth = Math.abs((int) (orgWidth * scalex));
			int changeHeight = Math.abs((int) (orgHeight * scaley));

			// 사진이 뷰에서 다 사라지게 하지 않음
			// change screen point to picture point
			PointF pf = getMatrixPosEncoding(matrix, changeWidth, changeHeight);

			if (pf.x > width - minWPos) {
				value[Matrix.MTRANS_X] = getMatrixPosDecoding(matrix, WIDTH, width - minWPos, changeWidth);
			} else if (pf.x < -changeWidth + minWPos) {
				value[Matrix.MTRANS_X] = getMatrixPosDecoding(matrix, WIDTH, -changeWidth + minWPos, changeWidth);
			}
			if (pf.y > height - minHPos) {
				value[Matrix.MTRANS_Y] = getMatrixPosDecoding(matrix, HEIGHT, height - minHPos, changeHeight);
			} else if (pf.y < -changeHeight + minHPos) {
				value[Matrix.MTRANS_Y] = getMatrixPosDecoding(matrix, HEIGHT, -changeHeight + minHPos, changeHeight);
			}

			matrix.setValues(value);

		}

	}

	/**
	 * Returns the on-screen top-left corner of the image; on a flipped axis the image extends back
	 * from the translation, so x = 300 - 200 = 100 for scale -1 and width 200.
	 */
	public PointF getMatrixPosEncoding(Matrix matrix, int w, int h) {
		float[] values = new float[9];
		matrix.getValues(values);

		float scalex = values[Matrix.MSCALE_X];
		float scaley = values[Matrix.MSCALE_Y];
		if (values[Matrix.MSCALE_X] == 0) // Rotation
		{
			scalex = values[Matrix.MSCALE_X + 1];
			scaley = values[Matrix.MSCALE_Y - 1];
		}

		PointF pf = new PointF();

		if (scalex >= 0 && scaley >= 0) {
			pf.x = values[Matrix.MTRANS_X];
			pf.y = values[Matrix.MTRANS_Y];
		} else if (scalex < 0 && scaley >= 0) {
			pf.x = values[Matrix.MTRANS_X] - w;
			pf.y = values[Matrix.MTRANS_Y];
		} else if (scalex < 0 && scaley < 0) {
			pf.x = values[Matrix.MTRANS_X] - w;
			pf.y = values[Matrix.MTRANS_Y] - h;
		} else if (scalex >= 0 && scaley < 0) {
			pf.x = values[Matrix.MTRANS_X];
			pf.y = values[Matrix.MTRANS_Y] - h;
		}

		return pf;
	}

	/**
	 * Inverse of getMatrixPosEncoding for one axis: id 0 is x and 1 is y, val is the wanted corner
	 * and e is the extent; on a flipped axis e is added, so 100 becomes 300.
	 */
	public float getMatrixPosDecoding(Matrix matrix, int id, float val, int e) {
		float[] values = new float[9];
		matrix.getValues(values);

		float scalex = values[Matrix.MSCALE_X];
		float scaley = values[Matrix.MSCALE_Y];
		if (values[Matrix.MSCALE_X] == 0) // Rotation
		{
			scalex = values[Matrix.MSCALE_X + 1];
			scaley = values[Matrix.MSCALE_Y - 1];
		}

		float result = 0;

		if (scalex >= 0 && scaley >= 0) {
			result = val;
		} else if (scalex < 0 && scaley >= 0) {
			if (id == 0)
				result = val + e;
			else
				result = val;
		} else if (scalex < 0 && scaley < 0) {
			result = val + e;
		} else if (scalex >= 0 && scaley < 0) {
			if (id == 1)
				result = val + e;
			else
				result = val;

		}

		return result;
	}

	/**
	 * Computes the displayed area from the scale, or from the skews after a quarter turn, and
	 * compares it with the limits; a rejected matrix is overwritten in place, so the caller sees
	 * the rollback through its own argument.
	 */
	public void matrixTurning(Matrix matrix) {
		/*
		 * Falls back to the last accepted matrix when the scaled image size
		 * leaves the allowed min/max range.
		 */
		float[] values = new float[9];
		matrix.getValues(values);
		float[] mvalues = new float[9];
		savedMatrix2.getValues(mvalues);

		int scaleSize = 0;
		int width = getWidth();
		int height = getHeight();

		Drawable d = getDrawable();
		if (d != null) {
			int orgWidth = d.getIntrinsicWidth();
			int orgHeight = d.getIntrinsicHeight();
			scaleWidth2 = (int) (orgWidth * values[Matrix.MSCALE_X]);
			scaleHeight2 = (int) (orgHeight * values[Matrix.MSCALE_Y]);
			scaleSize = (scaleWidth2 * scaleHeight2);

			if (values[Matrix.MSCALE_X] == 0) // Rotation
			{

				scaleHeight2 = (int) (orgWidth * values[Matrix.MSCALE_X + 1]);
				scaleWidth2 = (int) (orgHeight * values[Matrix.MSCALE_Y - 1]);
				scaleSize = (scaleHeight2 * scaleWidth2);
			}

			// For an unturned matrix the area is recomputed with the scales swapped between the
			// sides, which gives the same product under uniform scale.
			if (values[Matrix.MSCALE_X] != 0)
			{

				scaleHeight2 = (int) (orgHeight * values[Matrix.MSCALE_X]);
				scaleWidth2 = (int) (orgWidth * values[Matrix.MSCALE_Y]);
				scaleSize = (scaleHeight2 * scaleWidth2);
			}

			// Flips make the scales, and so the area, negative, hence the absolute value.
			float size = Math.abs((float) scaleSize);

			if (minSize > size) {
				matrix.setValues(values);
				matrix.set(savedMatrix2);
			} else if (maxSize < size * 3) {
				matrix.setValues(values);
				matrix.set(savedMatrix2);
			} else {
				matrix.setValues(values);
				savedMatrix2.set(matrix);
			}

		}
	}

	/**
	 * Stores the drawable size times MSCALE_X and MSCALE_Y; skew is ignored, so after a quarter
	 * turn both values are 0.
	 */
	private void matrixTurning2(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		float[] mvalues = new float[9];
		matrix.getValues(mvalues);

		int changeWidth = 0;
		int changeHeight = 0;

		Drawable d = getDrawable();
		if (d != null) {
			int orgWidth = d.getIntrinsicWidth();
			int orgHeight = d.getIntrinsicHeight();
			changeWidth = (int) (orgWidth * values[Matrix.MSCALE_X]);
			changeHeight = (int) (orgHeight * values[Matrix.MSCALE_Y]);

			forceScaleWidth = changeWidth;
			forceScaleHeight = changeHeight;

		}
	}

	/* for check background */
	public void setCheckBackground() {
		// Needs a laid-out view, since Bitmap.createBitmap throws for a zero width or height.
		mDstB = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		Canvas canvas = new Canvas();

		int colors[] = new int[4];
		// set background checkbox format
		colors[0] = Color.WHITE;
		colors[1] = Color.LTGRAY;
		colors[2] = Color.LTGRAY;
		colors[3] = Color.WHITE;

		// A 2x2 tile of white and light gray; repeating it on both axes draws a checkerboard.
		Bitmap bitmapTemp = Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.RGB_565);
		Shader shader = new BitmapShader(bitmapTemp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Matrix m = new Matrix();
		// Each square becomes 12 px, so the pattern repeats every 24 px.
		m.setScale(12, 12);// 굵기
		shader.setLocalMatrix(m);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.setBitmap(mDstB);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		canvas.drawBitmap(mDstB, 0, 0, paint);
		// Kept only in static fields, so the latest call from any instance replaces the shared
		// drawable.
		bgDrawable = new BitmapDrawable(mDstB);
	}

}
