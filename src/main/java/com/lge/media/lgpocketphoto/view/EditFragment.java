/*
 * Runs the photo editing screen: one photo in a print-shaped template with a frame, a sticker
 * layer, a single QR-code sticker layer and a brush canvas, plus a collage mode that lays several
 * photos into division slots. Layout-dependent setup waits for the first pre-draw pass, because
 * template sizes come from the measured container. The unedited base image lives in the shared
 * ImageMemCache under KEY_CACHE_ORIGIN, and filters and the compare view always start from it.
 * setFilterManager has to run before onCreateView and initialize, because the cache comes from it
 * and is used without a null check. Collage work follows startCollage, changeTemplate, addCollage,
 * rotateCollage or deleteCollage, drag swaps, and then closeCollage, whose save path captures the
 * collage and makes that capture the new origin.
 */
package com.lge.media.lgpocketphoto.view;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lge.media.lgpocketphoto.EditActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.custom.brush.BrushCanvas;
import com.lge.media.lgpocketphoto.custom.brush.BrushManager;
import com.lge.media.lgpocketphoto.custom.dialog.BaseBottomSheetBehavior;
import com.lge.media.lgpocketphoto.custom.photoview.EditView;
import com.lge.media.lgpocketphoto.custom.photoview.MaskableFrameLayout;
import com.lge.media.lgpocketphoto.custom.sticker.ActionIconEvent;
import com.lge.media.lgpocketphoto.custom.sticker.DrawableSticker;
import com.lge.media.lgpocketphoto.custom.sticker.Sticker;
import com.lge.media.lgpocketphoto.custom.sticker.StickerManager;
import com.lge.media.lgpocketphoto.custom.sticker.StickerView;
import com.lge.media.lgpocketphoto.custom.sticker.TextSticker;
import com.lge.media.lgpocketphoto.document.Define;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.CollageItem;
import com.lge.media.lgpocketphoto.model.FrameItem;
import com.lge.media.lgpocketphoto.model.LetterItem;
import com.lge.media.lgpocketphoto.model.PhotoItem;
import com.lge.media.lgpocketphoto.pocketphoto.DataParseHelper;
import com.lge.media.lgpocketphoto.utill.ImageFilterManager;
import com.lge.media.lgpocketphoto.utill.ImageMemCache;
import com.lge.media.lgpocketphoto.utill.ProgressThreadTask;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Passing this to both StickerManagers in onCreateView routes their action-icon taps into
 * onAction.
 */
public class EditFragment extends BaseFragment
        implements ActionIconEvent.onActionIconListener {

    private static final String LOG_TAG = "EditFragment";

    /**
     * Values of the "edit_rotate_template" bundle entry read in requestResultUpdate.
     */
    private static final int ROTATE_IMAGE = 0;
    private static final int ROTATE_TEMPLATE = 1;
    /**
     * These two values are used both as the template mode in mCurrentTemplateMode and as the
     * orientation in mCurrentOrientation, where getDefaultTemplateOri returns 1 for a landscape
     * photo.
     */
    private static final int TEMPLATE_DEFAULT = 0;
    private static final int TEMPLATE_COLLAGE = 1;

    /**
     * Cache key for the base bitmap that filters, the compare view and thumbnails read.
     * changeOriginalBitmap overwrites it with a collage capture.
     */
    private static final String KEY_CACHE_ORIGIN = "key_cache_origin";
    /**
     * Holds the capture of the single-photo division taken in startCollage. clearCollage removes
     * it, so the next collage session captures again.
     */
    private static final String KEY_CACHE_COLLAGE_ORIGIN = "key_cache_collage_origin";
    /**
     * Transparent placeholder bitmap shared by every empty box. It is created lazily by
     * getEmptyBoxBitmap.
     */
    private static final String KEY_CACHE_EMPTY = "key_cache_empty";

    Bundle mUpdateData = null;

    /**
     * Image matrix of the edit view captured once at its first pre-draw. isEditCheck treats any
     * difference from it as an edit.
     */
    Matrix mOriginMatrix = null;


    ImageFilterManager mFilterManager;
    LayoutInflater mInflater;

    /**
     * Main-looper handler used to delay filter work. mEventSchedulerRun holds the pending request
     * so that a newer one can cancel it.
     */
    Handler mEventScheduler = new Handler(Looper.getMainLooper());
    Runnable mEventSchedulerRun = null;

    RelativeLayout mEditRoot;
    RelativeLayout mEditLayer;
    RelativeLayout mCollageLayer;
    RelativeLayout mOriginalLayer;

    RelativeLayout mEditWorkspace;
    RelativeLayout mCollageWorkspace;

    /**
     * The QR layer and the sticker layer are separate StickerViews, each driven by its own
     * StickerManager.
     */
    StickerView mQRLayer;
    StickerView mStickerLayer;
    StickerManager mQRStickerManager;
    StickerManager mStickerManager;

    BrushCanvas mBrushLayer;
    BrushManager mBrushManager;

    ImageView mFrameView;
    TextView mFitTextView;

    // Template Info
    Rect mTemplateRect;

    /**
     * Set from EditActivity.mSelectPhotoID in onCreateView. It stays 0 when the host is not an
     * EditActivity.
     */
    long mPreviewPhotoId = 0;
    PhotoItem mPhotoItem;

    ImageMemCache mMemCache;


    /**
     * -1 means no frame is applied. changeFrame stores -1 whenever index 0 is chosen.
     */
    int mFrameType = -1;
    int mCurrentFrame = 0;
    int mCurrentOrientation = 0;

    /**
     * Collage session state, reset by clearCollage. mCollageIndex is a position in the collage
     * list, and values above 10 turn on the per-box rotation and extra parent level handled in
     * setCollageEditView and CollageDragListener.
     */
    int mCollageOrientation = -1;
    int mCollageEdgeType = CollageItem.EDGE_DEFAULT;
    int mCollageIndex = -1;
    int mCollageLayoutID = 0;

    int mCurrentTemplateMode = TEMPLATE_DEFAULT;

    /**
     * Remembered so that rotateTemplate can rebuild the QR sticker after the template is
     * recreated.
     */
    String mQRData = null;
    String mQRSize = "size_small";

    ViewGroup mEditCaptureLayer;
    ViewGroup mCollageCaptureLayer;

    /**
     * mOriginBox carries the base photo's id, name and bitmap without views. mEditBox is bound to
     * division 0 of the default template. mCollageOrgBox is the snapshot fed into collage slot 0.
     */
    EditBox mOriginBox;
    EditBox mEditBox;
    EditBox mCollageOrgBox = null;
    /**
     * Set by changeOriginalBitmap. After it is set, isEditCheck reports an edit no matter what the
     * matrix or sticker counts show.
     */
    boolean isChangeOrigin = false;

    /**
     * The backup map keeps slot data by division index across collage template switches. The
     * display map holds boxes bound to the views of the current template, and findDivisionViews
     * refills it from the backup.
     */
    HashMap<Integer, EditBox> mBackupCollageBoxMap = new HashMap<Integer, EditBox>();
    HashMap<Integer, EditBox> mDisplayCollageBoxMap = new HashMap<Integer, EditBox>();

    /**
     * Edit Box Inner Class
     */
    class EditBox {
        /**
         * ID_NULL marks an empty slot, which shows its add icon and opens the gallery on tap.
         * ID_UNKNOW marks an origin made from a collage capture rather than from a library photo.
         */
        public static final int ID_NULL = -1;
        public static final int ID_UNKNOW = -2;

        public int mIndex = 0;
        public int mDegrees = 0;
        public long mPhotoId = ID_NULL;
        public Bitmap mBitmap;
        public String mName = null;
        public View mDivisionView;
        public MaskableFrameLayout mMask;
        public ImageView mView;
        public ImageView mAddIcon;


        /**
         * Binds the box to the views inside one division. The data fields start at their defaults
         * until the caller fills them.
         */
        public EditBox(View division, MaskableFrameLayout mask, ImageView view, ImageView add, String name) {
            mDivisionView = division;
            mMask = mask;
            mView = view;
            mAddIcon = add;
            mName = name;
        }

        /**
         * Copies only the data fields and shares the same Bitmap reference. View fields stay null,
         * so a copy like this only serves as stored data.
         */
        public EditBox(EditBox src) {
            mDegrees = src.mDegrees;
            mPhotoId = src.mPhotoId;
            mBitmap = src.mBitmap;
            mName = src.mName;
        }

        public void setBoxData(EditBox src) {
            mDegrees = src.mDegrees;
            mPhotoId = src.mPhotoId;
            mBitmap = src.mBitmap;
            mName = src.mName;
        }

        /**
         * Exchanges only degrees, photo id, bitmap and name. The views and mIndex stay with each
         * box, so after setCollageEditView each slot shows the other slot's photo.
         */
        public void swapBoxData(EditBox dst) {
            int t_degrees = dst.mDegrees;
            long t_photoId = dst.mPhotoId;
            Bitmap t_bitmap = dst.mBitmap;
            String t_name = dst.mName;

            dst.mDegrees = mDegrees;
            dst.mPhotoId = mPhotoId;
            dst.mBitmap = mBitmap;
            dst.mName = mName;

            mDegrees = t_degrees;
            mPhotoId = t_photoId;
            mBitmap = t_bitmap;
            mName = t_name;
        }
    }

    public void setFilterManager(ImageFilterManager fmanager) {
        mFilterManager = fmanager;
        // StickerManager receives this cache in onCreateView, and getOriginalBitmap and the other
        // cache helpers dereference it, so this call must come first.
        mMemCache = mFilterManager.getMemCache();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_edit_view, container, false);

        mInflater = inflater;

        mEditRoot = (RelativeLayout) rootView.findViewById(R.id.id_edit_root);

        mEditLayer = (RelativeLayout) rootView.findViewById(R.id.id_edit_layer);
        mEditLayer.setVisibility(View.VISIBLE);

        mStickerLayer = (StickerView) rootView.findViewById(R.id.id_sticker_layer);

        mQRLayer = (StickerView) rootView.findViewById(R.id.id_qr_layer);
        mBrushLayer = (BrushCanvas) rootView.findViewById(R.id.id_brush_layer);

        mCollageLayer = (RelativeLayout) rootView.findViewById(R.id.id_collage_layer);
        mCollageLayer.setVisibility(View.INVISIBLE);

        mOriginalLayer = (RelativeLayout) rootView.findViewById(R.id.id_original_layer);

        mFitTextView = (TextView) rootView.findViewById(R.id.id_fit);

        // The main sticker manager shares the image cache. The QR manager gets none and is set to
        // QR mode with icons and without a border.
        mStickerManager = new StickerManager(getContext(), mStickerLayer, mMemCache, this);
        mQRStickerManager = new StickerManager(getContext(), mQRLayer, null, this);
        mQRStickerManager.setShowBorder(false);
        mQRStickerManager.setShowIcons(true);
        mQRStickerManager.setQRManager(true);

        mBrushManager = new BrushManager(getContext(), mBrushLayer);

        if ((getActivity() != null) && (getActivity() instanceof EditActivity)) {
            mPreviewPhotoId = ((EditActivity) getActivity()).mSelectPhotoID;
        }

        Log.d(LOG_TAG, "mPreviewPhotoId : " + mPreviewPhotoId);
        // Works on a new PhotoItem built from the document's entry, so the path rewrite below goes
        // only to this instance.
        mPhotoItem = PocketPhotoDoc.getInstance().getPhotoItems(mPreviewPhotoId);
        mPhotoItem = new PhotoItem(mPhotoItem);

        String photoPath = mPhotoItem.getPath();
        String printPath = null;

        // Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole path
        // is used. For example, "a.PNG" gives "png", which matches none of the checks and goes
        // through Utils.convertFile.
        String _ext = photoPath.substring(photoPath.lastIndexOf(".") + 1);
        Log.d(LOG_TAG, "print ext : " + _ext);

        if ((_ext.toLowerCase().contains("jpg")) || (_ext.toLowerCase().contains("jpeg")) || (_ext.toLowerCase().contains("svc"))) {
            printPath = photoPath;
        } else {
            printPath = Utils.convertFile(getActivity(), photoPath);
        }

        mPhotoItem.setPath(printPath);

        return rootView;
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume");

        super.onResume();
    }

    @Override
    public void initialize() {
        Log.d(LOG_TAG, "initialize");

        // Clears stickers, the QR code and brush strokes right away. Everything that needs
        // measured sizes is deferred to the listener below.
        mStickerManager.reset();
        mQRStickerManager.reset();
        mBrushManager.initialize();

        mQRData = null;
        mQRSize = "size_small";

        // The listener removes itself, so this setup runs once per initialize call, and returning
        // false skips that draw pass. It has to wait because getTemplateRect divides the
        // container's measured width and height.
        mEditLayer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mEditLayer.getViewTreeObserver().removeOnPreDrawListener(this);

                        mFrameType = -1;
                        mCurrentFrame = 0;
                        mCurrentOrientation = TEMPLATE_DEFAULT;
                        mCurrentTemplateMode = TEMPLATE_DEFAULT;

                        mDisplayCollageBoxMap.clear();
                        mBackupCollageBoxMap.clear();

                        // The order matters. initEditTemplate sets mTemplateRect and
                        // mEditWorkspace, initOriginalLayer copies the workspace params and
                        // creates mOriginBox on the first run, and getOriginalBitmap needs both
                        // mTemplateRect and mOriginBox.
                        int orientation = getDefaultTemplateOri();
                        initEditTemplate(orientation);

                        initOriginalLayer();

                        Bitmap originBM = getOriginalBitmap();
                        Log.d(LOG_TAG, "initialize org: " + originBM);

                        if(originBM != null) {
                            mEditBox.mPhotoId = mOriginBox.mPhotoId;
                            mEditBox.mDegrees = 0;
                            // The edit box and the origin box point at the same cached bitmap
                            // until a filter or collage replaces mEditBox.mBitmap.
                            mEditBox.mBitmap = mOriginBox.mBitmap = originBM;
                            mEditBox.mName = mOriginBox.mName;
                            initEditPhotoView();
                            makeThumb();
                        } else {
                            ((EditActivity) getActivity()).finishNotSupportFormat();
                        }
                        return false;
                    }
                });
    }

    @Override
    public void finalize() {
        Log.d(LOG_TAG, "finalize");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Log.d(LOG_TAG, "onDestroyView");

        // Dropping the cache also drops the origin, the collage images and the placeholder, so
        // they are rebuilt on next use.
        if(mMemCache != null)
            mMemCache.clear();
    }

    @Override
    public void update() {
        Log.d(LOG_TAG, "update");
    }

    /**
     * BaseFragment method override.
     */
    @Override
    public void saveResultData(Bundle data) {
        // A null bundle leaves the previously saved data in place.
        if (data != null) {
            mUpdateData = data;
        }
    }

    @Override
    public void requestResultUpdate(Bundle data) {
        Log.d(LOG_TAG, "requestResultUpdate");

        // Bundle.getInt returns 0 for a missing key, so a missing "edit_rotate_template" is
        // treated as ROTATE_IMAGE.
        int cmd = data.getInt("update_code");

        switch(cmd) {
            case BaseBottomSheetBehavior.TYPE_ROTATE : // change orientation

                Integer rotate_type = data.getInt("edit_rotate_template");

                switch (rotate_type) {
                    case ROTATE_IMAGE :
                        rotateEditView(mEditBox);
                        break;

                    case ROTATE_TEMPLATE :
                        // 1 - orientation flips 0 to 1 and 1 to 0.
                        rotateTemplate(1 - mCurrentOrientation);
                        break;
                }
                break;

            case BaseBottomSheetBehavior.TYPE_FILTER: // change filter
            case BaseBottomSheetBehavior.TYPE_LEVEL:
                // The bundle holds a position in the filter list, which is turned into the filter
                // type that ImageFilterManager expects.
                Integer filteredResID = Integer.valueOf(data.getInt("edit_change_filter_id"));
                int filterId = mFilterManager.getFilterList().get(filteredResID).getType();
                int[] level = data.getIntArray("edit_change_level");
                filterEditView(filterId, level, mEditBox);
                break;

            case EditActivity.RUN_RESET: // revert template
                // In default mode the whole edit restarts through initialize. In collage mode only
                // the layout returns to collage list entry 0, and the slots refill from the backup
                // map.
                if (mCurrentTemplateMode == TEMPLATE_DEFAULT) {
                    ((EditActivity) getActivity()).editAllInit();
                    initialize();
                } else {
                    ((EditActivity) getActivity()).editCollageInit();
                    changeTemplate(0);
                }

                break;
        }
    }

    @Override
    public void onAction(int type, StickerView view) {
        // The type codes come from the sticker action icons. Cases 0 to 3 act only when the
        // selected sticker has the matching sticker class.
        Sticker item = view.getCurrentSticker();

        switch (type) {
            case 0: // favorites
                if (item instanceof DrawableSticker) {
                    ((EditActivity) getActivity()).updateFavoritesStickerBehavior((DrawableSticker) item);
                }
                break;

            case 1: // alpha
                if (item instanceof DrawableSticker) {
                    ((EditActivity) getActivity()).showAlphaControlBehavior(view);
                }
                break;

            case 2: // edit text
                if (item instanceof TextSticker) {
                    ((EditActivity) getActivity()).showTextStickerEditor(view);
                }
                break;

            case 3: // text style
                if (item instanceof TextSticker) {
                    ((EditActivity) getActivity()).showTextStyleBehavior(view);
                }
                break;

            case 4:
                ((EditActivity) getActivity()).hideBehavior();
                break;

            case 5: // toggle QR icons
                // Flips the QR icon visibility and clears the selection on the main sticker layer.
                if (mQRStickerManager.isShowIcons()) {
                    mQRStickerManager.setShowIcons(false);
                } else {
                    mQRStickerManager.setShowIcons(true);
                }
                mStickerManager.selectStickerClear();
                break;
            case 6:
                Log.d(LOG_TAG, "CALL TYPE_CLEAR_QR_CODE");
                ((EditActivity) getActivity()).clearQRCode();
                clearQRCode();
                break;

            case 7:
                Log.d(LOG_TAG, "CALL TYPE_LONG_PRESS_QR_CODE");
                ((EditActivity) getActivity()).launchMakeQRCode();
                break;
        }
    }

    // =========================================================================
    //  Template 관련
    // =========================================================================
    private void clearTemplate(ViewGroup container) {
        // Called before a new template is inflated into the container so that the previous
        // template view is dropped.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            container.removeView(container.getChildAt(i));
        }
    }

    private void clearCollage() {
        // Returns everything to default mode. Both box maps and the collage-origin cache are
        // emptied, and the sticker and QR layers, hidden in collage mode, are shown again.
        clearTemplate(mCollageLayer);

        mDisplayCollageBoxMap.clear();
        mBackupCollageBoxMap.clear();
        mMemCache.removeCache(KEY_CACHE_COLLAGE_ORIGIN);

        mCollageWorkspace = null;
        mCollageOrgBox = null;

        mCollageOrientation = -1;
        mCollageEdgeType = CollageItem.EDGE_DEFAULT;
        mCollageIndex = -1;
        mCollageLayoutID = 0;

        mCurrentTemplateMode = TEMPLATE_DEFAULT;

        mStickerLayer.setVisibility(View.VISIBLE);
        mQRLayer.setVisibility(View.VISIBLE);
    }

    private RelativeLayout.LayoutParams getLayoutParams(int orientation, View container) {
        // The template rectangle is computed from the container's current size and used at its
        // origin, so right and bottom serve as width and height. The first rectangle computed
        // becomes mTemplateRect, and it stays until closeCollage sets it back to null.
        int type = getTemplateOrientationType(orientation);

        Rect topRect = getTemplateRect(type, container.getWidth(), container.getHeight());

        if(mTemplateRect == null)
            mTemplateRect = topRect;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(topRect.right, topRect.bottom);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        return params;
    }

    private void initOriginalLayer() {
        // Gives the compare-original layer the same size and centering as the edit workspace, so
        // the original lines up over the edited image.
        mOriginalLayer.setLayoutParams(mEditWorkspace.getLayoutParams());

        // Only the first call reads id and name from the photo item. Later calls keep the box,
        // including its bitmap, which getOriginalBitmap falls back on.
        if(mOriginBox == null) {
            mOriginBox = new EditBox(null, null, null, null, null);
            mOriginBox.mPhotoId = mPhotoItem.getId();
            mOriginBox.mName = mPhotoItem.getLongText();
        } else {
            mOriginBox.mView = null;
        }

    }

    private void initEditTemplate(int orientation) {
        // Any orientation other than 0 or 1 keeps the current one. For example, -1 rebuilds the
        // template in the orientation already in use.
        clearTemplate(mEditLayer);

        if ((orientation == TEMPLATE_DEFAULT) ||
            (orientation == TEMPLATE_COLLAGE)) {
            mCurrentOrientation = orientation;
        }

        RelativeLayout templateView = (RelativeLayout) mInflater.inflate(R.layout.template_default, null);
        mEditLayer.addView(templateView);

        mEditWorkspace = (RelativeLayout) templateView.findViewById(R.id.id_edit_workplace);
        mFrameView = (ImageView) templateView.findViewById(R.id.id_frame);

        RelativeLayout.LayoutParams params = getLayoutParams(mCurrentOrientation, mEditLayer);

        mEditWorkspace.setLayoutParams(params);
        // The QR layer gets the same params as the workspace, so the QR sticker sits over the
        // print area and getQRCodeSize measures that area.
        mQRLayer.setLayoutParams(params);

        mEditCaptureLayer = (ViewGroup) templateView.findViewById(R.id.id_division_layer);

        // A fresh box starts empty. If an edit box already exists, its photo, rotation, bitmap and
        // name carry over, which lets a template rotation keep the photo.
        EditBox newBox = makeCollageBox(0, mEditCaptureLayer.findViewById(R.id.id_division_0));

        if(mEditBox != null) {
            newBox.mPhotoId = mEditBox.mPhotoId;
            newBox.mDegrees = mEditBox.mDegrees;
            newBox.mBitmap  = mEditBox.mBitmap;
            newBox.mName    = mEditBox.mName;
        }

        mEditBox = newBox;

        mCurrentTemplateMode = TEMPLATE_DEFAULT;
    }
   
    private void initCollageTemplate(int index) {
        clearTemplate(mCollageLayer);

        // The position comes straight from the caller. changeTemplate(0) loads the first collage
        // entry, which initCollagePhotoView fills with the edit snapshot.
        CollageItem item = (CollageItem) PocketPhotoDoc.getInstance().getCollageList().get(index);
        int resID = item.getLayoutResID();
        Log.d(LOG_TAG, "loadCollageTemplate id: " + resID);

        // the default layout keeps the edit orientation, collage layouts use the default one
        int orientation = TEMPLATE_DEFAULT;

        if(resID == R.layout.template_default) {
            orientation = mCollageOrientation;
        }

        // Every template switch starts with the default edges. changeCollageEdge toggles them
        // afterward.
        mCollageEdgeType = CollageItem.EDGE_DEFAULT;
        mCollageIndex = index;
        mCollageLayoutID = resID;

        RelativeLayout templateView = (RelativeLayout) mInflater.inflate(resID, null);
        mCollageLayer.addView(templateView);

        mCollageWorkspace = (RelativeLayout) templateView.findViewById(R.id.id_edit_workplace);

        RelativeLayout.LayoutParams params = getLayoutParams(orientation, mCollageLayer);
        mCollageWorkspace.setLayoutParams(params);

        mCollageCaptureLayer = (ViewGroup) templateView.findViewById(R.id.id_division_layer);

        // Builds the display boxes for this layout and restores any slot data saved in the backup
        // map under the same index.
        findDivisionViews(mCollageCaptureLayer);

        mCurrentTemplateMode = TEMPLATE_COLLAGE;

        // Sticker and QR layers stay hidden for the whole collage session. hideOriginalView and
        // clearCollage both respect this.
        mStickerLayer.setVisibility(View.INVISIBLE);
        mQRLayer.setVisibility(View.INVISIBLE);

    }

    private Rect getTemplateRect(int type, int pw, int ph) {
        Log.d(LOG_TAG, "SIZE_CHECK prevWidth: " + pw + ", prevHeight: " + ph);

        // Only the two entries of this array are used. The unit scale comes from dividing one
        // container side by vals[1], with integer division.
        int[] vals = DataParseHelper.getInstance().getPrintImageSize();

        int rh = 0;
        int rw = 0;

        Rect templateRect = new Rect();

        switch(type) {
            case Define.TEMPLATE_HORIZONTAL : // horizontal
                // Example with hypothetical values {2, 3} and a 1000 px wide container: the unit
                // is 1000 / 3 = 333, so the rectangle is 999 by 666. A container narrower than
                // vals[1] gives a unit of 0 and an empty rectangle.
                rw = pw / vals[1];
                Log.d(LOG_TAG, "SIZE_CHECK TEMPLATE_HOR checkVal: " + rw);
                templateRect.set(0, 0, vals[1] * rw, vals[0] * rw);
                break;

            default: // vertical
                // The same rule is applied to the height. With values {2, 3} and a 900 px high
                // container, the unit is 300 and the rectangle is 600 by 900.
                rh = ph / vals[1];
                Log.d(LOG_TAG, "SIZE_CHECK TEMPLATE_VER checkVal: " + rh);
                templateRect.set(0, 0, vals[0] * rh, vals[1] * rh);
                break;
        }

        return templateRect;
    }

    private int getDefaultTemplateOri() {
        int depTar = 0;

        int photoWidth = 0;
        int photoHeight = 0;
        int photoOri = 0;

        // On the first call the photo item's size and EXIF-style rotation decide the result.
        // Afterward the origin bitmap's own size is used with rotation 0.
        if(mOriginBox == null) {
            photoWidth = mPhotoItem.getWidth();
            photoHeight = mPhotoItem.getHeight();
            photoOri = mPhotoItem.getOrientation();
        } else {
            photoWidth = mOriginBox.mBitmap.getWidth();
            photoHeight = mOriginBox.mBitmap.getHeight();
        }

        Log.d(LOG_TAG, "PhotoItem w: " + photoWidth + ", h: " + photoHeight + ", ori: " + photoOri);

        // the photo is shown wider than high once its orientation is applied
        if (((photoWidth > photoHeight) && ((photoOri == 0) || (photoOri == 180))) ||
                ((photoWidth < photoHeight) && ((photoOri == 90) || (photoOri == 270)))) { // landscape
            // Examples: 4000x3000 at 0 gives 1; 3000x4000 at 90 gives 1; 3000x4000 at 0 gives 0. A
            // square photo always gives 0.
            depTar = 1;
        }

        return depTar;
    }

    private void showOriginalView() {
        ImageView view = new ImageView(getActivity());
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // After a collage has been saved, the origin is that collage capture, so the comparison
        // shows the capture and not the library photo.
        view.setImageBitmap(getOriginalBitmap());
        view.setBackgroundColor(Color.WHITE);
        mOriginalLayer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        mStickerLayer.setVisibility(View.INVISIBLE);
        mQRLayer.setVisibility(View.INVISIBLE);
    }

    private void hideOriginalView() {
        mOriginalLayer.removeAllViews();
        // Collage mode keeps the sticker layers hidden, so they are only restored in default mode.
        if (mCurrentTemplateMode == TEMPLATE_COLLAGE) return;
        mStickerLayer.setVisibility(View.VISIBLE);
        mQRLayer.setVisibility(View.VISIBLE);
    }

    private void initEditPhotoView() {
        setDefaultEditView(mEditBox);
        // The matrix snapshot happens only once, so later template rebuilds do not move the
        // baseline that isEditCheck compares against.
        setOriginMatrix();
    }

    private void initCollagePhotoView() {

        // Only collage entry 0 gets the snapshot of the single-photo edit in its first slot. Other
        // layouts keep whatever findDivisionViews restored from the backup.
        if(mCollageIndex == 0) {
            mDisplayCollageBoxMap.get(0).setBoxData(mCollageOrgBox);
        }

        Iterator<Integer> iterator = mDisplayCollageBoxMap.keySet().iterator();
        while(iterator.hasNext()) {
            int index = iterator.next();
            EditBox box = mDisplayCollageBoxMap.get(index);

            setCollageEditView(box);
        }

    }

    private void setDefaultEditView(final EditBox box) {
        if(box == null) return;

        ((EditView) box.mView).reset();
        box.mDegrees = 0;

        Log.d(LOG_TAG, "setDefaultEditView box Bitmap: " + box.mBitmap);
        box.mView.setImageBitmap(box.mBitmap);

        box.mView.setContentDescription(box.mName);

        box.mView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The add icon belongs to collage slots and is never shown on the single edit view.
        box.mAddIcon.setVisibility(View.GONE);

        ((EditView) box.mView).setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap clears pan and zoom but keeps the box's rotation, as resetEditView
                // applies it again.
                resetEditView(box);
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }
        });
    }

    private void setOriginMatrix() {

        if(mOriginMatrix == null) {
            // The matrix is read at the view's next pre-draw, when the fit-center scaling from
            // setImageBitmap has been applied. The listener removes itself and returns false for
            // that frame.
            mEditBox.mView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            Log.d(LOG_TAG, "setOriginMatrix0");
                            float[] values = new float[9];
                            ((EditView) mEditBox.mView).getImageMatrix().getValues(values);
                            Log.d(LOG_TAG, "setOriginMatrix1");
                            mOriginMatrix = new Matrix();
                            mOriginMatrix.setValues(values);
                            Log.d(LOG_TAG, "setOriginMatrix2");

                            mEditBox.mView.getViewTreeObserver().removeOnPreDrawListener(this);
                            return false;
                        }
                    }
            );
        }
    }

    private void setCollageEditView(final EditBox box) {
        if(box == null) return;
        Log.d(LOG_TAG, "setCollageEditView box Bitmap: " + box.mBitmap);

        ((EditView) box.mView).reset();
        box.mDegrees = 0;

        // For collage entries 11 to 14 the bitmap is turned -90 degrees to match the slot's shape.
        // Entries 11 and 14 turn landscape bitmaps, and 12 and 13 turn portrait ones. The result
        // replaces box.mBitmap, so it stays with the box.
        if(mCollageIndex > 10) {
            int width = box.mBitmap.getWidth();
            int height = box.mBitmap.getHeight();

            Log.d(LOG_TAG, "mCollageIndex: " + mCollageIndex);
            Log.d(LOG_TAG, "bitmap width: " + width + ", height: " + height);

            boolean isLandBM = false;

            if(width > height) {
                isLandBM = true;
            }

            switch (mCollageIndex) {
                case 11:
                    if(isLandBM)
                        box.mBitmap = Utils.rotateBitmap(box.mBitmap, -90);

                    break;

                case 12:
                    if(!isLandBM)
                        box.mBitmap = Utils.rotateBitmap(box.mBitmap, -90);

                    break;

                case 13:
                    if(!isLandBM)
                        box.mBitmap = Utils.rotateBitmap(box.mBitmap, -90);

                    break;

                case 14:
                    if(isLandBM)
                        box.mBitmap = Utils.rotateBitmap(box.mBitmap, -90);

                    break;

                default:
                    break;
            }
        }

        // An empty slot shows its add icon and an add description in place of a photo name.
        if(box.mPhotoId == EditBox.ID_NULL)
            box.mAddIcon.setVisibility(View.VISIBLE);
        else
            box.mAddIcon.setVisibility(View.GONE);

        box.mView.setImageBitmap(box.mBitmap);

        if(box.mPhotoId == EditBox.ID_NULL)
            box.mView.setContentDescription(Utils.getString(R.string.desc_edit_collage_add));
        else
            box.mView.setContentDescription(box.mName);

        // The default-layout collage is a plain preview with no gestures. Every other layout crops
        // to fill and gets tap, double-tap, long-press and drop handling.
        if(mCollageLayoutID == R.layout.template_default) {
            box.mView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            box.mView.setEnabled(false);
            box.mMask.setEnabled(false);
        } else {
            box.mView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            ((EditView) box.mView).setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    int index = box.mIndex;
                    Log.d(LOG_TAG, "box.mPhotoId" + box.mPhotoId);

                    // An empty slot opens the gallery for this index, and the result comes back
                    // through addCollage. A filled slot opens the slot menu anchored on the
                    // division view.
                    if (box.mPhotoId == EditBox.ID_NULL) { // add
                        ((EditActivity) getActivity()).launchGalleryActivity(index);
                    } else {

                        Iterator<Integer> iterator = mDisplayCollageBoxMap.keySet().iterator();
                        int cnt = 0;

                        while (iterator.hasNext()) {
                            int key = iterator.next();
                            EditBox subBox = mDisplayCollageBoxMap.get(key);


                            // Counts filled slots, so the menu is told whether more than one photo
                            // is placed. For example, one filled slot out of four gives false.
                            if(subBox.mPhotoId != EditBox.ID_NULL) {
                                cnt++;
                            }
                        }


                        ((EditActivity) getActivity()).showCollageMenu(index, (View) box.mView.getParent().getParent(), (cnt > 1));
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    resetCollageView(box);
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            ((EditView) box.mView).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // Only filled slots can be dragged. Returning false on empty slots lets the
                    // long press go unhandled.
                    if(box.mPhotoId != EditBox.ID_NULL) {
                        enabledDrag(box.mView, box.mIndex, box.mPhotoId);
                        return true;
                    }
                    return false;
                }
            });


            ((EditView) box.mView).setOnDragListener(new CollageDragListener());
        }
    }


    private void enabledDrag(View view, int index, long photoId) {

        // The clip label carries the source slot index, which the drop handler parses, and the
        // item carries the photo id. The dragged view itself is passed as local state.
        ClipData.Item t_item = new ClipData.Item(Long.toString(photoId));
        String[] mimes = { ClipDescription.MIMETYPE_TEXT_PLAIN };
        ClipData dragData = new ClipData(Integer.toString(index), mimes, t_item);

        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
        // startDragAndDrop is used from API level N, and startDrag before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(dragData, shadowBuilder, view, 0);
        } else {
            view.startDrag(dragData, shadowBuilder, view, 0);
        }
    }

    class CollageDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            int dragEvent_action = dragEvent.getAction();

            switch (dragEvent_action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d("DragClickListener", "ACTION_DRAG_ENTERED");
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d("DragClickListener", "ACTION_DRAG_EXITED");
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d("DragClickListener", "ACTION_DRAG_ENDED");
                    break;

                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d("DragClickListener", "ACTION_DRAG_STARTED");
                    break;

                case DragEvent.ACTION_DROP:
                    // The drop arrives at the target slot's image view. The division view is found
                    // by walking up from it and is matched against each box's mDivisionView.
                    Log.d("DragClickListener", "ACTION_DROP v: " + view);

                    if(view == null) break;

                    ViewParent t_divisionView = view.getParent().getParent();
                        // Entries above 10 wrap the image in one more layout, so one more parent
                        // step is needed to reach the division.
                        if(mCollageIndex > 10){ // these layouts have an extra parent layout
                            t_divisionView = t_divisionView.getParent();
                        }
                    Log.d("DragClickListener", "ACTION_DROP t_divisionView: " + t_divisionView);

                    int d_index = Integer.valueOf(dragEvent.getClipData().getDescription().getLabel().toString());
                    EditBox d_box = mDisplayCollageBoxMap.get(d_index);
                    View d_checkDivisionView = d_box.mDivisionView;

                    Log.d("DragClickListener", "ACTION_DROP d_index: " + d_index);
                    Log.d("DragClickListener", "ACTION_DROP d_checkDivisionView: " + d_checkDivisionView);

                    Iterator<Integer> iterator = mDisplayCollageBoxMap.keySet().iterator();

                    while(iterator.hasNext()) {
                        int target_index = iterator.next();
                        // The source slot is skipped, so dropping a slot onto itself changes
                        // nothing.
                        if(target_index == d_index) continue;

                        EditBox t_box = mDisplayCollageBoxMap.get(target_index);

                        if(t_box.mDivisionView.equals(t_divisionView)) {
                            Log.d("DragClickListener", "ACTION_DROP target index: " + target_index);

                            // Both boxes swap data and are written to the backup map, so the new
                            // order survives a template switch. Both are then redrawn with the
                            // other photo.
                            t_box.swapBoxData(d_box);

                            mDisplayCollageBoxMap.put(d_index, d_box);
                            mDisplayCollageBoxMap.put(target_index, t_box);

                            mBackupCollageBoxMap.put(d_index, d_box);
                            mBackupCollageBoxMap.put(target_index, t_box);

                            setCollageEditView(t_box);
                            setCollageEditView(d_box);
                            break;
                        }
                    }

                    break;
                default:
                    break;
            }
            // Returning true for every event, including ACTION_DRAG_STARTED, keeps this view
            // receiving the rest of the drag and the drop.
            return true;
        }
    }



    // =========================================================================
    // Edit 관련
    // =========================================================================
    public void compareOriginal(boolean checked) {
        // While checked, the original overlays the workspace and the active layer, edit or
        // collage, is hidden. Unchecking restores whichever layer the mode calls for.
        if(checked) {
            showOriginalView();

            if(mCurrentTemplateMode == TEMPLATE_COLLAGE) {
                mCollageLayer.setVisibility(View.INVISIBLE);
            } else {
                mEditLayer.setVisibility(View.INVISIBLE);
            }
        } else {
            hideOriginalView();

            if(mCurrentTemplateMode == TEMPLATE_COLLAGE)
                mCollageLayer.setVisibility(View.VISIBLE);
            else {
                mEditLayer.setVisibility(View.VISIBLE);
            }
        }
    }

    public void returnOriginal() {

        // Puts the unfiltered origin back in the edit view and reapplies the user's pan, zoom and
        // rotation matrix, so only the pixels change.
        Matrix t_mtx = new Matrix();

        mEditBox.mBitmap = getOriginalBitmap();
        t_mtx = ((EditView) mEditBox.mView).getSuppMatrix(t_mtx);

        mEditBox.mView.setImageBitmap(mEditBox.mBitmap);
        ((EditView) mEditBox.mView).setDisplayMatrix(t_mtx);
    }

    public void filterEditView(int filterId, int[] level, final EditBox box) {
        // Debounces filter requests. A new request cancels any pending one, and only the last
        // request within 500 ms runs. For example, changes at 0 ms and 200 ms produce one filter
        // run at 700 ms.
        if(mEventSchedulerRun != null) {
            mEventScheduler.removeCallbacks(mEventSchedulerRun);
            mEventSchedulerRun = null;
        }

        mEventSchedulerRun = new Runnable() {
            @Override
            public void run() {
                new ProgressThreadTask().run(getContext(), null, new ProgressThreadTask.OnTaskListener() {
                    Matrix currentMatrix = new Matrix();
                    boolean isChange = false;

                    @Override
                    public void onData(Intent data) {
                        // Despite its name, this holds the larger workspace side, used as the
                        // target size. A workspace not yet laid out gives 0, and then nothing
                        // changes.
                        double smallSize = Math.max(mEditWorkspace.getWidth(), mEditWorkspace.getHeight());

                        if (smallSize > 0) {
                            // Each filter starts from the origin bitmap, so filters never stack.
                            // The result always goes to mEditBox, which is the box that
                            // requestResultUpdate passes in.
                            mEditBox.mBitmap = mFilterManager.getChangeBitmap(filterId, level, smallSize, getOriginalBitmap());
                            isChange = true;
                        }
                    }

                    @Override
                    public void onPost(Intent data) {
                        super.onPost(data);
                        // onPost only swaps the image when onData produced a bitmap, and it keeps
                        // the current display matrix.
                        if (isChange) {
                            currentMatrix = ((EditView) box.mView).getSuppMatrix(currentMatrix);

                            box.mView.setImageBitmap(box.mBitmap);
                            ((EditView) box.mView).setDisplayMatrix(currentMatrix);
                        }
                    }
                });
            }
        };

        mEventScheduler.postDelayed(mEventSchedulerRun, 500);
    }

    private void resetEditView(EditBox box) {
        EditView view = (EditView) box.mView;

        view.reset();
        view.setImageRotationBy(box.mDegrees);
        view.setImageScaleByLayoutFitCenter();
    }

    private void resetCollageView(EditBox box) {
        EditView view = (EditView) box.mView;

        view.reset();
        // Same reset as resetEditView, except that the image is scaled to fill the slot as in
        // center crop.
        view.setImageRotationBy(box.mDegrees);
        view.setImageScaleByLayoutCenterCrop();
    }

    private void rotateEditView(EditBox box) {
        // The stored angle cycles 0, 90, 180, 270, 0. The view itself is rotated by a relative 90
        // each time.
        box.mDegrees += 90;
        if(box.mDegrees > 270) box.mDegrees = 0;

        ((EditView) box.mView).setImageRotationBy((float)90);
    }

    private void rotateTemplate(int orientation) {

        // The QR sticker is dropped before the template is rebuilt and regenerated afterward from
        // mQRData and mQRSize.
        mQRStickerManager.reset();

        initEditTemplate(orientation);
        // The frame resource depends on orientation, so it is looked up again. setDefaultEditView
        // inside initEditPhotoView also resets the photo's rotation to 0.
        changeFrame(mFrameType, getCurrentFrame());
        initEditPhotoView();

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                generateQRCode(mQRData, mQRSize);
            }
        }, 100);
    }

    public void changeFrame(int type, int index) {
        mFrameType = type;
        // Index 0 records "no frame", while the switch below still uses the type that was passed
        // in. Any type other than frame or letter leaves frameResID at 0.
        if (index == 0) mFrameType = -1;
        mCurrentFrame = index;

        int frameResID = 0;

        switch (type) {
            case BaseBottomSheetBehavior.TYPE_FRAME: // frame
                FrameItem frameItem = (FrameItem) PocketPhotoDoc.getInstance().getFrameList().get(index);
                frameResID = frameItem.getFrameResID(mCurrentOrientation);
                break;
            case BaseBottomSheetBehavior.TYPE_LETTER: // letter
                LetterItem letterItem = (LetterItem) PocketPhotoDoc.getInstance().getLetterList().get(index);
                frameResID = letterItem.getFrameResID(mCurrentOrientation);
                break;
        }

        mFrameView.setImageResource(frameResID);
    }

    public void changeTemplate(int index) {
        // The template must be built first, because initCollagePhotoView fills the display boxes
        // that findDivisionViews created.
        initCollageTemplate(index);
        initCollagePhotoView();
    }

    public boolean isCollageChange() {
        // True when the active collage layout is anything other than the plain single-photo
        // template. closeCollage only commits a result in that case.
        return (mCollageLayoutID != R.layout.template_default);
    }

    public boolean isCollageMode() {
        return (mCurrentTemplateMode == TEMPLATE_COLLAGE);
    }

    // =========================================================================
    // Collage 관련
    // =========================================================================
    public void startCollage() {
        mCollageLayer.setVisibility(View.VISIBLE);
        mEditLayer.setVisibility(View.INVISIBLE);
        mStickerLayer.setVisibility(View.INVISIBLE);

        // The orientation is saved so that the default-layout collage entry can show the snapshot
        // in the same shape.
        mCollageOrientation = mCurrentOrientation;

        mCollageOrgBox = new EditBox(mEditBox);

        // The snapshot is taken from the edit capture layer, so it already shows the current zoom
        // and rotation, and its degrees start at 0. The snapshot is cached until clearCollage, so
        // it is captured once per session.
        mCollageOrgBox.mBitmap = getCollageOriginal();
        mCollageOrgBox.mDegrees = 0;

        mBackupCollageBoxMap.put(0, mCollageOrgBox);

        changeTemplate(0);
    }

    public void closeCollage(boolean isSave) {
        mEditLayer.setVisibility(View.VISIBLE);
        mStickerLayer.setVisibility(View.VISIBLE);
        mCollageLayer.setVisibility(View.INVISIBLE);

        if(isSave) {

            // Leaving on the default layout, or without saving, keeps the single-photo edit as it
            // was. Only the clean-up in clearCollage runs.
            if(mCollageLayoutID != R.layout.template_default) {

                Iterator<Integer> iterator = mDisplayCollageBoxMap.keySet().iterator();

                while(iterator.hasNext()) {
                    int index = iterator.next();
                    EditBox t_box = mDisplayCollageBoxMap.get(index);

                    // Add icons and slot backgrounds are hidden before the capture in
                    // changeOriginalBitmap, so they do not appear in the new origin.
                    t_box.mAddIcon.setVisibility(View.GONE);
                }

                View bgImageFrame0 = mCollageCaptureLayer.findViewById(R.id.id_d_box_0);
                View bgImageFrame1 = mCollageCaptureLayer.findViewById(R.id.id_d_box_1);

                if (bgImageFrame0 != null) {
                    bgImageFrame0.setVisibility(View.GONE);
                }
                if (bgImageFrame1 != null) {
                    bgImageFrame1.setVisibility(View.GONE);
                }

                ((EditActivity) getActivity()).filterLevelInit();

                // The collage capture becomes the new origin, marked ID_UNKNOW because it matches
                // no library photo, and the edit box takes it over at 0 degrees.
                mOriginBox.mPhotoId = EditBox.ID_UNKNOW;
                mOriginBox.mBitmap = changeOriginalBitmap();
                mOriginBox.mDegrees = 0;

                mEditBox.mBitmap = mOriginBox.mBitmap;
                mEditBox.mPhotoId = mOriginBox.mPhotoId;
                mEditBox.mDegrees = 0;

                // Clearing mTemplateRect lets the next getLayoutParams call store a fresh
                // rectangle. The default template is then rebuilt in orientation 0 with the
                // current frame, and the thumbnail is remade from the new origin.
                mTemplateRect = null;

                mMemCache.clearCollageEnd();

                initEditTemplate(TEMPLATE_DEFAULT);
                changeFrame(mFrameType, getCurrentFrame());
                initEditPhotoView();

                initOriginalLayer();
                makeThumb();
            }
        }
        clearCollage();
    }

    public void changeCollageEdge() {
        CollageItem item = (CollageItem) PocketPhotoDoc.getInstance().getCollageList().get(mCollageIndex);

        // Edges toggle between the default set and EDGE_SET_10. Each slot's mask gets the
        // rectangle at its own division index, so the list must have an entry for every key in the
        // display map.
        if(mCollageEdgeType == CollageItem.EDGE_DEFAULT) {
            mCollageEdgeType = CollageItem.EDGE_SET_10;
        } else {
            mCollageEdgeType = CollageItem.EDGE_DEFAULT;
        }

        List<Rect> rectList = item.getCollageEdgeType(mCollageEdgeType);

        Iterator<Integer> iterator = mDisplayCollageBoxMap.keySet().iterator();
        while(iterator.hasNext()) {
            int index = iterator.next();
            Rect rect = rectList.get(index);

            EditBox box = mDisplayCollageBoxMap.get(index);

            box.mMask.refreshEdgeChange(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    public void addCollage(int index, long photoId) {

        // The photo is decoded at half the template size and cached per photo id. A failed decode
        // leaves the slot unchanged and reports the format as not supported.
        PhotoItem photoItem = PocketPhotoDoc.getInstance().getPhotoItems(photoId);
        Bitmap bitmap = getCollageImage(photoItem);

        if(bitmap != null) {
            Log.d(LOG_TAG, "index: " + index + ", photoId: " + photoId);
            Log.d(LOG_TAG, "size: " + mDisplayCollageBoxMap.size());
            EditBox box = mDisplayCollageBoxMap.get(index);
            box.mPhotoId = photoId;
            box.mDegrees = 0;
            box.mBitmap = bitmap;
            box.mName = photoItem.getLongText();

            // A copy goes to the backup map, so this photo returns to the same slot after
            // switching to another layout.
            mBackupCollageBoxMap.put(index, new EditBox(box));
            setCollageEditView(box);
        } else {
            ((EditActivity) getActivity()).showNotSupportFormat();
        }

    }

    public void rotateCollage(int index) {
        EditBox box = mDisplayCollageBoxMap.get(index);

        // Empty slots ignore rotate and delete requests.
        if(box.mPhotoId == EditBox.ID_NULL) return;

        rotateEditView(box);
    }

    public void deleteCollage(int index) {
        EditBox box = mDisplayCollageBoxMap.get(index);

        if(box.mPhotoId == EditBox.ID_NULL) return;

        box.mPhotoId = EditBox.ID_NULL;
        box.mDegrees = 0;
        // The slot goes back to the shared transparent placeholder, and the empty state is also
        // written to the backup map.
        box.mBitmap  = getEmptyBoxBitmap();
        box.mName    = null;


        mBackupCollageBoxMap.put(index, new EditBox(box));

        setCollageEditView(box);
    }

    // =========================================================================
    // Sticker 관련
    // =========================================================================
    public void addSticker(int resID, String text) {
        mStickerManager.addSticker(resID, text);
    }

    public void addTextSticker(String makeData, String text) {
        mStickerManager.addTextSticker(makeData, text, mFitTextView);
    }

    public void addLetterMsgSticker(String text, String makeData) {
        mStickerManager.addLetterMsgSticker(text, makeData, mFitTextView);
    }

    public void replaceTextSticker(TextSticker item, String mData) {
        mStickerManager.replaceTextSticker(item, mData, mFitTextView);
    }

    public void addQRSticker(Bitmap bitmap) {

        // At most one QR sticker exists. An old one is removed first, and a null bitmap just
        // leaves the layer empty.
        if(mQRStickerManager.getStickerCount() > 0) {
            mQRStickerManager.reset();
        }

        if(bitmap != null)
            mQRStickerManager.addQRSticker(bitmap);
    }

    // =========================================================================
    // Brush 관련
    // =========================================================================
    public void startBrushMode() {
        // Both sticker layers are locked while brushing and unlocked again in closeBrushMode.
        mStickerManager.setLocked(true);
        mQRStickerManager.setLocked(true);
        mBrushManager.setEnabled(true);
        mBrushManager.initialize();
    }

    public void closeBrushMode() {
        Bitmap btmap = mBrushManager.getBrushResultBitmap();
        Point bPoint = mBrushManager.getBrushResultPoint();

        // The strokes become one sticker placed at the point the brush manager reports, without
        // resizing. The canvas is then cleared.
        if(btmap != null) mStickerManager.addStickerNonReSizeAndPosition(btmap, bPoint.x, bPoint.y);

        mStickerManager.setLocked(false);
        mQRStickerManager.setLocked(false);
        mBrushManager.setEnabled(false);
        mBrushManager.clear();
    }

    public void brushClear() {
        mBrushManager.clear();
    }

    public void changeBrushStatus(int status) {
        switch(status) {
            case BrushManager.TYPE_CHANGE_SIZE: // width
                // Size, alpha and color sample come from stored preferences rather than from a
                // method argument.
                mBrushManager.setStrokeWidth(PocketPhotoDoc.getInstance().getPreferencesBrushSize());
                break;

            case BrushManager.TYPE_CHANGE_ALPHA: // alpha
                mBrushManager.setPaintAlpha(PocketPhotoDoc.getInstance().getPreferencesBrushAlpha());
                break;

            case BrushManager.TYPE_CHANGE_SAMPLE: // color sample
                mBrushManager.setSample(PocketPhotoDoc.getInstance().getPreferencesBrushSample());
                break;

            case BrushManager.TYPE_CHANGE_ERASER: // erase
                mBrushManager.setEraseMode(true);
                break;

            case BrushManager.TYPE_CHANGE_NORMAL: // paint
                mBrushManager.setEraseMode(false);
                break;
        }
    }

    // =========================================================================
    // Capture Image 관련
    // =========================================================================
    private Bitmap captureViewToBitmap(ViewGroup container) {
        // The whole container is captured, then cropped to the active workspace's position and
        // size, collage or edit depending on the mode.
        Bitmap totalBitmap = Utils.getCaptureView(container);

        if(mCurrentTemplateMode == TEMPLATE_COLLAGE) {
            totalBitmap = Utils.getCropView(totalBitmap, mCollageWorkspace.getX(), mCollageWorkspace.getY(), mCollageWorkspace.getWidth(), mCollageWorkspace.getHeight());
        } else {
            totalBitmap = Utils.getCropView(totalBitmap, mEditWorkspace.getX(), mEditWorkspace.getY(), mEditWorkspace.getWidth(), mEditWorkspace.getHeight());
        }

        return totalBitmap;
    }

    public Bitmap getCaptureEditImage() {
        mStickerManager.setLocked(true);
        mQRStickerManager.setLocked(true);

        // Empty-slot add icons and slot backgrounds are hidden during the capture, and sticker
        // managers are locked. All of this is undone before returning.
        readyCollageCapture(mCollageCaptureLayer, View.GONE);
        Bitmap bitmap = captureViewToBitmap(mEditRoot);

        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();
        int targetSize = Math.max(targetWidth, targetHeight);

        int orgWidth = mPhotoItem.getWidth();
        int orgHeight = mPhotoItem.getHeight();
        int orgSize = Math.max(orgWidth, orgHeight);

        Log.d(LOG_TAG, "maxSize: " + targetSize + ", maxOrgSize: " + orgSize);

        // A capture smaller than the source photo is scaled up by the ratio of the longer sides,
        // capped at 2. For example, a 1000x667 capture of a 4000x3000 photo gives ratio 4, capped
        // to 2, so the result is 2000x1334.
        if (targetSize < orgSize) {

            float adjustVal = (float) orgSize / targetSize;
            Log.d(LOG_TAG, "resize: " + adjustVal);

            adjustVal = (adjustVal > 2) ? 2 : adjustVal;
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (targetWidth * adjustVal), (int) (targetHeight * adjustVal), true);
        }

        mStickerManager.setLocked(false);
        mQRStickerManager.setLocked(false);

        readyCollageCapture(mCollageCaptureLayer, View.VISIBLE);

        return bitmap;
    }

    public String getSaveEditImage(Bitmap bitmap) {
        String path = null;

        // Both save helpers return null for a null bitmap and otherwise return the path that
        // Utils.savingBitmapFile reports.
        if(bitmap != null)
            path = Utils.savingBitmapFile(Utils.getPocketPhotoLicenseFile(), bitmap);

        return path;
    }

    public String getSaveTempEditImage(Bitmap bitmap) {
        String path = null;

        if(bitmap != null)
            path = Utils.savingBitmapFile(Utils.getPocketPhotoLicenseTempFile(), bitmap);

        return path;
    }

    // =========================================================================
    // QR Code 관련
    // =========================================================================
    private int getQRCodeSize(String size) {
        int prevWidth = mQRLayer.getWidth();
        int prevHeight = mQRLayer.getHeight();

        int[] vals = DataParseHelper.getInstance().getPrintImageSize();

        int rh = 0;
        int rw = 0;
        int checkVal = 0;

        // "size_small" uses 12 units and "size_large" uses 16. Any other string gives 0 units.
        if (size.equals("size_small")) {
            checkVal = 12;
        } else {
            if (size.equals("size_large")) {
                checkVal = 16;
            }
        }

        // One unit is the layer height, or the width in horizontal orientation, divided by
        // vals[1]. For example, a 900 px high layer with a hypothetical vals[1] of 90 gives a unit
        // of 10, so a small code is 120 px.
        if (mCurrentOrientation != Define.TEMPLATE_HORIZONTAL) {
            rh = prevHeight / vals[1];
            Log.d(LOG_TAG, "QR SIZE_CHECK TEMPLATE_VER checkVal: " + rh + ", height: " + prevHeight);
            checkVal = rh * checkVal;
        } else {
            rw = prevWidth / vals[1];
            Log.d(LOG_TAG, "QR SIZE_CHECK TEMPLATE_HOR checkVal: " + rw + ", width: " + prevWidth);
            checkVal = rw * checkVal;
        }

        Log.d(LOG_TAG, "QR SIZE_CHECK TEMPLATE result size: " + checkVal);

        return checkVal;
    }

    public void clearQRCode() {
        mQRStickerManager.reset();

        mQRData = null;
        mQRSize = "size_small";
    }

    public void generateQRCode(String qrData, String size) {
        Log.d(LOG_TAG, "generateQRCode: qrcode: " + qrData + ", size: " + size);

        Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point pt = new Point();
        display.getSize(pt);

        final int d_width = pt.x;
        final int d_height = pt.y;

        // The inputs are stored before the task runs, so rotateTemplate can rebuild the code. Null
        // or empty data skips encoding, and addQRSticker then only clears the layer.
        mQRData = qrData;
        mQRSize = size;

        new ProgressThreadTask().run(getContext(), null, new ProgressThreadTask.OnTaskListener() {

            Bitmap bmp = null;

            @Override
            public void onData(Intent data) throws Exception {

                if(mQRData == null || mQRData.length() <= 0) return;
                try {
                    int qRSize = getQRCodeSize(mQRSize);

                    Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
                    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                    hints.put(EncodeHintType.MARGIN, 0);

                    // The code is encoded at seven eighths of the shorter screen side. For
                    // example, a 1080x2340 screen gives 945 px, and the result is then rescaled to
                    // the print-based qRSize.
                    int QR_WIDTH = (d_width < d_height ? d_width : d_height) * 7 / 8;
                    int QR_HEIGHT = QR_WIDTH;

                    QRCodeWriter codeWriter = new QRCodeWriter();
                    BitMatrix bitMatrix = codeWriter.encode(mQRData, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

                    int bitWidth = bitMatrix.getWidth();
                    int bitHeight = bitMatrix.getHeight();
                    Log.d(LOG_TAG, "bitWidth: " + bitWidth + ", bitHeight: " + bitHeight);

                    int[] pixels = new int[bitWidth * bitHeight];

                    for (int y = 0; y < bitHeight; y++) {
                        for (int x = 0; x < bitWidth; x++) {
                            // Row-major fill: module (x, y) goes to index y times the width plus
                            // x, black when set and white otherwise.
                            pixels[y * bitWidth + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                        }
                    }

                    bmp = Bitmap.createBitmap(pixels, bitWidth, bitHeight, Bitmap.Config.RGB_565);
                    bmp = Utils.getOriginForFilterImage(bmp, qRSize);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPost(Intent data) {
                super.onPost(data);

                addQRSticker(bmp);
            }
        });

    }

    // =========================================================================
    // get Function
    // =========================================================================

    public int getCurrentOrientation() {
        return mCurrentOrientation;
    }

    public int getCurrentFrame() {
        return mCurrentFrame;
    }

    // =========================================================================
    // utill
    // =========================================================================
    private EditBox makeCollageBox(int index, View divisionView) {
        // Every division layout must contain id_mask, an EditView with id id_image, and id_add.
        // The box starts empty with the placeholder bitmap.
        MaskableFrameLayout mask = (MaskableFrameLayout) divisionView.findViewById(R.id.id_mask);
        EditView view = (EditView) divisionView.findViewById(R.id.id_image);
        ImageView add = (ImageView) divisionView.findViewById(R.id.id_add);

        EditBox box = new EditBox(divisionView, mask, view, add, null);
        box.mIndex = index;
        box.mDegrees = 0;
        box.mPhotoId = EditBox.ID_NULL;
        box.mBitmap  = getEmptyBoxBitmap();

        return box;
    }

    private void readyCollageCapture(View container, int visibility) {
        if(container != null) {
            Iterator<Integer> iterator = mDisplayCollageBoxMap.keySet().iterator();
            while (iterator.hasNext()) {
                int index = iterator.next();
                EditBox box = mDisplayCollageBoxMap.get(index);

                // Only empty slots follow the requested visibility. Filled slots always hide their
                // add icon, and the two optional background views follow the requested visibility
                // when present.
                if(box.mPhotoId == EditBox.ID_NULL) {
                    box.mAddIcon.setVisibility(visibility);
                } else {
                    box.mAddIcon.setVisibility(View.GONE);
                }
            }

            View bgImageFrame0 = container.findViewById(R.id.id_d_box_0);
            View bgImageFrame1 = container.findViewById(R.id.id_d_box_1);

            if(bgImageFrame0 != null) {
                bgImageFrame0.setVisibility(visibility);
            }
            if(bgImageFrame1 != null) {
                bgImageFrame1.setVisibility(visibility);
            }
        }
    }

    /**
     * list collage_division
     */
    private void findDivisionViews(View container) {

        // Layouts have up to four divisions. Missing ids are skipped, so the map's keys match
        // exactly the slots this layout has.
        View d_view0 = container.findViewById(R.id.id_division_0);
        View d_view1 = container.findViewById(R.id.id_division_1);
        View d_view2 = container.findViewById(R.id.id_division_2);
        View d_view3 = container.findViewById(R.id.id_division_3);

        mDisplayCollageBoxMap.clear();

        if(d_view0 != null) {
            mDisplayCollageBoxMap.put(0, makeCollageBox(0, d_view0));
        }

        if(d_view1 != null) {
            mDisplayCollageBoxMap.put(1, makeCollageBox(1, d_view1));
        }

        if(d_view2 != null) {
            mDisplayCollageBoxMap.put(2, makeCollageBox(2, d_view2));
        }

        if(d_view3 != null) {
            mDisplayCollageBoxMap.put(3, makeCollageBox(3, d_view3));
        }

        Iterator<Integer> iterator = mDisplayCollageBoxMap.keySet().iterator();
        while(iterator.hasNext()) {
            int index = iterator.next();
            EditBox box         = mDisplayCollageBoxMap.get(index);
            EditBox backupBox   = mBackupCollageBoxMap.get(index);

            if(backupBox == null) continue;

            // Photo id, degrees and bitmap are restored from the backup for the same slot index,
            // so photos stay put when switching layouts.
            box.mPhotoId = backupBox.mPhotoId;
            box.mDegrees = backupBox.mDegrees;
            box.mBitmap  = backupBox.mBitmap;
        }
    }

    private Bitmap getEmptyBoxBitmap() {
        Bitmap bitmap = null;
        bitmap = mMemCache.getBitmapFromMemCache(KEY_CACHE_EMPTY);

        // Decoded once from the transparent drawable and then served from the cache.
        if(bitmap == null) {
            bitmap = Utils.resourceToBitmap(R.drawable.transparent_bg);
            mMemCache.addBitmapToMemoryCache(KEY_CACHE_EMPTY, bitmap);
        }

        return bitmap;
    }

    private Bitmap getOriginalBitmap() {
        Bitmap bitmap = null;
        bitmap = mMemCache.getBitmapFromMemCache(KEY_CACHE_ORIGIN);

        Log.d(LOG_TAG, "getOriginalBitmap get !!: " + bitmap);

        // On a cache miss, the bitmap is rebuilt at the template size, so mTemplateRect must
        // already be set by getLayoutParams.
        if(bitmap == null)
            bitmap = getOriginalBitmap(mTemplateRect.right, mTemplateRect.bottom);

        return bitmap;
    }

    private Bitmap getOriginalBitmap(int width, int height) {
        Bitmap bitmap = null;
        bitmap = mMemCache.getBitmapFromMemCache(KEY_CACHE_ORIGIN);

        Log.d(LOG_TAG, "getOriginalBitmap get !!: " + bitmap);

        // Lookup order is the cache, then the origin box's bitmap, then a fresh decode of the
        // photo item. Only a non-null result is cached.
        if(bitmap == null) {
            if(mOriginBox.mBitmap != null) {
                bitmap = mOriginBox.mBitmap;
                Log.d(LOG_TAG, "getOriginalBitmap mOriginBox !!: " + bitmap);
            } else {
                bitmap = Utils.PhotoItemToBitmap(mPhotoItem, width, height);
                Log.d(LOG_TAG, "getOriginalBitmap new !!: " + bitmap);
            }

            if(bitmap != null)
                mMemCache.addBitmapToMemoryCache(KEY_CACHE_ORIGIN, bitmap);
        }

        return bitmap;
    }

    
    private Bitmap changeOriginalBitmap() {

        isChangeOrigin = true;

        // Captures the whole collage division layer and stores it under the origin key, replacing
        // the photo. The value is read back from the cache.
        Bitmap bitmap = Utils.getCaptureView(mCollageCaptureLayer);
        Log.d(LOG_TAG, "changeOriginalBitmap new !!: " + bitmap);

        mMemCache.addBitmapToMemoryCache(KEY_CACHE_ORIGIN, bitmap);
        return mMemCache.getBitmapFromMemCache(KEY_CACHE_ORIGIN);

    }

    private Bitmap getCollageOriginal() {
        Bitmap bitmap = null;
        bitmap = mMemCache.getBitmapFromMemCache(KEY_CACHE_COLLAGE_ORIGIN);

        if(bitmap == null) {
            Log.d(LOG_TAG, "getCollageOriginal new !!: " + bitmap);
            bitmap = Utils.getCaptureView(mEditCaptureLayer);
            mMemCache.addBitmapToMemoryCache(KEY_CACHE_COLLAGE_ORIGIN, bitmap);
        }

        return bitmap;
    }

    private Bitmap getCollageImage(PhotoItem item) {
        Bitmap bitmap = null;
        String key = "collage_" + item.getId();

        bitmap = mMemCache.getBitmapFromMemCache(key);

        if(bitmap == null) {
            Log.d(LOG_TAG, "getCollageimage new !!: " + bitmap);
            // Example: a 999x666 template asks for about 499x333, since each slot only covers part
            // of the print.
            bitmap = Utils.PhotoItemToBitmap(item, mTemplateRect.right / 2, mTemplateRect.bottom / 2);

            if(bitmap != null) {
                mMemCache.addBitmapToMemoryCache(key, bitmap);
            }
        }

        return bitmap;
    }

    private void makeThumb() {
        // Old thumbnails are deleted first. When both sides exceed 400 px the image is scaled to
        // exactly 400x400 without keeping its aspect, so 4000x3000 becomes 400x400 while 300x2000
        // is saved as it is.
        Utils.deleteAllFiles(Utils.getEditThumbFile());
        String thumbPath = null;

        int size = 400;
        Bitmap tempBitamap = getOriginalBitmap();

        int width = tempBitamap.getWidth();
        int height = tempBitamap.getHeight();

        Log.d(LOG_TAG, "makeThumb width: " + width + ", height: " + height);
        Log.d(LOG_TAG, "makeThumb size: " + size);

        boolean isRecycle = false;

        if((width > size) && (height > size)) {
            tempBitamap = Bitmap.createScaledBitmap(tempBitamap, size, size, true);
            isRecycle = true;
        }

        thumbPath = Utils.savingBitmapFile(Utils.getEditThumbFile(), tempBitamap);

        // Only the scaled copy is recycled, because the unscaled bitmap is the cached origin still
        // in use.
        if(isRecycle)
            tempBitamap.recycle();

        PocketPhotoDoc.getInstance().setEditThumbPath(thumbPath);
    }

    public void setSelectPhotoId(long id) {
    }

    public boolean isEditCheck() {
        boolean isEdit = false;

        // A collage saved into the origin always counts as an edit. Otherwise any change from the
        // captured matrix counts, and with an unchanged matrix any sticker or QR sticker counts.
        if(isChangeOrigin) return true;

        if(mEditBox == null) return isEdit;

        Matrix currentMatrix = mEditBox.mView.getImageMatrix();

        Log.d(LOG_TAG, "mEditBox.mView: " + mEditBox.mView);
        Log.d(LOG_TAG, "orgMatrix: " + mOriginMatrix);
        Log.d(LOG_TAG, "currentMatrix: " + currentMatrix);

        // mOriginMatrix must already have been captured by setOriginMatrix's pre-draw listener
        // before this comparison runs.
        if(!mOriginMatrix.equals(currentMatrix)) {
            isEdit = true;
        } else {

            if(mStickerManager.getStickerCount() > 0)
                isEdit = true;

            if(mQRStickerManager.getStickerCount() > 0)
                isEdit = true;
        }

        return isEdit;
    }

    private int getTemplateOrientationType(int orientation) {
        int type = 0;
        // Only 1 maps to 1. Every other value, including -1 from an unset collage orientation,
        // maps to 0.
        if (orientation == 1) type = 1;

        return type;
    }

    @Override
    public void update(Observable o, Object arg) {

    }
}
