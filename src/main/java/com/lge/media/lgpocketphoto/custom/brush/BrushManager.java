/*
 * Applies brush settings to a BrushCanvas. initialize reads the brush item list and the stored
 * size, alpha and sample index from the PocketPhotoDoc singleton, clears the canvas and then
 * pushes those values to it. The other setters forward single changes. The manager starts locked.
 * The canvas must be set before any call other than setLocked or setEnabled, since only setLocked
 * checks it for null.
 */
package com.lge.media.lgpocketphoto.custom.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BrushItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.List;

public class BrushManager {
    private static final String LOG_TAG = "BrushManager";

    Context mContext;
    BrushCanvas mCanvas;
    List<BrushItem> mSampleList;
    BrushItem mSampleItem;

    boolean isLocked = false;

    public static final int TYPE_CHANGE_SIZE = 0x00000000;
    public static final int TYPE_CHANGE_ALPHA = 0x00000001;
    public static final int TYPE_CHANGE_SAMPLE = 0x00000002;
    public static final int TYPE_CHANGE_ERASER = 0x00000003;
    public static final int TYPE_CHANGE_NORMAL = 0x00000004;

    public BrushManager(Context c) {
        this(c, null);
    }

    public BrushManager(Context c, BrushCanvas canvas) {
        mContext = c;
        mCanvas = canvas;
        // Starts locked; setEnabled(true) or setLocked(false) unlocks both the manager and the
        // canvas.
        setLocked(true);
    }

    /**
     * The list is loaded first because setSample indexes into it. Eraser mode is switched off
     * last, so every initialized session starts in draw mode.
     */
    public void initialize() {
        mSampleList = PocketPhotoDoc.getInstance().getBrushItems();
        clear();
        setStrokeWidth(PocketPhotoDoc.getInstance().getPreferencesBrushSize());
        setPaintAlpha(PocketPhotoDoc.getInstance().getPreferencesBrushAlpha());
        setSample(PocketPhotoDoc.getInstance().getPreferencesBrushSample());
        setEraseMode(false);
    }

    public Bitmap getBrushResultBitmap() {
        return mCanvas.getBrushResultBitmap();
    }

    public Point getBrushResultPoint() {
        return mCanvas.getBrushResultPoint();
    }

    public void clear() {
        mCanvas.clearCanvas();
    }

    public void setEnabled(boolean state) {
        setLocked(!state);
    }

    public void setLocked(boolean state) {
        isLocked = state;
        if (mCanvas != null) {
            mCanvas.setLocked(isLocked);
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * The size is given in dp and converted to pixels before it reaches the canvas, so the stroke
     * keeps its physical size across screen densities.
     */
    public void setStrokeWidth(int size) {
        float f_size = Utils.dpToPx(size);
        Log.d(LOG_TAG, "f_size: " + f_size);
        mCanvas.setStrokeWidth(f_size);
    }

    public void setPaintAlpha(int alpha) {
        mCanvas.setPaintAlpha(alpha);
    }

    /**
     * Position must be a valid index into the list loaded by initialize. A COLOR item uses its
     * first draw entry as the paint color; any other type draws its icon instead.
     */
    public void setSample(int position) {
        mSampleItem = mSampleList.get(position);
        BrushItem.TYPE type = mSampleItem.getType();
        mCanvas.setDrawType(type);
        if (type.equals(BrushItem.TYPE.COLOR)) {
            mCanvas.setColor(mSampleItem.getDrawItem(0)); // default color
        } else {
            mCanvas.setDrawIcon(mSampleItem.getDraw());
        }
    }

    public void setEraseMode(boolean eraseMode) {
        mCanvas.setEraseMode(eraseMode);
    }
}
