/*
 * Binds three seek bars for luminosity, contrast and saturation in a bottom-sheet menu and reports
 * their levels to one listener. setLevelInit stores starting levels that setupView applies when it
 * wires each bar through initSeekBarLayer, so it must run before setupView to take effect. Each
 * bar spans 0 to 20, with 10 as the neutral default. Change reports are throttled to one per 100
 * ms through a timestamp shared by all three bars, and the value at release is also sent when a
 * drag ends.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;

import com.lge.media.lgpocketphoto.R;

public class CorrectBehavior extends MenuBottomSheetBehavior {
  public static final int TYPE_LUMINOSITY = 0;
  public static final int TYPE_CONTRAST = 1;
  public static final int TYPE_SATURATION = 2;
  /**
   * Midpoint of the 0–20 range set in initSeekBarLayer; resetLevel and unknown types fall back to
   * this value.
   */
  private int mDefaultValue = 10;
  private int mLuminosityValue = mDefaultValue;
  private int mContrastValue = mDefaultValue;
  private int mSaturationValue = mDefaultValue;

  SeekBar mLightSeekBar;
  SeekBar mContrastSeekBar;
  SeekBar mSaturationSeekBar;

  onLevelChangeListener mLevelListener;

  /**
   * Time in ms of the last forwarded progress event, or of the last touch start; one value shared
   * by all three bars.
   */
  long mOnEventDelay = 0;

  public CorrectBehavior(Context context, View view) {
    super(context, view);
  }

  @Override
  public void setupView(View view) {
    super.setupView(view);
    View light = view.findViewById(R.id.id_luminosity);
    View contrast = view.findViewById(R.id.id_contrast);
    View saturation = view.findViewById(R.id.id_saturation);

    //밝기조절 레이어 초기화
    mLightSeekBar = initSeekBarLayer(TYPE_LUMINOSITY, (SeekBar) light);
    //명암조절 레이어 초기화
    mContrastSeekBar = initSeekBarLayer(TYPE_CONTRAST, (SeekBar) contrast);
    //채도조절 레이어 초기화
    mSaturationSeekBar = initSeekBarLayer(TYPE_SATURATION, (SeekBar) saturation);
  }

  @Override
  public void setEnabled(boolean enable) {
    super.setEnabled(enable);
    mLightSeekBar.setEnabled(enable);
    mContrastSeekBar.setEnabled(enable);
    mSaturationSeekBar.setEnabled(enable);
  }

  /**
   * Picks the stored level for the type (the default for an unknown type) and applies it. It then
   * attaches a listener that tags every report with that type, so one onLevelChangeListener can
   * tell the bars apart.
   */
  private SeekBar initSeekBarLayer(final int type, SeekBar seekBar) {
    int progress;
    switch (type) {
      case TYPE_LUMINOSITY:
        progress = mLuminosityValue;
        break;
      case TYPE_CONTRAST:
        progress = mContrastValue;
        break;
      case TYPE_SATURATION:
        progress = mSaturationValue;
        break;
      default:
        progress = mDefaultValue;
        break;
    }
    seekBar.setMax(20);
    seekBar.setProgress(progress);
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int onProgress, boolean fromUser) {
        long currentTime = System.currentTimeMillis();
        // Throttle: events at 0, 60 and 130 ms after the last send forward only the one at 130. A
        // programmatic setProgress from resetLevel also passes through here.
        if(currentTime - mOnEventDelay > 100) {
          if (mLevelListener != null)
            mLevelListener.onChange(type, onProgress);
          mOnEventDelay = currentTime;
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        // Restarting the clock on touch means movement in the first 100 ms of a drag is not
        // reported; onStopTrackingTouch then delivers the final value so skipped steps do not
        // leave the listener behind.
        mOnEventDelay = System.currentTimeMillis();
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (mLevelListener != null) {
          mLevelListener.onChange(type, seekBar.getProgress());
        }
      }
    });
    return seekBar;
  }

  public interface onLevelChangeListener {
    /**
     * percent receives the raw progress 0–20 from the bar, not a 0–100 value.
     */
    public void onChange(int type, int percent);
  }

  public void setOnLevelChangeListener(onLevelChangeListener listener) {
    mLevelListener = listener;
  }

  public void setLevelInit(int luminosity, int contrast, int saturation) {
    mLuminosityValue = luminosity;
    mContrastValue = contrast;
    mSaturationValue = saturation;
  }

  /**
   * Skips bars setupView has not created yet. The stored init levels are left as they are, so a
   * later setupView starts from those again rather than from 10.
   */
  public void resetLevel() {
    if(mLightSeekBar != null) {
      mLightSeekBar.setProgress(mDefaultValue);
    }
    if(mContrastSeekBar != null) {
      mContrastSeekBar.setProgress(mDefaultValue);
    }
    if(mSaturationSeekBar != null) {
      mSaturationSeekBar.setProgress(mDefaultValue);
    }
  }
}
