/*
 * Draws the memo picture through its own matrix and, while selected, a red dot on the picture's
 * mapped top-left corner (clear) and a blue dot on its mapped bottom-right corner (turn and size).
 * onTouchEvent picks a mode on ACTION_DOWN, applies a drag or a turn about the picture's center on
 * ACTION_MOVE, and treats an up without movement as a tap. mScale and mAngle are kept in step with
 * the matrix: setScale scales by the ratio to mScale, and a turn rotates by the difference from
 * mAngle. setImageViewMatrix replaces the matrix but leaves both fields unchanged. While mInit is
 * true, a new picture or a new start position moves the memo back to the start position.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.edit.template.DetailViewActivity;

/**
 * The memo (date and text drawn as a picture) on a template card. It lies over the card's frame and
 * draws the picture with its own matrix: a drag moves it, the handle at its lower right corner turns
 * and sizes it, a tap opens the memo input, and the mark at its upper left corner clears the memo.
 * Until the user places it ("init") it sits at the card's memo position at its initial scale.
 */
public class MemoFrameView extends ImageView {
    private static final String LOG_TAG = "MemoFrameView";
    /**
     * A touch outside the memo is left to the views below.
     */
    private static final int TOUCH_NONE = 0;
    /**
     * A drag inside the picture.
     */
    private static final int TOUCH_MOVE = 1;
    /**
     * A drag on the corner handle, which turns and sizes the memo together.
     */
    private static final int TOUCH_TURN = 2;

    private DetailViewActivity mActivity = null;
    private Bitmap mTextImage = null;
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1.0f;
    private float mAngle = 0;
    private float mInitScale = 1.0f;
    /**
     * Cleared by the first drag or turn.
     */
    private boolean mInit = true;
    private int mInitX = 0;
    private int mInitY = 0;
    private boolean mSelected = false;
    /**
     * 24 dp in pixels; it sets the dot size, the handle hit area and the tap slop.
     */
    private final int mIconSize;
    private final Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mTouchMode = TOUCH_NONE;
    private boolean mMoved = false;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    /**
     * The mStart fields hold the state when a turn began; each move is measured against them, not
     * against the previous move.
     */
    private float mStartDistance;
    private float mStartAngle;
    private float mStartScale;
    private float mStartTurn;

    public MemoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIconSize = (int) (24 * context.getResources().getDisplayMetrics().density);
    }

    public void setDetailViewActivity(DetailViewActivity activity) {
        mActivity = activity;
    }

    public void setTextImage(Bitmap bitmap) {
        mTextImage = bitmap;
        if (mInit) {
            // A new picture is placed at scale 1, not at mInitScale, until the user has moved it.
            place(1.0f);
        }
        invalidate();
    }

    public Matrix getImageViewMatrix() {
        // A copy, so the caller cannot move the memo by changing it.
        return new Matrix(mMatrix);
    }

    public void setImageViewMatrix(Matrix matrix) {
        // Copies the values; mScale and mAngle are left as they were.
        mMatrix.set(matrix);
        invalidate();
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        // Only records the angle; the matrix is not rotated.
        mAngle = angle;
    }

    public float getScale() {
        return mScale;
    }

    /** Sizes the memo to the given scale, keeping its center and turn. */
    public void setScale(float scale) {
        // Scales by the ratio around the current center: going from 0.5 to 1.0 posts a factor of
        // 2, so the center stays put. The ratio is skipped when mScale is 0, which would divide by
        // zero.
        if (mTextImage != null && mScale != 0) {
            float[] center = center();
            mMatrix.postScale(scale / mScale, scale / mScale, center[0], center[1]);
        }
        mScale = scale;
        invalidate();
    }

    public float getInitScale() {
        return mInitScale;
    }

    public void setInitScale(float scale) {
        mInitScale = scale;
    }

    /**
     * A new memo picture was drawn at another initial scale: keeps the memo's size on the card.
     */
    public void setConversionScale(float oldInitScale) {
        if (oldInitScale != 0) {
            // mInitScale must already hold the new value; with mScale 1.0, old 1.0 and new 0.5,
            // the memo is set to 0.5.
            setScale(mScale * mInitScale / oldInitScale);
        }
    }

    public boolean isInit() {
        return mInit;
    }

    public void setInit(boolean init) {
        mInit = init;
    }

    public void setInitPosition(int x, int y) {
        mInitX = x;
        mInitY = y;
        if (mInit) {
            // Keeps the current scale and only moves the memo to the new spot.
            place(mScale);
        }
        invalidate();
    }

    /**
     * Puts the memo at the card's memo position at its initial scale; mode 1 also shrinks it to fit
     * the card.
     */
    public void initAndAdjust(int mode) {
        float scale = mInitScale;
        // Mode 1 fits the width: with view width 600, mInitX 100 and a 1000 px picture at initial
        // scale 0.8, room is 500 and the scale becomes 0.5. Math.max keeps room positive when
        // mInitX is at or past the width.
        if (mode == 1 && mTextImage != null && getWidth() > 0) {
            float room = Math.max(1, getWidth() - mInitX);
            scale = Math.min(scale, room / mTextImage.getWidth());
        }
        // place also clears any turn; mInit is left as it was.
        place(scale);
        invalidate();
    }

    private void place(float scale) {
        // Scaling before translating keeps the picture's top-left corner exactly at (mInitX,
        // mInitY).
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(mInitX, mInitY);
        mScale = scale;
        // The new matrix has no rotation, so the stored angle must match it.
        mAngle = 0;
    }

    public void releaseSelecting() {
        mSelected = false;
        invalidate();
    }

    public int getIconSize() {
        return mIconSize;
    }

    private float[] corner(float x, float y) {
        float[] point = {x, y};
        // Maps a point given in picture pixels to view coordinates through the current scale, turn
        // and position.
        mMatrix.mapPoints(point);
        return point;
    }

    private float[] center() {
        return corner(mTextImage.getWidth() / 2f, mTextImage.getHeight() / 2f);
    }

    private boolean near(float[] point, float x, float y) {
        // A square of mIconSize on each side of the point, twice the drawn dot's radius, so the
        // dot is easy to hit.
        return Math.abs(point[0] - x) < mIconSize && Math.abs(point[1] - y) < mIconSize;
    }

    private boolean inside(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into picture pixels, so a turned memo is hit-tested by its real
        // outline rather than its bounding box.
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, mTextImage.getWidth(), mTextImage.getHeight()).contains(point[0], point[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A hidden memo or a recycled picture draws nothing.
        if (mTextImage == null || mTextImage.isRecycled() || getVisibility() != VISIBLE) {
            return;
        }
        canvas.drawBitmap(mTextImage, mMatrix, null);
        if (mSelected) {
            float[] clear = corner(0, 0);
            float[] turn = corner(mTextImage.getWidth(), mTextImage.getHeight());
            mIconPaint.setColor(Color.RED);
            canvas.drawCircle(clear[0], clear[1], mIconSize / 2f, mIconPaint);
            mIconPaint.setColor(Color.BLUE);
            canvas.drawCircle(turn[0], turn[1], mIconSize / 2f, mIconPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTextImage == null) {
            // With no picture every touch passes to the views below.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMoved = false;
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                // The clear mark is checked first, so it wins when a small memo puts both corners
                // under the finger.
                if (mSelected && near(corner(0, 0), x, y) && mActivity != null) {
                    mTouchMode = TOUCH_NONE;
                    mActivity.initializeMemo();
                    return true;
                }
                if (mSelected && near(corner(mTextImage.getWidth(), mTextImage.getHeight()), x, y)) {
                    float[] center = center();
                    mTouchMode = TOUCH_TURN;
                    // The finger's distance and direction from the center at the start; later
                    // moves are compared with them.
                    mStartDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    mStartTurn = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
                    mStartScale = mScale;
                    mStartAngle = mAngle;
                    return true;
                }
                // Returning false outside the picture lets the card below take the gesture.
                mTouchMode = inside(x, y) ? TOUCH_MOVE : TOUCH_NONE;
                return mTouchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                // Passing half an icon's size from the down point makes this a drag; the flag then
                // stays set until the next down.
                if (Math.abs(x - mDownX) > mIconSize / 2f || Math.abs(y - mDownY) > mIconSize / 2f) {
                    mMoved = true;
                }
                if (mTouchMode == TOUCH_MOVE && mMoved) {
                    // Only the motion since the last event is applied; motion inside the slop is
                    // dropped because mLastX and mLastY still advance.
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    mInit = false;
                    mSelected = true;
                } else if (mTouchMode == TOUCH_TURN && mStartDistance > 0) {
                    float[] center = center();
                    float turn = (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0])) - mStartTurn;
                    // The matrix already holds mAngle, so only the difference is posted: with a
                    // start of 10 degrees and a 30 degree finger turn the target is 40, and if
                    // mAngle is 35, 5 degrees are posted.
                    mMatrix.postRotate(mStartAngle + turn - mAngle, center[0], center[1]);
                    mAngle = mStartAngle + turn;
                    // The size follows the finger's distance from the center: at scale 0.8 with a
                    // start distance of 100, a distance of 150 gives 1.2.
                    setScale(mStartScale * (float) Math.hypot(x - center[0], y - center[1]) / mStartDistance);
                    mInit = false;
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return mTouchMode != TOUCH_NONE;
            case MotionEvent.ACTION_UP:
                // A tap is a touch inside the picture that never left the slop; it selects the
                // memo and opens the input.
                if (mTouchMode == TOUCH_MOVE && !mMoved) {
                    mSelected = true;
                    invalidate();
                    Log.d(LOG_TAG, "memo tapped");
                    if (mActivity != null) {
                        mActivity.showDetailInput();
                    }
                }
                mTouchMode = TOUCH_NONE;
                return true;
            default:
                // Other actions are kept only while a gesture is in progress.
                return mTouchMode != TOUCH_NONE;
        }
    }
}
