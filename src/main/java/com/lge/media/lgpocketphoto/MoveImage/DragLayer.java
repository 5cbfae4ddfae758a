/*
 * Carries out drags that DragController starts on a card: it moves an item or carries a collage
 * picture and reports the result through a Handler. While the controller names this layer as the
 * dragging one, the layer takes every touch from its children. Moves shift the item's margins,
 * clamped to the parent. A collage drag instead draws a snapshot bitmap under the finger in
 * dispatchDraw. On release or cancel, drop() ends the drag on the controller first and then posts
 * one message, whose what and arg1/arg2 depend on mMode.
 */
package com.lge.media.lgpocketphoto.MoveImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.template.TemplateBase;

/**
 * The layer of a card that holds its movable items. While a drag runs it takes the touches: a moved
 * item follows the finger (kept inside the layer) and its new margins go to the handler on release;
 * a collage cell's picture follows the finger and the drop point in the card's frame
 * (idDrawFrame; -1,-1 outside it) goes to the handler.
 * Handler messages: 1 memo text, 2 QR code, 3 D-Day (arg1/arg2 = left/top margin), 4 collage drop (x/y).
 */
public class DragLayer extends RelativeLayout {
    private static final String LOG_TAG = "DragLayer";
    public static final int MOVE_QR = 1;
    public static final int MOVE_DDAY = 2;
    public static final int MOVE_TEXT = 3;
    public static final int MOVE_COLLAGE = 4;

    private DragController mController = null;
    private Handler mHandler = null;
    private TemplateBase mTemplate = null;
    /**
     * Chooses the message drop() sends: MOVE_QR sends 2, MOVE_DDAY sends 3, MOVE_COLLAGE sends 4
     * with a point, and any other mode sends 1.
     */
    private int mMode = MOVE_QR;
    private View mSource = null;
    private Bitmap mDragBitmap = null;
    private float mLastX;
    private float mLastY;
    /**
     * False until the first touch of a drag arrives, so the first move is measured from that touch
     * and not from stale coordinates.
     */
    private boolean mStarted = false;

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setDragController(DragController controller) {
        mController = controller;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTemplateBase(TemplateBase template) {
        mTemplate = template;
    }

    void startDrag(View source, int dragAction) {
        mSource = source;
        mStarted = false;
        // Only a collage drag of a view with nonzero size gets a snapshot, and the source is
        // hidden so that only the moving copy shows. A zero-size source gets no bitmap and is
        // moved like a plain item.
        if (dragAction == DragController.DRAG_ACTION_COLLAGE && source.getWidth() > 0 && source.getHeight() > 0) {
            mDragBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            source.draw(new Canvas(mDragBitmap));
            source.setVisibility(View.INVISIBLE);
        }
    }

    private boolean dragging() {
        return mController != null && mController.isDragging(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While this layer drags, every touch is taken from its children.
        return dragging() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging()) {
            return super.onTouchEvent(ev);
        }
        // Raw screen coordinates are used, so moving the item does not shift the reference point.
        float x = ev.getRawX();
        float y = ev.getRawY();
        if (!mStarted) {
            mStarted = true;
            mLastX = x;
            mLastY = y;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mDragBitmap == null) {
                    // Plain items follow the finger. Going from raw x 100 to 130 adds 30 to
                    // leftMargin, and the delta is cast to int. A collage drag only updates the
                    // position where the snapshot is drawn.
                    moveSource((int) (x - mLastX), (int) (y - mLastY));
                }
                mLastX = x;
                mLastY = y;
                // The controller's prevX/prevY mirror the last touch so other code can read it.
                mController.prevX = x;
                mController.prevY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like release, so an interrupted drag still ends and still
                // reports a message.
                drop(x, y);
                break;
            default:
                break;
        }
        return true;
    }

    private void moveSource(int dx, int dy) {
        // Only views with margin layout params can be moved this way. Others stay still during the
        // drag.
        if (!(mSource.getLayoutParams() instanceof MarginLayoutParams)) {
            return;
        }
        MarginLayoutParams param = (MarginLayoutParams) mSource.getLayoutParams();
        View parent = (View) mSource.getParent();
        // Clamps to 0..(parent size - item size). With a parent 500 wide, an item 100 wide,
        // leftMargin 380 and dx 50, min(400, 430) gives 400. If the item is wider than the parent,
        // max makes it 0.
        param.leftMargin = Math.max(0, Math.min(parent.getWidth() - mSource.getWidth(), param.leftMargin + dx));
        param.topMargin = Math.max(0, Math.min(parent.getHeight() - mSource.getHeight(), param.topMargin + dy));
        mSource.setLayoutParams(param);
    }

    private void drop(float rawX, float rawY) {
        View source = mSource;
        // The drag ends on the controller before anything else, so later touches go back to the
        // children and a new startDrag is accepted.
        mController.endDrag();
        mSource = null;
        int what;
        int arg1;
        int arg2;
        if (mMode == MOVE_COLLAGE) {
            what = MOVE_COLLAGE;
            arg1 = arg2 = -1;
            View frame = mTemplate == null ? null : mTemplate.findViewById(R.id.idDrawFrame);
            // A point is reported only when the frame exists, this layer is a registered drop
            // target and the point falls inside the frame. Otherwise the message carries -1,-1.
            if (frame != null && mController.isDropTarget(this)) {
                int[] pos = new int[2];
                frame.getLocationOnScreen(pos);
                int x = (int) rawX - pos[0];
                // Converts the screen point to frame coordinates. With the frame at screen
                // (40,200) and 300x400 in size, a drop at (100,250) gives (60,50), while a drop at
                // x 30 gives -10 and stays -1,-1.
                int y = (int) rawY - pos[1];
                if (x >= 0 && y >= 0 && x < frame.getWidth() && y < frame.getHeight()) {
                    arg1 = x;
                    arg2 = y;
                }
            }
            // Dropping the snapshot stops dispatchDraw from drawing it after invalidate().
            mDragBitmap = null;
        } else {
            what = mMode == MOVE_QR ? 2 : mMode == MOVE_DDAY ? 3 : 1;
            ViewGroup.LayoutParams params = source.getLayoutParams();
            arg1 = params instanceof MarginLayoutParams ? ((MarginLayoutParams) params).leftMargin : (int) source.getX();
            // Margins are reported when present. Otherwise the view's x/y position is used, cast
            // to int.
            arg2 = params instanceof MarginLayoutParams ? ((MarginLayoutParams) params).topMargin : (int) source.getY();
        }
        Log.d(LOG_TAG, "drop mode " + mMode + " at " + arg1 + "," + arg2);
        if (mHandler != null) {
            mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null && mStarted) {
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            // The snapshot is centred on the last touch, converted from screen to layer
            // coordinates. It is drawn after the children, so it appears above them.
            canvas.drawBitmap(mDragBitmap, mLastX - pos[0] - mDragBitmap.getWidth() / 2f,
                    mLastY - pos[1] - mDragBitmap.getHeight() / 2f, null);
        }
    }
}
