package com.lge.media.lgpocketphoto.MoveImage;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drag and drop on the old editor's cards: startDrag() hands a view to a DragLayer, which then takes
 * the touch events, moves the view (DRAG_ACTION_MOVE) or carries a picture of it to another collage
 * cell (DRAG_ACTION_COLLAGE) and drops it on one of the registered drop targets.
 */
public class DragController {
    private static final String LOG_TAG = "DragController";
    public static final int DRAG_ACTION_MOVE = 0;
    public static final int DRAG_ACTION_COLLAGE = 1;

    /** A drag is going on. */
    public boolean bLong = false;
    /** Screen position of the last touch of the drag. */
    public float prevX = 0;
    public float prevY = 0;

    private final List<DragLayer> mDropTargets = new ArrayList<DragLayer>();
    View mDragSource = null;
    Object mDragInfo = null;
    int mDragAction = DRAG_ACTION_MOVE;
    DragLayer mDragLayer = null;

    public DragController(Context context) {
    }

    public void addDropTarget(DragLayer target) {
        mDropTargets.add(target);
    }

    public void clearDropTarget() {
        mDropTargets.clear();
    }

    boolean isDropTarget(DragLayer layer) {
        return mDropTargets.contains(layer);
    }

    /**
     * Starts dragging source inside layer; further calls while the drag lasts are ignored.
     */
    public void startDrag(View source, DragLayer layer, Object dragInfo, int dragAction) {
        if (mDragSource != null || layer == null) {
            return;
        }
        Log.d(LOG_TAG, "startDrag action " + dragAction);
        mDragSource = source;
        mDragInfo = dragInfo;
        mDragAction = dragAction;
        mDragLayer = layer;
        bLong = true;
        layer.setDragController(this);
        layer.startDrag(source, dragAction);
    }

    boolean isDragging(DragLayer layer) {
        return mDragSource != null && mDragLayer == layer;
    }

    void endDrag() {
        mDragSource = null;
        mDragInfo = null;
        mDragLayer = null;
        bLong = false;
    }
}
