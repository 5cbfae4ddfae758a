/*
 * Touch-drawing layer. Each touch gesture becomes a Stroke that captures the current colour,
 * width, alpha, brush pictures and erase flag at finger-down, so later setter calls affect only
 * new strokes. onDraw replays every stroke in order on an offscreen layer: erase strokes clear
 * pixels, pattern strokes stamp the cached pictures along the path, and other strokes draw as
 * lines. getBrushResultBitmap and getBrushResultPoint both compute the same drawn area from the
 * stroke bounds, padded by width and clipped to the view. All strokes share the one Paint and the
 * picture cache, and only the UI thread touches them.
 */
package com.lge.media.lgpocketphoto.custom.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.lge.media.lgpocketphoto.model.BrushItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-hand drawing layer of the editor. A stroke is either a colour line or, for the pattern
 * brushes, the brush's pictures stamped along the finger's path; in erase mode a stroke wipes
 * what was drawn under it. While locked the layer lets touches through to the layers below.
 * The drawing is handed out as a bitmap cut to the drawn area, with that area's top left point.
 */
public class BrushCanvas extends View {
    private static final String LOG_TAG = "BrushCanvas";

    /**
     * One finger gesture: its smoothed path plus the settings captured when it began.
     */
    static class Stroke {
        Path mPath = new Path();
        PaintOptions mOptions;
        int[] mIcons;
        boolean mErase;
    }

    List<Stroke> mStrokes = new ArrayList<>();
    Stroke mCurrentStroke;
    /**
     * Drawables keyed by resource id, loaded on first use and kept for as long as the view lives.
     */
    SparseArray<Drawable> mIconCache = new SparseArray<>();
    Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    BrushItem.TYPE mDrawType = BrushItem.TYPE.COLOR;
    int mColor = 0xFF000000;
    int[] mDrawIcon;
    float mStrokeWidth = 5.0f;
    int mAlpha = 255;
    boolean mEraseMode = false;
    boolean mLocked = true;
    /**
     * The previous touch point, used as the control point of the next curve segment.
     */
    float mLastX, mLastY;

    public BrushCanvas(Context context) {
        this(context, null);
    }

    public BrushCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setDrawType(BrushItem.TYPE type) {
        mDrawType = type;
    }

    public void setDrawIcon(int[] icons) {
        mDrawIcon = icons;
    }

    public void setStrokeWidth(float width) {
        mStrokeWidth = width;
    }

    public void setPaintAlpha(int alpha) {
        mAlpha = alpha;
    }

    public void setEraseMode(boolean eraseMode) {
        mEraseMode = eraseMode;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    public void clearCanvas() {
        mStrokes.clear();
        mCurrentStroke = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so touches reach the views underneath while
        // the layer is locked.
        if (mLocked) return false;

        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentStroke = new Stroke();
                mCurrentStroke.mOptions = new PaintOptions(mDrawType,
                        (mDrawType == BrushItem.TYPE.COLOR || mDrawIcon == null) ? mColor : mDrawIcon[0], mStrokeWidth, mAlpha);
                // The stroke keeps the same array reference as mDrawIcon, not a copy.
                mCurrentStroke.mIcons = mDrawIcon;
                mCurrentStroke.mErase = mEraseMode;
                mCurrentStroke.mPath.moveTo(x, y);
                // The stroke joins the list at finger-down, so it is drawn while the finger is
                // still moving.
                mStrokes.add(mCurrentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                // Ignores moves with no open stroke, such as those after clearCanvas runs in the
                // middle of a gesture.
                if (mCurrentStroke == null) break;
                // Curves through the previous point to the midpoint of the two points. From last
                // (10,10) to now (20,30), the segment ends at (15,20), which smooths corners
                // between samples.
                mCurrentStroke.mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentStroke == null) break;
                // Closes the gap between the last midpoint and the lift point before the stroke is
                // closed.
                mCurrentStroke.mPath.lineTo(x, y);
                mCurrentStroke = null;
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mStrokes.isEmpty()) return;

        // Erase strokes then clear pixels of this offscreen layer only, not the content already on
        // the canvas beneath it.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawStrokes(canvas);
        canvas.restoreToCount(layer);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : mStrokes) {
            PaintOptions options = stroke.mOptions;
            if (stroke.mErase) {
                // CLEAR makes covered pixels transparent whatever the paint colour. The xfermode
                // is reset right after because the paint is shared with the strokes that follow.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                mPaint.setStrokeWidth(options.strokeWidth);
                canvas.drawPath(stroke.mPath, mPaint);
                mPaint.setXfermode(null);
            } else if (options.type == BrushItem.TYPE.RESOURCE && stroke.mIcons != null) {
                drawStamps(canvas, stroke);
            } else {
                mPaint.setColor(options.color);
                mPaint.setAlpha(options.alpha);
                mPaint.setStrokeWidth(options.strokeWidth);
                canvas.drawPath(stroke.mPath, mPaint);
            }
        }
    }

    /** Pattern brush: the brush's pictures in turn, one every stroke width along the path. */
    private void drawStamps(Canvas canvas, Stroke stroke) {
        // Each picture is twice the stroke width, with a minimum of 2, and is also the spacing
        // between pictures: width 5 gives 10-pixel pictures every 10 pixels.
        float size = Math.max(2, stroke.mOptions.strokeWidth * 2);
        PathMeasure measure = new PathMeasure(stroke.mPath, false);
        float[] pos = new float[2];
        int index = 0;
        // Loops over every contour of the path. index carries across contours, so the picture
        // sequence runs on without restarting.
        do {
            // Stamps at 0, size, 2×size and so on up to the length, so a 25-pixel path with size
            // 10 gets stamps at 0, 10 and 20.
            for (float d = 0; d <= measure.getLength(); d += size) {
                measure.getPosTan(d, pos, null);
                Drawable icon = getIcon(stroke.mIcons[index++ % stroke.mIcons.length]);
                // index has already advanced, so a missing picture leaves a gap instead of
                // shifting the sequence.
                if (icon == null) continue;
                icon.setBounds((int) (pos[0] - size / 2), (int) (pos[1] - size / 2),
                        (int) (pos[0] + size / 2), (int) (pos[1] + size / 2));
                // The cached drawable is shared by every stroke that uses it, so its alpha is set
                // again before each draw.
                icon.setAlpha(stroke.mOptions.alpha);
                icon.draw(canvas);
            }
        } while (measure.nextContour());
    }

    private Drawable getIcon(int res) {
        Drawable icon = mIconCache.get(res);
        if (icon == null) {
            icon = getContext().getDrawable(res);
            mIconCache.put(res, icon);
        }
        return icon;
    }

    /** Area covered by the strokes, on the layer; empty when nothing is drawn. */
    private Rect getDrawnRect() {
        RectF union = new RectF();
        for (Stroke stroke : mStrokes) {
            // Erase strokes add nothing to the area.
            if (stroke.mErase) continue;
            RectF bounds = new RectF();
            stroke.mPath.computeBounds(bounds, true);
            // Lines reach half the width past their path, and pictures reach size/2, which is the
            // full width; the +1 allows for antialiasing. For width 5, a line is padded by 3.5 and
            // a pattern by 6.
            float half = stroke.mOptions.strokeWidth * (stroke.mOptions.type == BrushItem.TYPE.RESOURCE ? 1 : 0.5f) + 1;
            bounds.inset(-half, -half);
            union.union(bounds);
        }
        Rect rect = new Rect();
        union.roundOut(rect);
        // An area lying wholly outside the view becomes empty, which is (0,0,0,0).
        if (!rect.intersect(0, 0, getWidth(), getHeight())) rect.setEmpty();
        return rect;
    }

    public Bitmap getBrushResultBitmap() {
        Rect rect = getDrawnRect();
        // Returns null when nothing visible is drawn.
        if (rect.isEmpty()) return null;

        // A new ARGB bitmap starts fully transparent, so erase strokes drawn straight into it
        // leave transparent pixels without needing a layer.
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(full));
        Log.d(LOG_TAG, "getBrushResultBitmap rect: " + rect);
        // Crops to the drawn area. getBrushResultPoint gives that area's top left corner, placing
        // the piece at its original position.
        return Bitmap.createBitmap(full, rect.left, rect.top, rect.width(), rect.height());
    }

    public Point getBrushResultPoint() {
        Rect rect = getDrawnRect();
        // Gives (0,0) when the drawn area is empty.
        return new Point(rect.left, rect.top);
    }
}
