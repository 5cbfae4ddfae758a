/*
 * Base behavior for the editor's bottom-sheet menus: a sliding top view holding a collapsible menu
 * layer, up to two function buttons, a toggle and a close button. Each button carries a
 * TYPE_FUNC_* integer as its view tag. setFuncEvent reads that tag to choose the button's look,
 * visibility, accessibility text and listener, and onClick and onTouch read it again to tell the
 * onDialogEventListener which function was pressed. setType and setFuncBtnTag must be called
 * before setupView, which reads both. Layer heights are measured on the first pre-draw and later
 * set the slide distance used by toggleListViewVisible.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.BrushItem;
import com.lge.media.lgpocketphoto.utill.Utils;

public class MenuBottomSheetBehavior extends BaseBottomSheetBehavior implements View.OnClickListener, View.OnTouchListener{
    private static final String LOG_TAG = "MBSB";

    /**
     * Function codes stored as button tags and passed to onFunctionCall. 0 means no function: such
     * buttons are hidden and clicks on them are not reported.
     */
    public static final int TYPE_FUNC_DEFAULT = 0;
    public static final int TYPE_FUNC_CLOSE = 1;
    public static final int TYPE_FUNC_TOGGLE = 2;
    public static final int TYPE_FUNC_QUICK_ORG = 3;
    public static final int TYPE_FUNC_QUICK_ORG_CLEAR = 4;
    public static final int TYPE_FUNC_BACK = 5;
    public static final int TYPE_FUNC_LEVEL_RESET = 6;
    public static final int TYPE_FUNC_COLLAGE_ENABLED = 7;
    public static final int TYPE_FUNC_COLLAGE_UNENABLED = 8;
    public static final int TYPE_FUNC_COLLAGE_EDGE = 9;
    public static final int TYPE_FUNC_BRUSH_TOGGLE = 10;
    public static final int TYPE_FUNC_BRUSH_ERASER = 11;
    public static final int TYPE_FUNC_TEXT_STYLE = 12;
    public static final int TYPE_FUNC_TEXT_COLOR = 13;
    public static final int TYPE_FUNC_SET = 14;

    /**
     * Filled in by setupView's pre-draw pass; zero until the view has been laid out once.
     */
    int mMenuLayerHeight = 0;
    float mMenuLayerY = 0;
    int mTopLayerHeight;
    int mButtonLayerHeight;

    /**
     * mMenuTopView is the part that slides, mMainMenu is measured for the slide distance, and
     * mMenuView is the layer that is shown or hidden.
     */
    protected ViewGroup mMenuTopView;
    protected ViewGroup mMenuButtonLayer;
    protected ViewGroup mMainMenu;
    protected ViewGroup mMenuView;

    /**
     * mBrushColor and mBrushRes are sample images paired with button 0 and its long variant;
     * setFuncEvent shows or hides them along with their buttons.
     */
    protected Button mFuncBtn_0;
    protected Button mFuncBtnLong_0;
    protected ImageView mBrushColor;
    protected ImageView mBrushRes;
    protected Button mFuncBtn_1;
    protected Button mToggleBtn;
    protected TextView mCloseBtn;

    /**
     * Menu type, compared with inherited TYPE_* constants such as TYPE_COLLAGE; it also supplies
     * the menu name in content descriptions.
     */
    int mType = 0;
    TranslateAnimation mToggleAni = null;
    protected Context mContext;
    View mView;

    /**
     * Tags for mFuncBtn_0 and mFuncBtn_1, in that order; both default to TYPE_FUNC_DEFAULT, so the
     * buttons stay hidden unless setFuncBtnTag sets them.
     */
    protected int[] mFuncTags = {TYPE_FUNC_DEFAULT, TYPE_FUNC_DEFAULT};

    /**
     * Receives button functions and, in HListBehavior, list selections; while it is null, events
     * are dropped.
     */
    protected MenuBottomSheetBehavior.onDialogEventListener mDialogEventListener;

    public interface onDialogEventListener {
        void onFunctionCall(int function);
        void onSelectItem(int idx);
    }

    public void setDialogEventListener(onDialogEventListener listener) {
        mDialogEventListener = listener;
    }

    /**
     * This constructor leaves mContext null.
     */
    public MenuBottomSheetBehavior(View view) {
        super(view);
    }

    public MenuBottomSheetBehavior(Context context, View view) {
        super(context, view);
        mContext = context;
    }

    /**
     * The toggle starts as the down arrow with a "close" description, and setFuncEvent later picks
     * its description from the menu layer's current visibility.
     */
    public void setupView(View view) {
        mView = view;
        mMenuTopView = (ViewGroup) view.findViewById(R.id.id_menu_top_view);
        mMenuTopView.clearAnimation();

        mMenuButtonLayer = (ViewGroup) view.findViewById(R.id.id_menu_button_layer);
        mMainMenu = (ViewGroup) view.findViewById(R.id.id_menu);
        mMenuView = (ViewGroup) view.findViewById(R.id.id_menu_layer);

        mBrushColor = (ImageView) view.findViewById(R.id.id_func_0_sample);
        mBrushRes = (ImageView) view.findViewById(R.id.id_func_0_long_sample);

        mFuncBtn_0 = (Button) view.findViewById(R.id.id_func_0);
        mFuncBtnLong_0 = (Button) view.findViewById(R.id.id_func_long_0);
        mFuncBtn_1 = (Button) view.findViewById(R.id.id_func_1);
        mToggleBtn = (Button) view.findViewById(R.id.id_toggle);
        mToggleBtn.setBackgroundResource(R.drawable.btn_arrow_down_02);
        mToggleBtn.setContentDescription(Utils.getStringFormat(R.string.desc_edit_menu_close, getMenuTypeName(mType)));
        mCloseBtn = (TextView) view.findViewById(R.id.id_menu_close);


        mFuncBtn_0.setTag(mFuncTags[0]);
        // The long variant of button 0 gets a real function only for the brush toggle; otherwise
        // its DEFAULT tag keeps it hidden and inert.
        if(mFuncTags[0] == TYPE_FUNC_BRUSH_TOGGLE) {
            mFuncBtnLong_0.setTag(TYPE_FUNC_BRUSH_TOGGLE);
        } else {
            mFuncBtnLong_0.setTag(TYPE_FUNC_DEFAULT);
        }
        mFuncBtn_1.setTag(mFuncTags[1]);
        mToggleBtn.setTag(TYPE_FUNC_TOGGLE);
        // Collage menus turn the close button into an apply button (TYPE_FUNC_SET).
        if(getType() == TYPE_COLLAGE) {
            mCloseBtn.setTag(TYPE_FUNC_SET);
        } else {
            mCloseBtn.setTag(TYPE_FUNC_CLOSE);
        }

        setFuncEvent(mFuncBtn_0);
        setFuncEvent(mFuncBtnLong_0);
        setFuncEvent(mFuncBtn_1);
        setFuncEvent(mToggleBtn);
        setFuncEvent(mCloseBtn);

        // Heights are read once, on the first pre-draw after setup, when layout has given the
        // views real sizes, and the listener then removes itself. Returning false cancels that one
        // drawing pass.
        mView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mView.getViewTreeObserver().removeOnPreDrawListener(this);
                mTopLayerHeight = mMenuTopView.getHeight();
                mMenuLayerHeight = mMainMenu.getHeight();
                Log.d(LOG_TAG, "mTopLayerHeight: " + mTopLayerHeight + ", mMenuLayerHeight: " + mMenuLayerHeight);
                return false;
            }
        });
    }

    /**
     * Slides the top view vertically by a fraction of its own height equal to the menu layer's
     * height. With a top view of 400 px and a menu of 300 px the fraction is 0.75: hiding moves it
     * from 0 down by 300 px, and showing moves it from 300 px back to 0, over 200 ms.
     */
    TranslateAnimation getTranslateAnimation(boolean visible) {
        float percent = ((float)mMenuLayerHeight/(float)mTopLayerHeight);
        TranslateAnimation translateAnimation;

        if(visible) {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, percent,
                    Animation.RELATIVE_TO_SELF, 0
            );
        } else {
            translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, percent
            );
        }
        translateAnimation.setDuration(200);

        return translateAnimation;
    }



    @Override
    public void onClick(View v) {
        // The tag is set as an Integer by setupView; a tag of 0 is never reported.
        int type = (int)v.getTag();
        if (mDialogEventListener != null && type > 0) {
            mDialogEventListener.onFunctionCall(type);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only TYPE_FUNC_QUICK_ORG buttons get this listener. Pressing sends TYPE_FUNC_QUICK_ORG,
        // and releasing, cancelling or leaving sends TYPE_FUNC_QUICK_ORG_CLEAR, so the listener
        // receives a press and release pair. Returning true consumes every event, so the button
        // never produces a click.
        int type = (int)v.getTag();
        Log.d("BaseBottomSheetDialog", "onTouch action: " + event.getAction());
        if(type == MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    if(mDialogEventListener != null) {
                        mDialogEventListener.onFunctionCall(type);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    v.setPressed(false);
                    if(mDialogEventListener != null) {
                        mDialogEventListener.onFunctionCall(TYPE_FUNC_QUICK_ORG_CLEAR);
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Both versions of button 0 and their sample images are hidden first, so only the case for the
     * tag can show them again. A tag without a case, such as TYPE_FUNC_COLLAGE_ENABLED, leaves
     * button 0 hidden and leaves any other button unchanged, listeners included.
     */
    protected void setFuncEvent(View button) {
        if(button.getId() == R.id.id_func_0) {
            button.setVisibility(View.GONE);
            mBrushColor.setVisibility(View.GONE);
        } else if(button.getId() == R.id.id_func_long_0) {
            button.setVisibility(View.GONE);
            mBrushRes.setVisibility(View.GONE);
        }

        int type = (int)button.getTag();
        switch (type) {
            case TYPE_FUNC_DEFAULT:
                // Clearing both listeners keeps a hidden button from firing events.
                button.setOnClickListener(null);
                button.setOnTouchListener(null);
                button.setVisibility(View.GONE);
                break;
            case TYPE_FUNC_CLOSE:
                ((TextView)button).setText(R.string.close);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getStringFormat(R.string.desc_edit_menu_end, getMenuTypeName(mType)));
                break;
            case TYPE_FUNC_SET:
                ((TextView)button).setText(R.string.apply);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getStringFormat(R.string.desc_edit_collage_apply, getMenuTypeName(mType)));
                break;
            case TYPE_FUNC_TOGGLE:
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                // The description names the action a tap will take: close while the menu layer is
                // showing, open while it is hidden.
                if(mMenuView.getVisibility() == View.VISIBLE) {
                    button.setContentDescription(Utils.getStringFormat(R.string.desc_edit_menu_close, getMenuTypeName(mType)));
                } else {
                    button.setContentDescription(Utils.getStringFormat(R.string.desc_edit_menu_open, getMenuTypeName(mType)));
                }
                break;
            case TYPE_FUNC_QUICK_ORG:
                // Uses a touch listener instead of a click listener so press and release can be
                // reported separately.
                button.setBackgroundResource(R.drawable.btn_basic);
                button.setOnClickListener(null);
                button.setOnTouchListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getString(R.string.desc_edit_h_list_ab));
                break;
            case TYPE_FUNC_BACK:
                ((Button)button).setText("");
                button.setBackgroundResource(R.drawable.btn_back);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getStringFormat(R.string.desc_com_back, getMenuTypeName(mType)));
                break;
            case TYPE_FUNC_LEVEL_RESET:
                ((Button)button).setText("");
                button.setBackgroundResource(R.drawable.btn_default);
                button.setBackgroundResource(R.drawable.btn_original);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getString(R.string.desc_edit_level_reset));
                break;
            case TYPE_FUNC_BRUSH_TOGGLE:
                Log.d(LOG_TAG, "TYPE_FUNC_BRUSH_TOGGLE setFuncEvent");
                // The brush sample shown comes from the saved preference index into the document's
                // brush list.
                int idx = PocketPhotoDoc.getInstance().getPreferencesBrushSample();
                BrushItem select = PocketPhotoDoc.getInstance().getBrushItems().get(idx);
                ((Button) button).setText("");
                // Button 0 stays hidden for the brush toggle; the long button shows instead, with
                // the selected brush drawn in mBrushRes.
                if(button.getId() == R.id.id_func_0) {
                    button.setBackgroundResource(R.drawable.btn_brush_select);
                    button.setVisibility(View.GONE);
                    mBrushColor.setVisibility(View.GONE);
                } else if(button.getId() == R.id.id_func_long_0) {
                    button.setBackgroundResource(R.drawable.btn_brush_long_select);
                    button.setVisibility(View.VISIBLE);
                    button.setContentDescription(getMenuTypeName(TYPE_BRUSH_KINDS));
                    // For RESOURCE brushes getSelect() is a drawable id; for any other type it is
                    // used as a color value.
                    if(select.getType().equals(BrushItem.TYPE.RESOURCE)) {
                        mBrushRes.setBackgroundResource(select.getSelect());
                    } else {
                        mBrushRes.setBackgroundColor(select.getSelect());
                    }
                    mBrushRes.setVisibility(View.VISIBLE);
                }
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                break;
            case TYPE_FUNC_BRUSH_ERASER:
                ((Button)button).setText("");
                button.setBackgroundResource(R.drawable.btn_default);
                button.setBackgroundResource(R.drawable.btn_brush_eraser);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getString(R.string.desc_edit_brush_eraser));
                break;
            case TYPE_FUNC_TEXT_STYLE:
                ((Button)button).setText("");
                button.setBackgroundResource(R.drawable.btn_text_style);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getString(R.string.desc_edit_text_style));
                break;
            case TYPE_FUNC_TEXT_COLOR:
                ((Button)button).setText("");
                button.setBackgroundResource(R.drawable.btn_default);
                button.setBackgroundResource(R.drawable.btn_text_color);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getString(R.string.desc_edit_text_color));
                break;
            case TYPE_FUNC_COLLAGE_EDGE:
                ((Button)button).setText("");
                button.setBackgroundResource(R.drawable.btn_default);
                button.setBackgroundResource(R.drawable.btn_outline);
                button.setOnTouchListener(null);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(Utils.getString(R.string.desc_edit_collage_edge));
                break;
        }
    }

    /**
     * Accepts at most two tags: missing entries stay TYPE_FUNC_DEFAULT, and a longer array throws
     * ArrayIndexOutOfBoundsException. The tags take effect at the next setupView.
     */
    public void setFuncBtnTag(int[] tag) {
        mFuncTags = new int[] {TYPE_FUNC_DEFAULT, TYPE_FUNC_DEFAULT};
        for(int i = 0; i < tag.length; i++) {
            mFuncTags[i] = tag[i];
        }
    }

    /**
     * Button 0 and its long variant are not touched here; subclasses override this to enable or
     * disable their own controls as well.
     */
    public void setEnabled(boolean enabled) {
        mFuncBtn_1.setEnabled(enabled);
        mToggleBtn.setEnabled(enabled);
        mCloseBtn.setEnabled(enabled);
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /**
     * Re-applies setFuncEvent to update the toggle and close buttons' text and content
     * descriptions, for example after setType or after the menu layer's visibility changed. Their
     * tags are not changed, so the close or apply choice made in setupView remains.
     */
    public void refreshToggleAndCloseBtn() {
        setFuncEvent(mToggleBtn);
        setFuncEvent(mCloseBtn);
    }

    /**
     * Returns true when it starts hiding the menu layer and false when it shows it. Hiding keeps
     * the layer visible until the slide-down ends and only then sets it GONE. Showing makes it
     * VISIBLE first so it is on screen while sliding up. The arrow and description switch at once
     * to describe the next tap.
     */
    public boolean toggleListViewVisible() {
        if (mMenuView.getVisibility() == View.VISIBLE) {
            mToggleBtn.setBackgroundResource(R.drawable.btn_arrow_up_02);
            mToggleBtn.setContentDescription(Utils.getStringFormat(R.string.desc_edit_menu_open, getMenuTypeName(mType)));
            mToggleAni = getTranslateAnimation(false);
            mMenuTopView.startAnimation(mToggleAni);
            mToggleAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMenuTopView.clearAnimation();
                    mMenuView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return true;
        } else {
            mToggleBtn.setBackgroundResource(R.drawable.btn_arrow_down_02);
            mToggleBtn.setContentDescription(Utils.getStringFormat(R.string.desc_edit_menu_close, getMenuTypeName(mType)));
            mMenuView.setVisibility(View.VISIBLE);
            mToggleAni = getTranslateAnimation(true);
            mMenuTopView.startAnimation(mToggleAni);
            mToggleAni.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMenuTopView.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return false;
        }
    }
}
