/*
 * Shows three level bars in a full-width pop-up at the bottom of the anchor's window and turns its
 * controls into listener calls. getLevelChangeImage separately applies a set of levels to a
 * bitmap. show() checks the caller's CheckBox, sets the window up through preShow() and shows it.
 * Only then does it bind the bars and the reset and compare buttons of the inflated layout.
 */
package com.lge.media.lgpocketphoto.edit.template;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.edit.PopView.PopView;

/**
 * Bottom pop-up of the template editor's brightness, contrast and saturation levels (0..20, 10 leaves
 * the photo as it is), with a reset button and a "before" button that shows the photo without the
 * levels while it is held.
 */
public class PopPickLevel extends PopView {
    public static final int LEVEL_DEFAULT = 10;
    private static final int LEVEL_MAX = 20;

    private final View mRoot;

    /**
     * The filter names passed to onLevelChange are "luminosity", "contrast" and "saturation".
     */
    public static abstract class LevelPopListener {
        public abstract void onLevelChange(String filter, int level);

        public abstract void onLevelReset();

        public abstract void onLevelAib();

        public abstract void onLevelAibClear();
    }

    public PopPickLevel(View anchor) {
        super(anchor);
        mRoot = LayoutInflater.from(anchor.getContext()).inflate(R.layout.detail_level_popup, null);
        setContentView(mRoot);
    }

    /**
     * @return the photo with the levels applied (a new bitmap), or the photo itself at the default levels
     */
    public static Bitmap getLevelChangeImage(Bitmap src, int luminosity, int contrast, int saturation) {
        // At all-default levels src itself comes back, so only a result that differs from src is a
        // new bitmap.
        if (src == null || (luminosity == LEVEL_DEFAULT && contrast == LEVEL_DEFAULT && saturation == LEVEL_DEFAULT)) {
            return src;
        }
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives grey, 10 keeps the colours and 20 doubles them.
        matrix.setSaturation(saturation / (float) LEVEL_DEFAULT);
        float scale = contrast / (float) LEVEL_DEFAULT;
        // contrast around the middle grey, then the brightness shift
        float shift = 128f * (1 - scale) + (luminosity - LEVEL_DEFAULT) * 255f / LEVEL_MAX;
        // After the saturation step each colour channel becomes c * scale + shift, and alpha is
        // kept. Contrast 15 and brightness 14 give scale 1.5 and shift 128 * -0.5 + 4 * 255 / 20 =
        // -13, so a channel value of 100 becomes 137.
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, shift,
                0, scale, 0, 0, shift,
                0, 0, scale, 0, shift,
                0, 0, 0, 1, 0}));
        // The result is drawn into a new ARGB_8888 bitmap of the same size, and the filter clamps
        // channel results outside 0..255.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }

    /**
     * These window settings must be in place before showAtLocation, which show() calls right after
     * this.
     */
    @Override
    protected void preShow() {
        onShow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public void show(final CheckBox button, int luminosity, int contrast, int saturation, final LevelPopListener listener) {
        // The button stays checked while the pop-up is open, and the dismiss listener unchecks it
        // however the window closes.
        button.setChecked(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                button.setChecked(false);
            }
        });
        preShow();
        window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The bars are bound after the window is shown, and each show() replaces the listeners set
        // by the previous one.
        final SeekBar[] bars = {bar(R.id.idLuminosity, "luminosity", luminosity, listener),
                bar(R.id.idContrast, "contrast", contrast, listener), bar(R.id.idSaturation, "saturation", saturation, listener)};
        mRoot.findViewById(R.id.idReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This setProgress is not from the user, so the bar listeners stay silent and the
                // caller hears of the reset only through onLevelReset.
                for (SeekBar bar : bars) {
                    bar.setProgress(LEVEL_DEFAULT);
                }
                listener.onLevelReset();
            }
        });
        mRoot.findViewById(R.id.idAib).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onLevelAib();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    listener.onLevelAibClear();
                }
                // Consuming ACTION_DOWN is what lets the UP or CANCEL of the same gesture reach
                // this listener, so the photo comes back when the finger lifts.
                return true;
            }
        });
    }

    private SeekBar bar(int id, final String filter, int level, final LevelPopListener listener) {
        SeekBar bar = (SeekBar) mRoot.findViewById(id);
        bar.setMax(LEVEL_MAX);
        bar.setProgress(level);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onLevelChange(filter, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return bar;
    }
}
