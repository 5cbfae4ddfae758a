/*
 * Holds the state of a text sticker's style and colour panel: opacity, colour index, Typeface
 * style bits and alignment. It shows that state as the selected state of its buttons. setupView
 * finds the views, wires the style buttons, builds one colour swatch per entry of the document's
 * text colour table, sets up the opacity seek bar and then shows the stored tab. Each click first
 * updates a field, then calls refresh, and only after that tells mDialogEventListener. refresh and
 * menuChange use views that setupView looks up, so setupView must run before them.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.utill.Utils;

/**
 * Bottom sheet of a text sticker with two tabs (menuChange): style (bold 200, italic 201,
 * align left/centre/right 100..102, reported with onFunctionCall) and colour (colour index
 * + 400 and the opacity, reported with onSelectItem).
 */
public class TextStickerBehavior extends MenuBottomSheetBehavior {
    private static final String LOG_TAG = "TextStickerBehavior";

    ViewGroup mStyleView;
    ViewGroup mColorView;
    LinearLayout mColorList;
    SeekBar mSeekbar;
    View mBold, mItalic, mAlignLeft, mAlignCenter, mAlignRight;

    /**
     * Opacity from 0 to 255. The seek bar shows it inverted (progress = 255 - alpha), so full
     * opacity puts the thumb at 0.
     */
    int mAlpha;
    int mColorIndex;
    /**
     * Typeface style bits. Bold and italic are toggled on their own by XOR: NORMAL 0, a bold click
     * gives BOLD 1, then an italic click gives BOLD_ITALIC 3.
     */
    int mTextStyle;
    Layout.Alignment mAlign;
    /**
     * Current tab: 0 is style and any other value is colour. setupView reopens on this tab.
     */
    int mMenu = 0;

    public TextStickerBehavior(Context context, ViewGroup view, int alpha, int colorIndex, int style, Layout.Alignment align) {
        super(context, view);
        mAlpha = alpha;
        mColorIndex = colorIndex;
        mTextStyle = style;
        mAlign = align;
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);

        mStyleView = view.findViewById(R.id.id_text_style);
        mColorView = view.findViewById(R.id.id_text_color);
        mColorList = view.findViewById(R.id.id_color_list);
        mBold = setupStyleButton(view, R.id.id_text_bold, 200);
        mItalic = setupStyleButton(view, R.id.id_text_italic, 201);
        mAlignLeft = setupStyleButton(view, R.id.id_text_align_left, 100);
        mAlignCenter = setupStyleButton(view, R.id.id_text_align_center, 101);
        mAlignRight = setupStyleButton(view, R.id.id_text_align_right, 102);

        // Clears the row first, so calling setupView again does not add a second set of swatches.
        mColorList.removeAllViews();
        for (int i = 0; i < PocketPhotoDoc.getInstance().mTextColor.length; i++) {
            View sample = new View(mContext);
            sample.setBackgroundColor(PocketPhotoDoc.getInstance().getTextSampleColor(i));
            // The swatch's index into the colour table is stored as its tag, and the click
            // listener reads it back from there.
            sample.setTag(i);
            sample.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mColorIndex = (int) v.getTag();
                    refresh();
                    if (mDialogEventListener != null) {
                        // The colour is reported offset by 400, for example index 3 is sent as
                        // 403. This keeps it apart from the 0..255 alpha values sent through the
                        // same onSelectItem.
                        mDialogEventListener.onSelectItem(400 + mColorIndex);
                    }
                }
            });
            // Width 0 with weight 1 shares the row evenly among the swatches. Each swatch is 32dp
            // high.
            mColorList.addView(sample, new LinearLayout.LayoutParams(0, Utils.dpToPx(32), 1f));
        }

        mSeekbar = view.findViewById(R.id.id_alpha);
        mSeekbar.setMax(255);
        // Inverted mapping: alpha 200 puts the thumb at progress 55.
        mSeekbar.setProgress(255 - mAlpha);
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so a programmatic setProgress also reports an alpha
                // when the value changes. reset's setProgress(0) reports 255 this way, and that is
                // the only way reset sets mAlpha.
                mAlpha = 255 - progress;
                if (mDialogEventListener != null) {
                    mDialogEventListener.onSelectItem(mAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        menuChange(mMenu);
    }

    /**
     * Stores the function code in the button's tag, and the listener decodes it. 200 toggles bold
     * and 201 toggles italic. Any other code sets the alignment: 100 is ALIGN_NORMAL, 101 is
     * ALIGN_CENTER and anything else is ALIGN_OPPOSITE.
     */
    private View setupStyleButton(View view, int id, int function) {
        View button = view.findViewById(id);
        button.setTag(function);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int func = (int) v.getTag();
                if (func == 200) {
                    mTextStyle ^= Typeface.BOLD;
                } else if (func == 201) {
                    mTextStyle ^= Typeface.ITALIC;
                } else {
                    mAlign = (func == 100) ? Layout.Alignment.ALIGN_NORMAL
                            : (func == 101) ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE;
                }
                refresh();
                if (mDialogEventListener != null) {
                    // The raw function code is sent after the fields and the selection are already
                    // updated.
                    mDialogEventListener.onFunctionCall(func);
                }
            }
        });
        return button;
    }

    /**
     * Sets the selected state of every button and swatch from the fields. Exactly one alignment
     * button and at most one swatch end up selected.
     */
    private void refresh() {
        mBold.setSelected((mTextStyle & Typeface.BOLD) != 0);
        mItalic.setSelected((mTextStyle & Typeface.ITALIC) != 0);
        mAlignLeft.setSelected(mAlign == Layout.Alignment.ALIGN_NORMAL);
        mAlignCenter.setSelected(mAlign == Layout.Alignment.ALIGN_CENTER);
        mAlignRight.setSelected(mAlign == Layout.Alignment.ALIGN_OPPOSITE);
        for (int i = 0; i < mColorList.getChildCount(); i++) {
            mColorList.getChildAt(i).setSelected(i == mColorIndex);
        }
    }

    /** 0: style tab, 1: colour tab. */
    public void menuChange(int menu) {
        mMenu = menu;
        mStyleView.setVisibility(menu == 0 ? View.VISIBLE : View.GONE);
        mColorView.setVisibility(menu == 0 ? View.GONE : View.VISIBLE);
        // Switches the base sheet's type to match the visible tab.
        setType(menu == 0 ? TYPE_TEXT_EDIT : TYPE_TEXT_COLOR);
        refresh();
    }

    /**
     * Restores the defaults: colour 0, normal style, centred. The views, and the alpha through the
     * seek bar listener, are updated only once setupView has created mSeekbar.
     */
    public void reset() {
        mColorIndex = 0;
        mTextStyle = Typeface.NORMAL;
        mAlign = Layout.Alignment.ALIGN_CENTER;
        if (mSeekbar != null) {
            mSeekbar.setProgress(0);
            refresh();
        }
    }
}
