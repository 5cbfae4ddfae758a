/*
 * Manages the stickers on one StickerView layer: it builds image, QR, bitmap, text and
 * letter-message stickers, attaches shared action icons to them and hands them to the layer. It
 * registers itself as the layer's operation listener, so mStickerList grows and shrinks only as
 * the layer reports stickers added or deleted. Touch, click and add callbacks track the current
 * sticker and forward numbered actions to the optional listener. Text stickers are built in two
 * phases: the text is first laid out in an invisible TextView, and on its next pre-draw pass the
 * measured size sets a blank bitmap that backs the sticker. Decoded and blank bitmaps are kept in
 * ImageMemCache under "@sticker_" keys when a cache was supplied.
 */
package com.lge.media.lgpocketphoto.custom.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.utill.ImageMemCache;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class StickerManager implements StickerView.OnStickerOperationListener{
    private static final String LOG_TAG = "StickerManager";

    Context mContext;
    ImageMemCache mCache;
    StickerView mStickerLayer;
    ActionIconEvent.onActionIconListener mActionListener;

    /**
     * Each icon is created on first use by its getter and then reused on every sticker that lists
     * it, so all stickers share one icon instance and its event.
     */
    BitmapStickerIcon mFavoritesIcon;
    BitmapStickerIcon mDeleteIcon;
    BitmapStickerIcon mAlphaIcon;
    BitmapStickerIcon mControlIcon;

    /**
     * Holds the icon built by getTextEditIcon, which uses the style drawable and action code 2.
     */
    BitmapStickerIcon mTextStyleIcon;
    /**
     * Holds the icon built by getTextStyleIcon, which uses the color drawable and action code 3.
     */
    BitmapStickerIcon mTextColorIcon;

    //QR Sticker
    BitmapStickerIcon mQREditIcon;
    /**
     * Created on first use with a width taken from the first QR bitmap; later QR stickers reuse
     * that size.
     */
    BitmapStickerIcon mQRClearIcon;

    /**
     * Filled only by onStickerAdded and emptied only by onStickerDeleted and reset, so it mirrors
     * what the layer reports rather than what the add methods request.
     */
    ArrayList<Sticker> mStickerList = new ArrayList<>();
    /**
     * Last sticker added, touched, long-pressed or clicked; comparing against it lets action 4
     * fire only when the selection changes.
     */
    Sticker mCurrentSticker;


    public StickerManager(Context context, StickerView stickerLayer) {
        this(context, stickerLayer, null, null);
    }

    /**
     * Cache and listener may be null; the two-argument constructor passes null for both, so
     * bitmaps are decoded every time and the listener checks in the callbacks skip notification.
     */
    public StickerManager(Context context, StickerView stickerLayer, ImageMemCache cache, ActionIconEvent.onActionIconListener listener) {
        mContext = context;
        mStickerLayer = stickerLayer;
        mStickerLayer.setOnStickerOperationListener(this);
        mStickerLayer.setConstrained(true);
        mCache = cache;
        mActionListener = listener;
    }

    /**
     * Capture runs with the layer locked, and the layer is unlocked afterwards regardless of
     * whether it was locked before the call.
     */
    public Bitmap getCaptureToBitmap() {
        setLocked(true);

        Bitmap capture = mStickerLayer.capture();
        Log.d(LOG_TAG, "getCaptureToBitmap capture: " + capture);

        setLocked(false);
        return capture;
    }

    public void setVisibility(int visibility) {
        mStickerLayer.setVisibility(visibility);
    }

    /**
     * Looks up a drawable by name, decodes or reuses it, and adds it with favorites, delete, alpha
     * and control icons. If the name is not a drawable, NameNotFoundException is caught and no
     * sticker is added.
     */
    public void addSticker(int categoryIndex, final String itemName) {
        try {
            int id =  Utils.getResourceId(mContext, "drawable", itemName);

            Bitmap bmp;

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            // A sample size of 2 halves each dimension, so a 400x300 resource decodes to 200x150,
            // a quarter of the pixels; RGB_565 stores 2 bytes per pixel and has no alpha channel.
            opt.inSampleSize = 2;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            // On a cache miss the decoded bitmap is stored, so a later sticker with the same name,
            // for example key "@sticker_heart", reuses the same Bitmap instance.
            if (mCache != null) {
                bmp = mCache.getBitmapFromMemCache("@sticker_"+itemName);
                if(bmp == null) {
                    bmp =  BitmapFactory.decodeResource(mContext.getResources(), id, opt);
                    mCache.addBitmapToMemoryCache("@sticker_"+itemName, bmp);
                }
            } else {
                bmp =  BitmapFactory.decodeResource(mContext.getResources(), id, opt);
            }

            @SuppressLint("DrawAllocation") Drawable imgDrawable = new BitmapDrawable(mContext.getResources(), bmp);
            DrawableSticker sticker = new DrawableSticker(imgDrawable);
            sticker.setCategoryIndex(categoryIndex);
            sticker.setResName(itemName);
            sticker.setIcons(Arrays.asList(getFavoritesIcon(), getDeleteIcon(), getAlphaIcon(), getControlIcon()));

            mStickerLayer.addSticker(sticker);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A null bitmap adds nothing. The QR sticker cannot be scaled or rotated, and its id comes
     * from the bitmap's generation id.
     */
    public void addQRSticker(Bitmap qCode) {
        if (qCode == null) {
            return;
        }

        //기본 QRstiker 의 위치를 right, bttom 에 위치 시킨다.
        int dw = mStickerLayer.getWidth();
        // The layer's current size is read here, so the corner position depends on the layer's
        // size at the time of the call.
        int dh = mStickerLayer.getHeight();

        int sw = qCode.getWidth();
        int sh = qCode.getHeight();
        // Example: on a 1080x1440 layer with a 300x300 QR and a margin of 45 px, the sticker goes
        // to (1080-345, 1440-345) = (735, 1095), leaving 45 px to the right and below it.
        int margin = Utils.dpToPx(15);


        @SuppressLint("DrawAllocation") Drawable imgDrawable = new BitmapDrawable(mContext.getResources(), qCode);
        DrawableSticker sticker = new DrawableSticker(imgDrawable);
        sticker.setIsQRCode(true);
        sticker.setScaleEnabled(false);
        sticker.setRotateEnabled(false);
        sticker.setResId(qCode.getGenerationId());
        // Both icons get a third of the QR width, 100 px for a 300 px code, but only on their
        // first creation.
        sticker.setIcons(Arrays.asList(getQREditIcon(sw/3), getQRClearIcon(sw/3)));

        //QR Sticker 의 위치 고정
        mStickerLayer.addStickerNonReSizeAndPosition(sticker, dw - (sw + margin), dh - (sh+margin));
    }

    /**
     * Wraps any bitmap as a sticker with delete, alpha and control icons and no favorites icon; dw
     * and dh are passed straight through as the position arguments of the layer's method of the
     * same name.
     */
    public void addStickerNonReSizeAndPosition(Bitmap addImage, int dw, int dh) {
        @SuppressLint("DrawAllocation") Drawable imgDrawable = new BitmapDrawable(mContext.getResources(), addImage);
        DrawableSticker sticker = new DrawableSticker(imgDrawable);
        sticker.setResId(addImage.getGenerationId());
        sticker.setIcons(Arrays.asList(getDeleteIcon(), getAlphaIcon(), getControlIcon()));

        mStickerLayer.addStickerNonReSizeAndPosition(sticker, dw, dh);
    }

    /**
     * Does nothing when both strings are null. When text is null, initText is used only as a hint,
     * and the sticker is created later, on fitView's next pre-draw pass, not within this call.
     */
    public void addTextSticker(final String text, final String initText, final TextView fitView) {
        if (text != null || initText != null) {
            // INVISIBLE keeps fitView in layout, so it is still measured for the new text while
            // staying hidden.
            fitView.setVisibility(View.INVISIBLE);
            fitView.setText("");
            if (text != null) {
                fitView.setText(text);
            } else {
                fitView.setText(initText);
            }

            // Pre-draw runs after layout, so fitView's width and height reflect the text just set.
            fitView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            int dpTextPadding = Utils.dpToPx(10);
                            int dpMinHeight = Utils.dpToPx(42);

                            // Example: with 3 px per dp, a measured 200x30 view gives a width of
                            // 230 and a height raised to the 126 px minimum.
                            int _width = fitView.getWidth() + dpTextPadding;
                            int _height = fitView.getHeight() < dpMinHeight ? dpMinHeight : fitView.getHeight();

                            Log.d(LOG_TAG, "fitView new rect fitView._width:" + _width + ", fitView.getHeight(): "+fitView.getHeight()+", minHeight: "+ dpMinHeight);
                            Log.d(LOG_TAG, "fitView new rect _width:" + _width + ", _height: " + _height + ", minHeight: " + dpMinHeight);

                            // Removing the listener makes this run once; the text is cleared
                            // because the TextView only served for measuring.
                            fitView.getViewTreeObserver().removeOnPreDrawListener(this);
                            fitView.setText("");

                            Bitmap image;
                            if (mCache != null) {
                                // Blank backgrounds are shared by size, so every text sticker
                                // measured at, for example, 230x126 reuses the bitmap under
                                // "@sticker_230x126_empty".
                                String key = "@sticker_"+_width+"x"+_height+"_empty";

                                image = mCache.getBitmapFromMemCache(key);
                                if (image == null) {
                                    image = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                                    mCache.addBitmapToMemoryCache(key, image);
                                }
                            } else {
                                image = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                            }

                            Drawable blankIcon = new BitmapDrawable(mContext.getResources(), image);

                            TextSticker sTextSticker = new TextSticker(mContext, blankIcon);
                            // A null text leaves the sticker showing the hint; resizeText fits the
                            // text between 1 sp and 30 sp inside the blank bitmap.
                            sTextSticker.setText(text)
                                    .setHint(initText)
                                    .setMaxTextSize(Utils.spToPx(30))
                                    .setMinTextSize(Utils.spToPx(1))
                                    .resizeText();

                            // Real text gets the style icon, scaling and a palette color chosen by
                            // the sticker's color index; a hint-only sticker gets no style icon,
                            // cannot scale and is drawn gray.
                            if(text != null) {
                                sTextSticker.setIcons(Arrays.asList(getTextEditIcon(), getDeleteIcon(), getTextStyleIcon(), getControlIcon()));
                                sTextSticker.setScaleEnabled(true);
                                sTextSticker.setRotateEnabled(true);
                                sTextSticker.setTextColor(PocketPhotoDoc.getInstance().getTextSampleColor(sTextSticker.getColorIndex()));
                            } else {
                                sTextSticker.setIcons(Arrays.asList(getTextEditIcon(), getDeleteIcon(), getControlIcon()));
                                sTextSticker.setScaleEnabled(false);
                                sTextSticker.setRotateEnabled(true);
                                sTextSticker.setTextColor(Utils.getColor(R.color.gray));
                            }

                            Log.d(LOG_TAG, "mStickerLayer.addSticker(sticker); TextSticker add" );
                            mStickerLayer.addSticker(sTextSticker);

                            // Returning false cancels this drawing pass, so the frame is skipped
                            // and the next pass draws the layer with the new sticker.
                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Same two-phase flow as addTextSticker, but the sticker is marked as a letter message. The
     * call returns early when the list already holds a letter message.
     */
    public void addLetterMsgSticker(final String text, final String initText, final TextView fitView) {
        if (text != null || initText != null) {
            if (isDisplayLetterMsg()) { // 이미 레터메시지가 화면에 존재하면...
                return;
            }

            fitView.setVisibility(View.INVISIBLE);
            fitView.setText("");
            if (text != null) {
                fitView.setText(text);
            } else {
                fitView.setText(initText);
            }

            fitView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            int dpTextPadding = Utils.dpToPx(10);
                            int dpMinHeight = Utils.dpToPx(42);

                            int _width = fitView.getWidth() + dpTextPadding;
                            int _height = fitView.getHeight() < dpMinHeight ? dpMinHeight : fitView.getHeight();

                            Log.d(LOG_TAG, "fitView new rect fitView._width:" + _width + ", fitView.getHeight(): "+fitView.getHeight());
                            Log.d(LOG_TAG, "fitView new rect _width:" + _width + ", _height: " + _height + ", minHeight: " + dpMinHeight);

                            fitView.getViewTreeObserver().removeOnPreDrawListener(this);
                            fitView.setText("");

                            Bitmap image;
                            if (mCache != null) {
                                String key = "@sticker_"+_width+"x"+_height+"_empty";

                                image = mCache.getBitmapFromMemCache(key);
                                if (image == null) {
                                    image = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                                    mCache.addBitmapToMemoryCache(key, image);
                                }
                            } else {
                                image = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                            }

                            Drawable blankIcon = new BitmapDrawable(mContext.getResources(), image);

                            TextSticker sTextSticker = new TextSticker(mContext, blankIcon);
                            sTextSticker.setText(text).setHint(initText)
                                    .setLetterMsg(true)
                                    .setMaxTextSize(Utils.spToPx(30))
                                    .setMinTextSize(Utils.spToPx(1))
                                    .resizeText();

                            if(text != null) {
                                sTextSticker.setIcons(Arrays.asList(getTextEditIcon(), getDeleteIcon(), getTextStyleIcon(), getControlIcon()));
                                sTextSticker.setScaleEnabled(true);
                                sTextSticker.setRotateEnabled(true);
                                sTextSticker.setTextColor(PocketPhotoDoc.getInstance().getTextSampleColor(sTextSticker.getColorIndex()));
                            } else {
                                sTextSticker.setIcons(Arrays.asList(getTextEditIcon(), getDeleteIcon(), getControlIcon()));
                                sTextSticker.setScaleEnabled(false);
                                sTextSticker.setRotateEnabled(true);
                                sTextSticker.setTextColor(Utils.getColor(R.color.gray));
                            }

                            mStickerLayer.addSticker(sTextSticker);

                            return false;
                        }
                    }
            );
        }
    }

    /**
     * Null or empty text removes the sticker from the layer. Otherwise the text is measured again
     * and the same sticker object gets a new blank background and new text while keeping its
     * position.
     */
    public void replaceTextSticker(final TextSticker sticker, final String text, final TextView fitView) {
        if (text != null && !text.isEmpty()) {
            fitView.setVisibility(View.INVISIBLE);
            fitView.setText("");
            fitView.setText(text);

            fitView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            int dpTextPadding = Utils.dpToPx(10);
                            int dpMinHeight = Utils.dpToPx(42);

                            int _width = fitView.getWidth() + dpTextPadding;
                            int _height = fitView.getHeight() < dpMinHeight ? dpMinHeight : fitView.getHeight();

                            Log.d(LOG_TAG, "fitView new rect _width:" + _width + ", _height: " + _height);
                            fitView.getViewTreeObserver().removeOnPreDrawListener(this);
                            fitView.setText("");

                            Bitmap image;
                            if (mCache != null) {
                                String key = "@sticker_"+_width+"x"+_height+"_empty";

                                image = mCache.getBitmapFromMemCache(key);
                                if (image == null) {
                                    image = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                                    mCache.addBitmapToMemoryCache(key, image);
                                }
                            } else {
                                image = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
                            }

                            Drawable blankIcon = new BitmapDrawable(mContext.getResources(), image);

                            // Center, alpha and color index are read before the drawable and text
                            // change, so the sticker can be restored afterwards.
                            PointF centerPoint  = sticker.getMappedCenterPoint();
                            int alpha = sticker.getAlpha();
                            int style = sticker.getTextStyle();
                            int colorIndex = sticker.getColorIndex();

                            Log.d(LOG_TAG, "style: " + style);
                            // Computed before setText replaces the old text: true only for a
                            // letter message that had no text until now.
                            boolean bEmptyLetterMsg = (sticker.isLetterMsg() && sticker.getText() == null);

                            sticker.setDrawable(blankIcon).setText(text)
                                    .resizeText();

                            if (text != null) {
                                sticker.setIcons(Arrays.asList(getTextEditIcon(), getDeleteIcon(), getTextStyleIcon(), getControlIcon()));
                                sticker.setScaleEnabled(true);
                                sticker.setRotateEnabled(true);
                                sticker.setTextColor(PocketPhotoDoc.getInstance().getTextSampleColor(colorIndex));
                                // Alpha is applied again after the color is set, so the sticker
                                // keeps its earlier opacity.
                                sticker.setAlpha(alpha);
                                sticker.resizeText();
                            } else {
                                sticker.setIcons(Arrays.asList(getTextEditIcon(), getDeleteIcon(), getControlIcon()));
                                sticker.setScaleEnabled(false);
                                sticker.setRotateEnabled(true);
                                sticker.setTextColor(Utils.getColor(R.color.gray));
                                sticker.resetTextStyle();
                                sticker.resizeText();
                            }

                            // Only a letter message receiving text for the first time passes the
                            // extra false argument to replace.
                            if (bEmptyLetterMsg) {
                                mStickerLayer.replace(sticker, centerPoint, true, false);
                            } else {
                                mStickerLayer.replace(sticker, centerPoint, true);
                            }

                            return false;
                        }
                    }
            );
        } else {
            mStickerLayer.remove(sticker);
        }
    }

    /**
     * Acts only when the list is non-empty; it clears the list first, then removes every sticker
     * from the layer and redraws it.
     */
    public void reset() {
        if (mStickerList.size() > 0) {
            mStickerList.clear();
            mStickerLayer.removeAllStickers();
            mStickerLayer.invalidate();
        }
    }

    public void setLocked(boolean locked) {
        mStickerLayer.setLocked(locked);
    }

    /**
     * Returns the live list, not a copy, so changes by the caller alter the manager's own record.
     */
    public ArrayList<Sticker> getStickerList() {
        return mStickerList;
    }

    /**
     * Returns 0 when the list is empty and otherwise its size.
     */
    public int getStickerCount() {
        int cnt = 0;

        if (mStickerList != null && !mStickerList.isEmpty()) {
            cnt = mStickerList.size();
        }

        return cnt;
    }

    public void setQRManager(boolean isQRManager) {
        mStickerLayer.setQRManager(isQRManager);
    }

    public void setShowIcons(boolean showIcons) {
        mStickerLayer.setShowIcons(showIcons);
    }

    public void selectStickerClear() {
        mStickerLayer.selectStickerClear();
    }

    public boolean isShowIcons() {
        return mStickerLayer.isShowIcons();
    }

    public void setShowBorder(boolean showBorder) {
        mStickerLayer.setShowBorder(showBorder);
    }

    public boolean isShowBorder() {
        return mStickerLayer.isShowBorder();
    }

    /**
     * True as soon as any TextSticker in the list is a letter message; the add method uses this to
     * allow one letter message on screen.
     */
    public boolean isDisplayLetterMsg() {
        if (mStickerList != null) {
            for (int i = 0; i < mStickerList.size(); i++) {
                Sticker sticker = mStickerList.get(i);
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker)sticker;
                    if (textSticker.isLetterMsg()) { // 레터메시지 스티커가 있다면...
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks only the first letter-message sticker found: it returns true when that sticker has
     * non-empty text, and false when its text is null or empty or when no letter message exists.
     */
    public boolean isEmptyLetterMsg() {
        if (mStickerList != null) {
            for(int i = 0; i < mStickerList.size(); i++) {
                Sticker sticker = mStickerList.get(i);
                if (sticker instanceof TextSticker) {
                    TextSticker textSticker = (TextSticker)sticker;
                    if (textSticker.isLetterMsg()) {
                        String textString = textSticker.getText();
                        if (textString == null || (textString != null && textString.isEmpty())) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The listener is captured when the icon is first built, so the value given to the constructor
     * is the one every favorites tap reports, with action code 0.
     */
    private BitmapStickerIcon getFavoritesIcon() {
        if (mFavoritesIcon == null) {
            mFavoritesIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_favorite), 0);
            mFavoritesIcon.setIconEvent(new ActionIconEvent(0, mActionListener));

        }
        return mFavoritesIcon;
    }

    /**
     * Uses DeleteIconEvent with code 4, unlike the other icons, which use ActionIconEvent.
     */
    private BitmapStickerIcon getDeleteIcon() {
        if (mDeleteIcon == null) {
            mDeleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_close), 1);
            mDeleteIcon.setIconEvent(new DeleteIconEvent(4, mActionListener));

        }
        return mDeleteIcon;
    }

    private BitmapStickerIcon getAlphaIcon() {
        if (mAlphaIcon == null) {
            mAlphaIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_opacity), 2);
            mAlphaIcon.setIconEvent(new ActionIconEvent(1, mActionListener));

        }
        return mAlphaIcon;
    }

    /**
     * The zoom event gets no listener, so scale gestures on this icon do not notify the listener.
     */
    private BitmapStickerIcon getControlIcon() {
        if (mControlIcon == null) {
            mControlIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_scale), 3);
            mControlIcon.setIconEvent(new ZoomIconEvent());
        }
        return mControlIcon;
    }

    private BitmapStickerIcon getTextEditIcon() {
        if (mTextStyleIcon == null) {
            mTextStyleIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_style), 0);
            mTextStyleIcon.setIconEvent(new ActionIconEvent(2, mActionListener));

        }
        return mTextStyleIcon;
    }

    private BitmapStickerIcon getTextStyleIcon() {
        if (mTextColorIcon == null) {
            mTextColorIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_color), 2);
            mTextColorIcon.setIconEvent(new ActionIconEvent(3, mActionListener));

        }
        return mTextColorIcon;
    }

    /**
     * Uses the same style drawable as getTextEditIcon but is a separate icon with its own width
     * and action code 7.
     */
    private BitmapStickerIcon getQREditIcon(int width) {
        if (mQREditIcon == null) {
            mQREditIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_style), 0, width);
            mQREditIcon.setIconEvent(new ActionIconEvent(7, mActionListener));

        }
        return mQREditIcon;
    }

    /**
     * Uses the close drawable with ActionIconEvent code 6, not DeleteIconEvent.
     */
    private BitmapStickerIcon getQRClearIcon(int width) {
        if (mQRClearIcon == null) {
            mQRClearIcon = new BitmapStickerIcon(ContextCompat.getDrawable(mContext, R.drawable.btn_action_close), 1, width);
            mQRClearIcon.setIconEvent(new ActionIconEvent(6, mActionListener));

        }
        return mQRClearIcon;
    }

    /**
     * Repeated touches on the sticker that is already current do not notify again; only a change
     * of selection sends action 4.
     */
    @Override
    public void onStickerTouchDown(Sticker sticker) {
        if (mCurrentSticker != sticker) {
            mCurrentSticker = sticker;
            if (mActionListener != null) {
                mActionListener.onAction(4, mStickerLayer);
            }
        }
    }

    @Override
    public void onStickerLongPress(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerLongPress " + sticker);

        if (mCurrentSticker != sticker) {
            mCurrentSticker = sticker;
            if (mActionListener != null) {
                mActionListener.onAction(4, mStickerLayer);
            }
        }
    }

    /**
     * Every added sticker is recorded, becomes current and sends action 4, even when the same
     * sticker was already current.
     */
    @Override
    public void onStickerAdded(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerAdded " + sticker);
        mStickerList.add(sticker);
        mCurrentSticker = sticker;
        if (mActionListener != null) {
            mActionListener.onAction(4, mStickerLayer);
        }
    }

    /**
     * A click on a QR DrawableSticker sends action 5 on every click; action 4 then follows only
     * when the clicked sticker differs from the current one.
     */
    @Override
    public void onStickerClicked(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerClicked " + sticker);

        mStickerLayer.invalidate();

        if (sticker instanceof DrawableSticker) {
            DrawableSticker drawableSticker = (DrawableSticker) sticker;
            if (drawableSticker.isQRCode() && mActionListener != null) {
                mActionListener.onAction(5, mStickerLayer);
            }
        }

        if (mCurrentSticker != sticker) {
            if (mActionListener != null) {
                mActionListener.onAction(4, mStickerLayer);
            }
            mCurrentSticker = sticker;
        }
    }

    /**
     * Only the list is updated; mCurrentSticker is left as it was, even when it points at the
     * deleted sticker.
     */
    @Override
    public void onStickerDeleted(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerDeleted " + sticker);
        mStickerList.remove(sticker);
    }

    /**
     * The drag, zoom, flip and double-tap callbacks only log and change no state.
     */
    @Override
    public void onStickerDragFinished(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerDragFinished " + sticker);
    }

    @Override
    public void onStickerZoomFinished(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerZoomFinished " + sticker);
    }

    @Override
    public void onStickerFlipped(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerFlipped " + sticker);
    }

    @Override
    public void onStickerDoubleTapped(Sticker sticker) {
        Log.d(LOG_TAG, "onStickerDoubleTapped " + sticker);
    }
}
