/*
 * Lays out and edits a photo collage for one of the division templates named d1 to d15, and
 * renders it at print resolution. The constructor either puts a single image into the view tagged
 * card1 (for a null or d1 name) or, for any other name, builds per-region corner lists with
 * getPointSet. In that second case it shares those lists with the frame view and the border view
 * and feeds each tagged card's bitmap to the frame. mChildCount, counted in the constructor,
 * bounds the later loops in saveEditInfo, setEditInfo and createPrintImage, so they act only on
 * cards found at construction. getLayoutResId picks the layout and sets mArcImage, the rotation
 * createPrintImage applies to the source bitmap before scaling each card's image matrix from
 * display pixels to page pixels.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.MoveImage.DragController;
import com.lge.media.lgpocketphoto.MoveImage.DragLayer;
import com.lge.media.lgpocketphoto.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One class covers every division template: layout, region geometry, business-card handling and
 * print rotation all branch on the name string rather than on subclasses.
 */
public class Template_d0 extends TemplateBase {
    /**
     * Corner lists, one per photo region, built by getPointSet. The frame view and the border view
     * are handed this same list object, so both draw from identical geometry. It stays null on the
     * single-image path.
     */
    ArrayList<ArrayList<PointF>> mPointSet;
    /**
     * Frame view that holds the region images; kept here for image replacement, while drag and
     * drop look it up again by id.
     */
    TemplateFrameView mDivisionFrame;
    CollageViewActivity.OnDivisionListener mDivisionListener;
    /**
     * Overlay view for the division lines; it is redrawn after each rotation or image swap and
     * receives mode changes.
     */
    DivisionLineImageView mViewBorder;
    /**
     * Weak handle to the bitmap last put into card1 on the single-image path. It is compared on
     * the next load to decide whether the old bitmap is recycled.
     */
    WeakReference<Bitmap> mWrf;

    /**
     * Quarter-turn angle in degrees, 0 or 90, applied to the source image only when printing. It
     * is written only by getLayoutResId. Because it has no field initializer, it keeps any value
     * assigned while the base constructor runs.
     */
    int mArcImage;
    /**
     * Number of consecutive card views the constructor found; the save, restore, mode-change and
     * print loops stop at this count.
     */
    int mChildCount;
    /**
     * Template name as passed in; null is handled the same way as d1.
     */
    String divName = null;

    /**
     * divName is assigned after super returns because its field initializer to null runs only once
     * the base constructor has finished. Any override called from the base constructor would
     * therefore still see null here.
     */
    public Template_d0(Context context, String name, ArrayList<TemplateViewActivity.Data> info, CollageViewActivity.OnDivisionListener onDivisionListener) {
        super(context, name, info, onDivisionListener);
        divName = name;
        mDivisionListener = onDivisionListener;

        // If a border view with a bitmap background is held, its bitmap is recycled and the
        // drawable's callback is cleared, so the drawable no longer refers back to the view.
        if(mViewBorder != null){
            BitmapDrawable drawable = (BitmapDrawable)mViewBorder.getBackground();

            if(drawable != null) {
                drawable.getBitmap().recycle();
                drawable.setCallback(null);
            }
        }

        // Drops earlier frame data and point-set references before the views are looked up again
        // below.
        clearTemplate();

        // A null or d1 name takes the single-image path. Only card1 is filled and mChildCount
        // stays 0, so the save, restore, mode and print loops that run up to mChildCount do
        // nothing for such a template.
        if(divName == null || divName.equals("d1")){
            ImageView view = (ImageView) findViewWithTag("card1");
            // Reads only the first info entry. It prefers the display copy mDivisionImageShow and
            // falls back to the raw mImage when that is null.
            if(mInfoList!= null && mInfoList.get(0) != null) {
                Bitmap bitmap = mInfoList.get(0).mDivisionImageShow;
                if(bitmap == null) bitmap = mInfoList.get(0).mImage;
                if(bitmap != null) {
                    // When a different bitmap arrives, the previously cached one is recycled
                    // before the new one is wrapped. An equal bitmap is shown again without
                    // recycling.
                    if(mWrf == null || !mWrf.get().equals(bitmap)) {
                        if(mWrf != null) mWrf.get().recycle();
                        mWrf = new WeakReference<>(bitmap);
                    }
                    view.setImageBitmap(mWrf.get());
                }
            }

        } else {
             // Every other name goes down the division path. getPointSet returns null for names it
             // does not list, so that null is what both views then receive.
             mPointSet = getPointSet(divName);

            // The frame and the border view get the same list object and the same listener, so
            // geometry and layout callbacks stay in step between them.
            mDivisionFrame = (TemplateFrameView) findViewById(R.id.idDrawFrame);
            mDivisionFrame.setCollageUpdatePointer(mPointSet);
            mDivisionFrame.setOnLayoutListener(mDivisionListener);

            mViewBorder = (DivisionLineImageView) findViewById(R.id.idLineImage);
            mViewBorder.setCollageUpdatePointer(mPointSet);
            mViewBorder.setOnLayoutListener(mDivisionListener);

            Log.e("Template_d0", "mInfoList.size(): " + mInfoList.size());

            // Cards are looked up by tags card1, card2 and so on, in info-list order. The first
            // tag with no view stops the loop, so mChildCount ends as the count of consecutive
            // tags found, at most mInfoList.size(). Example: three entries in a layout that tags
            // only card1 and card2 gives mChildCount 2.
            for (int i = 0; i < mInfoList.size(); i++) {
                DivisionTouchImageView view = (DivisionTouchImageView) findViewWithTag("card" + (i + 1));
                if (view == null) break;
                mChildCount++;

                // Names d12 to d15 mark every found card as a business-card view; d12 also turns
                // long-tap handling off.
                if (divName.equals("d12") || divName.equals("d13") || divName.equals("d14") || divName.equals("d15")) {
                    view.setBusinessCardInit(true);
                    if (divName.equals("d12")) {
                        view.setLongTabEnable(false);
                    }
                }

                // A null info entry adds nothing to the frame's image set, but its card is still
                // counted in mChildCount. The bitmap passed on may itself be null when both of the
                // entry's bitmap fields are null.
                if (mInfoList.get(i) != null) {
                    Bitmap bitmap = mInfoList.get(i).mDivisionImageShow;
                    if (bitmap == null) bitmap = mInfoList.get(i).mImage;
                    mDivisionFrame.addCollageImageSet(bitmap);
                }
            }

            // Only d12 to d15 set a drawable background on the border view; other names keep
            // whatever background the layout gave it.
            if (divName.equals("d12")) {
                mViewBorder.setBackgroundResource(R.drawable.template_d12);
            }
            if (divName.equals("d13")) {
                mViewBorder.setBackgroundResource(R.drawable.template_d13);
            }
            if (divName.equals("d14")) {
                mViewBorder.setBackgroundResource(R.drawable.template_d14);
            }
            if (divName.equals("d15")) {
                mViewBorder.setBackgroundResource(R.drawable.template_d15);
            }
        }
    }

    /**
     * Releases the frame's data and forgets the frame and point-set references so the constructor
     * can rebuild them. clear() empties the list in place, which also empties it for any view
     * still holding that same list object.
     */
    private void clearTemplate(){
        if(mDivisionFrame != null) {
            mDivisionFrame.clearData();
            mDivisionFrame = null;
        }
        if(mPointSet != null) {
            mPointSet.clear();
            mPointSet = null;
        }
        if(mPointSet != null) mViewBorder = null;

    }

    /**
     * Stores each found card's image matrix as nine floats under d.mMatrix followed by the 1-based
     * card number, so card 3 is written as d.mMatrix3. setEditInfo reads exactly these keys, so
     * both methods must keep the same prefix and numbering.
     */
    @Override
    public void saveEditInfo(Bundle outState) {
        for (int i = 1; i <= mChildCount; i++) {
            DivisionTouchImageView view = (DivisionTouchImageView) findViewWithTag("card" + i);
            if (view == null) break;

            // getValues flattens the matrix into a fresh nine-element array in Matrix's row-major
            // order, the same order setValues takes back on restore.
            Matrix mat = view.getImageMatrix();
            if (mat != null) {
                float[] values = new float[9];
                mat.getValues(values);
                outState.putFloatArray("d.mMatrix" + i, values);
                Log.d("****", "save d.mMatrix" + i + "=" + values );
            }
        }
    }

    /**
     * Restores card matrices written by saveEditInfo. Only keys present in the bundle are applied,
     * so a card with no saved entry keeps its current matrix. Keys for cards beyond mChildCount
     * are ignored.
     */
    @Override
    public void setEditInfo(Bundle savedInstanceState) {
        for (int i = 1; i <= mChildCount; i++) {
            DivisionTouchImageView view = (DivisionTouchImageView) findViewWithTag("card" + i);
            if (view == null) break;

            String key = "d.mMatrix" + i;
            if (savedInstanceState.containsKey(key)) {
                float[] values = savedInstanceState.getFloatArray(key);
                // A new Matrix is built from the stored values and passed to the card's own
                // setMatrix rather than being set on the ImageView directly.
                Matrix mat = new Matrix();
                mat.setValues(values);
                view.setMatrix(mat);
            }
        }
    }

    /**
     * position is 0-based while tags are 1-based, so position 0 rotates card1. Each call asks the
     * card to rotate by 90 degrees, and the border is redrawn even when no card matches.
     */
    @Override // 이미지 회전.
    public void divisionRotation(int position) {

        Log.e("Template_d0", "card: card" + (position + 1));

        DivisionTouchImageView view = (DivisionTouchImageView) findViewWithTag("card" + (position + 1));
        Log.e("Template_d0", "view: " + view);

        if (view != null) {
            view.rotation(90.0);
        }

        onDisplayUpdate();
    }

    /**
     * The guard relies on mChildCount becoming non-zero only in the constructor's division branch,
     * which is also where mViewBorder is assigned.
     */
    @Override
    public void setDivisionModeChange(int mode) {

        if(mChildCount >=1) mViewBorder.setMode(mode);
    }

    /**
     * Redraws only the border overlay, using the mViewBorder assigned in the constructor's
     * division branch.
     */
    @Override
    public void onDisplayUpdate() {
        mViewBorder.invalidate();
    }

    /**
     * Looks the frame up by id on every call instead of using mDivisionFrame, then passes the
     * index, this template, the controller and the layer through to it.
     */
    @Override
    public void onDragMode(int index, TemplateBase base, DragController dragController, DragLayer dragLayer) {
        TemplateFrameView view = (TemplateFrameView) findViewById(R.id.idDrawFrame);
        view.setDragMode(index, base, dragController, dragLayer);
    }

    /**
     * Forwards the drop coordinates unchanged to the frame view found by id.
     */
    @Override
    public void onCollageImageDrop(int posX, int posY) {
        TemplateFrameView view = (TemplateFrameView) findViewById(R.id.idDrawFrame);
        view.onCollageImageDrop(posX, posY);
    }

    /**
     * Replaces the image for 0-based position in two steps. The frame's stored image set is
     * updated first, so it changes even when no card matches. Then, if the view tagged
     * card(position+1) exists, the frame applies the change to that view.
     */
    @Override
    public void setDivisionChangeImage(int position, Bitmap bit) {
        Log.e("Template_d0", "card: card" + (position + 1));

        mDivisionFrame.setCollageImageSet(position, bit);
        DivisionTouchImageView view = (DivisionTouchImageView) findViewWithTag("card" + (position + 1));

        Log.e("Template_d0", "view: " + view);

        if (view != null) {
            mDivisionFrame.setImageChange(view, position);
        }

        // Requests a garbage collection after the swap, then redraws the border overlay.
        System.gc();
        onDisplayUpdate();
    }

    /**
     * Maps the template name to its layout. For d2 to d15 it also sets mArcImage to 90 or 0 as a
     * side effect that createPrintImage uses later. d1 and any unknown name choose between the
     * horizontal and vertical d1 layouts from mInfo.isVert() and leave mArcImage unchanged. It
     * reads mTemplateName from the base class, not divName.
     */
    @Override
    protected int getLayoutResId() {
        int resId = R.layout.template_d1_v;

        if (mTemplateName.equals("d1")) {
            if (!mInfo.isVert()) resId = R.layout.template_d1_h;
            else resId = R.layout.template_d1_v;
        } else if (mTemplateName.equals("d2")) {
            // Names given 90 here (d2, d6, d8, d10, d11, d13, d14) have their source bitmap turned
            // a quarter turn before printing; the rest are printed unrotated.
            mArcImage = 90;
            resId = R.layout.template_d2;
        } else if (mTemplateName.equals("d3")) {
            mArcImage = 0;
            resId = R.layout.template_d3;
        } else if (mTemplateName.equals("d4")) {
            mArcImage = 0;
            resId = R.layout.template_d4;
        } else if (mTemplateName.equals("d5")) {
            mArcImage = 0;
            resId = R.layout.template_d5;
        } else if (mTemplateName.equals("d6")) {
            mArcImage = 90;
            resId = R.layout.template_d6;
        } else if (mTemplateName.equals("d7")) {
            mArcImage = 0;
            resId = R.layout.template_d7;
        } else if (mTemplateName.equals("d8")) {
            mArcImage = 90;
            resId = R.layout.template_d8;
        } else if (mTemplateName.equals("d9")) {
            mArcImage = 0;
            resId = R.layout.template_d9;
        } else if (mTemplateName.equals("d10")) {
            mArcImage = 90;
            resId = R.layout.template_d10;
        } else if (mTemplateName.equals("d11")) {
            mArcImage = 90;
            resId = R.layout.template_d11;
        } else if (mTemplateName.equals("d12")) {
            mArcImage = 0;
            resId = R.layout.template_d12;
        } else if (mTemplateName.equals("d13")) {
            mArcImage = 90;
            resId = R.layout.template_d13;
        } else if (mTemplateName.equals("d14")) {
            mArcImage = 90;
            resId = R.layout.template_d14;
        } else if (mTemplateName.equals("d15")) {
            mArcImage = 0;
            resId = R.layout.template_d15;
        } else {
            if (!mInfo.isVert()) resId = R.layout.template_d1_h;
            else resId = R.layout.template_d1_v;
        }

        return resId;
    }

    /**
     * Returns the save copy held on the info object, not the bitmap built by createPrintImage.
     */
    @Override // Print Save 
    Bitmap getPicture() {
        return mInfo.mDivisionImageSave;
    }

    /**
     * getDimensionPixelSize converts the dimension resource to whole pixels for the current
     * display, so every region corner is integral even though it is stored in a float.
     */
    float getDimen(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    /**
     * Builds one list of four corners per photo region for a division name, in pixels taken from
     * dimension resources. Each list walks once around its region's boundary. Neighbouring regions
     * reuse the same dimension for a shared edge, so they meet exactly. d12 has 1 region; d2, d3,
     * d4, d13 and d14 have 2; d5 to d8 have 3; d9, d10, d11 and d15 have 4.
     */
    ArrayList<ArrayList<PointF>> getPointSet(String id) {
        ArrayList<ArrayList<PointF>> nPointSet = null;

        // d2: two full-width bands divided at the height division_d2_point_0.
        if (id.equals("d2")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d2_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d2_point_0)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d2_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d2_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points1);
        } else if (id.equals("d3")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d3_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d3_point_0), getDimen(R.dimen.division_point_f_h)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d3_point_0), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points1.add(new PointF(getDimen(R.dimen.division_d3_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points1);
        } else if (id.equals("d4")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d4_point_1)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d4_point_0)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d4_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d4_point_1)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points1);
        } else if (id.equals("d5")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d5_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d5_point_0), getDimen(R.dimen.division_point_f_h)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d5_point_0), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d5_point_1)));
            points1.add(new PointF(getDimen(R.dimen.division_d5_point_0), getDimen(R.dimen.division_d5_point_1)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_d5_point_0), getDimen(R.dimen.division_d5_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d5_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points2.add(new PointF(getDimen(R.dimen.division_d5_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points2);
        } else if (id.equals("d6")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d6_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d6_point_1), getDimen(R.dimen.division_d6_point_2)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d6_point_2)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d6_point_0), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d6_point_2)));
            points1.add(new PointF(getDimen(R.dimen.division_d6_point_1), getDimen(R.dimen.division_d6_point_2)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d6_point_2)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d6_point_2)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points2);
        } else if (id.equals("d7")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d7_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d7_point_0), getDimen(R.dimen.division_point_f_h)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d7_point_0), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_d7_point_1), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_d7_point_1), getDimen(R.dimen.division_point_f_h)));
            points1.add(new PointF(getDimen(R.dimen.division_d7_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_d7_point_1), getDimen(R.dimen.division_point_0)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points2.add(new PointF(getDimen(R.dimen.division_d7_point_1), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points2);
        } else if (id.equals("d8")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d8_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d8_point_0)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d8_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d8_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d8_point_1)));
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d8_point_1)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d8_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d8_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points2);
        } else if (id.equals("d9")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_d9_point_1)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d9_point_1)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d9_point_1)));
            points1.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_d9_point_1)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d9_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_d9_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_point_f_h)));
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points2);

            ArrayList<PointF> points3 = new ArrayList<>();
            points3.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_d9_point_1)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d9_point_1)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points3.add(new PointF(getDimen(R.dimen.division_d9_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points3);
        } else if (id.equals("d10")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d10_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_d10_point_2), getDimen(R.dimen.division_d10_point_3)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d10_point_3)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d10_point_0), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d10_point_3)));
            points1.add(new PointF(getDimen(R.dimen.division_d10_point_2), getDimen(R.dimen.division_d10_point_3)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d10_point_3)));
            points2.add(new PointF(getDimen(R.dimen.division_d10_point_1), getDimen(R.dimen.division_d10_point_3)));
            points2.add(new PointF(getDimen(R.dimen.division_d10_point_1), getDimen(R.dimen.division_point_f_h)));
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points2);

            ArrayList<PointF> points3 = new ArrayList<>();
            points3.add(new PointF(getDimen(R.dimen.division_d10_point_1), getDimen(R.dimen.division_d10_point_3)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d10_point_3)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points3.add(new PointF(getDimen(R.dimen.division_d10_point_1), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points3);
        } else if (id.equals("d11")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d11_point_0)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d11_point_0)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d11_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d11_point_0)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d11_point_1)));
            points1.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d11_point_1)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d11_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d11_point_1)));
            points2.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d11_point_2)));
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d11_point_2)));
            nPointSet.add(points2);

            ArrayList<PointF> points3 = new ArrayList<>();
            points3.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d11_point_2)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d11_point_2)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_point_f_h)));
            points3.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_point_f_h)));
            nPointSet.add(points3);
        } else if (id.equals("d12")) {
            nPointSet = new ArrayList<>();

            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_d12_point_1), getDimen(R.dimen.division_d12_point_2)));
            points0.add(new PointF(getDimen(R.dimen.division_d12_point_3), getDimen(R.dimen.division_d12_point_2)));
            points0.add(new PointF(getDimen(R.dimen.division_d12_point_3), getDimen(R.dimen.division_d12_point_4)));
            points0.add(new PointF(getDimen(R.dimen.division_d12_point_1), getDimen(R.dimen.division_d12_point_4)));
            nPointSet.add(points0);
        } else if (id.equals("d13")) {
            nPointSet = new ArrayList<>();
            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_d13_point_3), getDimen(R.dimen.division_d13_point_2)));
            points0.add(new PointF(getDimen(R.dimen.division_d13_point_6), getDimen(R.dimen.division_d13_point_2)));
            points0.add(new PointF(getDimen(R.dimen.division_d13_point_6), getDimen(R.dimen.division_d13_point_4)));
            points0.add(new PointF(getDimen(R.dimen.division_d13_point_3), getDimen(R.dimen.division_d13_point_4)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d13_point_3), getDimen(R.dimen.division_d13_point_5)));
            points1.add(new PointF(getDimen(R.dimen.division_d13_point_6), getDimen(R.dimen.division_d13_point_5)));
            points1.add(new PointF(getDimen(R.dimen.division_d13_point_6), getDimen(R.dimen.division_d13_point_7)));
            points1.add(new PointF(getDimen(R.dimen.division_d13_point_3), getDimen(R.dimen.division_d13_point_7)));
            nPointSet.add(points1);
        } else if (id.equals("d14")) {
            nPointSet = new ArrayList<>();
            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_d14_point_2), getDimen(R.dimen.division_d14_point_3)));
            points0.add(new PointF(getDimen(R.dimen.division_d14_point_6), getDimen(R.dimen.division_d14_point_3)));
            points0.add(new PointF(getDimen(R.dimen.division_d14_point_6), getDimen(R.dimen.division_d14_point_4)));
            points0.add(new PointF(getDimen(R.dimen.division_d14_point_2), getDimen(R.dimen.division_d14_point_4)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d14_point_2), getDimen(R.dimen.division_d14_point_5)));
            points1.add(new PointF(getDimen(R.dimen.division_d14_point_6), getDimen(R.dimen.division_d14_point_5)));
            points1.add(new PointF(getDimen(R.dimen.division_d14_point_6), getDimen(R.dimen.division_d14_point_7)));
            points1.add(new PointF(getDimen(R.dimen.division_d14_point_2), getDimen(R.dimen.division_d14_point_7)));
            nPointSet.add(points1);
        } else if (id.equals("d15")) {
            nPointSet = new ArrayList<>();
            ArrayList<PointF> points0 = new ArrayList<>();
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d15_point_2)));
            points0.add(new PointF(getDimen(R.dimen.division_d15_point_3), getDimen(R.dimen.division_d15_point_2)));
            points0.add(new PointF(getDimen(R.dimen.division_d15_point_3), getDimen(R.dimen.division_d15_point_5)));
            points0.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d15_point_5)));
            nPointSet.add(points0);

            ArrayList<PointF> points1 = new ArrayList<>();
            points1.add(new PointF(getDimen(R.dimen.division_d15_point_4), getDimen(R.dimen.division_d15_point_2)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d15_point_2)));
            points1.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d15_point_5)));
            points1.add(new PointF(getDimen(R.dimen.division_d15_point_4), getDimen(R.dimen.division_d15_point_5)));
            nPointSet.add(points1);

            ArrayList<PointF> points2 = new ArrayList<>();
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d15_point_6)));
            points2.add(new PointF(getDimen(R.dimen.division_d15_point_3), getDimen(R.dimen.division_d15_point_6)));
            points2.add(new PointF(getDimen(R.dimen.division_d15_point_3), getDimen(R.dimen.division_d15_point_7)));
            points2.add(new PointF(getDimen(R.dimen.division_point_0), getDimen(R.dimen.division_d15_point_7)));
            nPointSet.add(points2);

            ArrayList<PointF> points3 = new ArrayList<>();
            points3.add(new PointF(getDimen(R.dimen.division_d15_point_4), getDimen(R.dimen.division_d15_point_6)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d15_point_6)));
            points3.add(new PointF(getDimen(R.dimen.division_point_f_w), getDimen(R.dimen.division_d15_point_7)));
            points3.add(new PointF(getDimen(R.dimen.division_d15_point_4), getDimen(R.dimen.division_d15_point_7)));
            nPointSet.add(points3);
        }

        // Still null unless one of the names above matched.
        return nPointSet;
    }

    /**
     * Renders the collage onto a new page-size ARGB_8888 bitmap with a white background. Each
     * card's position is taken relative to the frame on screen, so the result does not depend on
     * where the frame sits on the display.
     */
    @Override  // 화면 표시가 목적이 아니기 때문에 고정 수치로 해상도 조정 후에 출력한다.
    public Bitmap createPrintImage() {

        // rateW and rateH convert display pixels to page pixels; for example, a page width of 1200
        // over a display width of 600 gives rateW 2.0. The float cast keeps the division
        // fractional even if both constants are ints, so 1200 over 800 gives 1.5 rather than 1.
        float rateW = (float) PAGE_PX_W / DIPLAY_PX_W;
        float rateH = (float) PAGE_PX_H / DIPLAY_PX_H;

        int[] framePos = new int[2];
        // The frame's on-screen origin is the reference point every card offset is measured from.
        findViewById(R.id.idDrawFrame).getLocationOnScreen(framePos);

        Bitmap bit = Bitmap.createBitmap(PAGE_PX_W, PAGE_PX_H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bit);

        canvas.drawColor(Color.WHITE);

        // All cards draw from this one source bitmap, each through its own matrix and bounds.
        Bitmap bitDbl = mInfo.mDivisionImageShow;

        // A non-zero mArcImage from getLayoutResId rotates the source about its centre.
        // createBitmap with that matrix and filtering returns a new bitmap sized to the rotated
        // bounds, so a 400x300 source turned 90 degrees yields 300x400.
        if (mArcImage != 0) {
            Matrix m = new Matrix();
            m.setRotate(mArcImage, bitDbl.getWidth() / 2.0F, bitDbl.getHeight() / 2.0F);
            bitDbl = Bitmap.createBitmap(bitDbl, 0, 0, bitDbl.getWidth(), bitDbl.getHeight(), m, true);
        }

        // Runs only up to mChildCount, so a template built on the single-image path produces a
        // blank white page.
        for (int i = 0; i < mChildCount; i++) {
            ImageView view = (ImageView) findViewWithTag("card" + (i + 1));
            if (view == null) break;

            int[] cardPos = new int[2];
            view.getLocationOnScreen(cardPos);

            // Card offset inside the frame, converted to page pixels and truncated to int.
            // Example: a card at screen x 250 with the frame at 100 and rateW 2.0 gives l = 300.
            int l = (int) ((cardPos[0] - framePos[0]) * rateW);
            int t = (int) ((cardPos[1] - framePos[1]) * rateH);

            // The card's display matrix is copied, not modified, then scaled after its own
            // transform and shifted to the card's page offset. postScale scales the matrix's
            // translation as well, so a pan of 20 display pixels becomes 40 page pixels at rate
            // 2.0.
            Matrix mat = new Matrix();
            mat.set(view.getImageMatrix());
            mat.postScale(rateW, rateH);
            mat.postTranslate(l, t);

            // The width and height passed are the card view's size scaled to page pixels, given to
            // the base drawImage together with the page offset.
            drawImage(canvas, bitDbl, mat, l, t, (int) (view.getWidth() * rateW), (int) (view.getHeight() * rateH));

        }

        return bit;
    }
}
