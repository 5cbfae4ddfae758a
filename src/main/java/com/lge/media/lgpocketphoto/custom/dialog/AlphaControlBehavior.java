/*
 * Bottom sheet slider for a sticker's alpha. The slider shows 255 minus the alpha, so moving it
 * right makes the sticker more transparent. setValue and reset can run before setupView: the value
 * is stored and applied once the slider exists. Each slider change reports the new alpha through
 * mDialogEventListener.onSelectItem.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lge.media.lgpocketphoto.R;

/**
 * Bottom sheet with the opacity slider of the selected picture sticker. Like the brush's
 * slider it reads as transparency (0 = opaque); the chosen alpha goes to onSelectItem.
 */
public class AlphaControlBehavior extends MenuBottomSheetBehavior {
    private static final String LOG_TAG = "AlphaControlBehavior";

    SeekBar mSeekbar;
    int mValue = 255;

    public AlphaControlBehavior(Context context, ViewGroup view) {
        super(context, view);
    }

    public void setValue(int value) {
        mValue = value;
        // The slider is null until setupView has run, so the stored value is applied there
        // instead.
        if (mSeekbar != null) {
            // Inverted mapping: alpha 255 puts the slider at 0, and alpha 64 puts it at 191.
            mSeekbar.setProgress(255 - mValue);
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        mSeekbar = view.findViewById(R.id.id_alpha);
        mSeekbar.setMax(255);
        mSeekbar.setProgress(255 - mValue);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a setProgress call from setValue or reset also
                // notifies the listener whenever the position actually changes.
                mValue = 255 - progress;
                Log.d(LOG_TAG, "alpha: " + mValue);
                if (mDialogEventListener != null) {
                    mDialogEventListener.onSelectItem(mValue);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void reset() {
        setValue(255);
    }
}
