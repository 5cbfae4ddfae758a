/*
 * Manages two bottom-sheet containers in the photo editor: a main sheet whose content is rebuilt
 * for each editing tool, and a sub sheet that holds the decoration or frame button row. initialize
 * must run first, because it creates both behaviors, looks up the main sheet's id_menu child and
 * hides everything. Each show method first calls hide(), then a private build method clears
 * id_menu and constructs a tool-specific MenuBottomSheetBehavior. The build method sets that
 * behavior's function-button tags, type and listeners, inflates the tool layout into id_menu and
 * calls setupView; the result replaces mMenuBottomSheetBehavior and is then shown. Later calls
 * such as reset, stickerCategorySelect or textMenuChange check the current behavior's class with
 * instanceof and forward only when it matches.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lge.media.lgpocketphoto.EditActivity;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.document.PocketPhotoDoc;
import com.lge.media.lgpocketphoto.model.EditItem;
import com.lge.media.lgpocketphoto.utill.Utils;

import java.util.List;

public class BehaviorManager {
    public static final String LOG_TAG = "BehaviorManager";

    /**
     * Results of hide(), telling the caller which sheet the call closed: none, the sub sheet or
     * the main sheet.
     */
    public static final int HIDE_TYPE_NULL = 0;
    public static final int HIDE_TYPE_SUB = 1;
    public static final int HIDE_TYPE_MAIN = 2;

    /**
     * Also cast to EditActivity in showSubMenuBehavior, so the context must be that activity
     * whenever a sub menu is shown.
     */
    Context mContext;
    ViewGroup mMainBehavior;
    ViewGroup mSubBehavior;
    /**
     * The id_menu child of the main container; every build method clears it and adds one inflated
     * tool layout, so it holds that single view after each show.
     */
    ViewGroup mMainMenu;
    /**
     * The behavior of the tool currently in the main sheet; each show method replaces it, and the
     * public helpers reach it through getMenuBottomSheetBehavior().
     */
    MenuBottomSheetBehavior mMenuBottomSheetBehavior;
    BaseBottomSheetBehavior mEditSubMenuBehavior;

    /**
     * Callback for the sub menu buttons; onSelect receives the BaseBottomSheetBehavior type
     * constant mapped from the tapped button in subMenuSetup.
     */
    public interface onSubMenuSelectListener {
        void onSelect(int type);
    }

    public BehaviorManager(Context context) {
        mContext = context;
    }

    /**
     * Every other method dereferences fields set here, so this call must come first. The initial
     * HListBehavior has no adapter and is shown by nothing; it gives hide() and isCheckMenu a
     * non-null main behavior until a show method replaces it.
     */
    public void initialize(ViewGroup main, ViewGroup sub) {
        mMainBehavior = main;
        mSubBehavior = sub;

        mMenuBottomSheetBehavior = new HListBehavior(mContext, mMainBehavior);
        mEditSubMenuBehavior = new BaseBottomSheetBehavior(mSubBehavior);

        // The main container's layout must contain a view with id_menu, because clearMenuAllView()
        // and every build method use this reference without a null check.
        mMainMenu = (ViewGroup) mMainBehavior.findViewById(R.id.id_menu);
        hide();
    }

    /**
     * Called by the garbage collector; it empties both the sub container and id_menu, which
     * assumes initialize has already set both.
     */
    @Override
    public void finalize() {
        clearMenuAllView(mSubBehavior);
        clearMenuAllView();
    }

    public MenuBottomSheetBehavior getMenuBottomSheetBehavior() {
        return mMenuBottomSheetBehavior;
    }

    public BaseBottomSheetBehavior getSubBehavior() {
        return mEditSubMenuBehavior;
    }

    /**
     * showSubMenuBehavior treats a true result as "handled" and returns at once, without inflating
     * or showing anything.
     */
    public boolean subMenuHide(int type) {
        return getSubBehavior().hide(type);
    }

    public void subMenuShow(int type) {
        getSubBehavior().show(type);
    }

    /**
     * The sub sheet is tried first. Because of the short-circuit, the main sheet's hide() is
     * called only when the sub sheet's hide() returned false, so a single call reports at most one
     * closed sheet. The null check covers the main behavior; the sub behavior is assumed to exist
     * after initialize.
     */
    public int hide() {
        if (getSubBehavior().hide()) {
            return HIDE_TYPE_SUB;
        } else if (getMenuBottomSheetBehavior() != null && getMenuBottomSheetBehavior().hide()) {
            return HIDE_TYPE_MAIN;
        } else {
            return HIDE_TYPE_NULL;
        }
    }

    /**
     * Compares the current main behavior's type with the argument; it has no null guard, so
     * initialize must have run.
     */
    public boolean isCheckMenu(int type) {
        return getMenuBottomSheetBehavior().getType() == type;
    }

    /**
     * Always removes index 0 because each removal shifts the remaining children down. For example,
     * with three children, index 0 is removed three times; removing at i would skip every second
     * child and leave one behind.
     */
    private void clearMenuAllView(ViewGroup mainMenu) {
        int childCount = mainMenu.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                mainMenu.removeViewAt(0);
            }
        }
    }

    /**
     * Same removal loop as above, applied to id_menu of the main sheet.
     */
    private void clearMenuAllView() {
        int childCount = mMainMenu.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                mMainMenu.removeViewAt(0);
            }
        }
    }

    /**
     * Returns true only when a deco or frame sub menu was built and shown. It returns false when
     * subMenuHide(type) already handled the request, or when the type has no layout.
     */
    public boolean showSubMenuBehavior(int type, onSubMenuSelectListener listener) {
        if (subMenuHide(type)) {
            return false;
        }

        // 101: decoration sub menu, 112: frame sub menu
        View view = null;
        switch (type) {
            case BaseBottomSheetBehavior.TYPE_DECO:
                // The layout is inflated with attachToRoot false so that it can be added below
                // with explicit RelativeLayout params: full width and content height.
                view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_deco, mSubBehavior, false);
                break;

            case BaseBottomSheetBehavior.TYPE_SUB_FRAME:
                view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_frame, mSubBehavior, false);
                break;
        }

        // A type other than TYPE_DECO or TYPE_SUB_FRAME leaves view null; returning here leaves
        // the existing sub container contents untouched.
        if (view == null) return false;

        // Clearing first keeps the sub container at exactly one child, the newly inflated row.
        clearMenuAllView(mSubBehavior);
        mSubBehavior.addView(view, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        );

        // Must follow addView, because subMenuSetup finds the button views by id inside the sub
        // container.
        subMenuSetup(type, mSubBehavior, listener);
        subMenuShow(type);

        // Announces the opened section for accessibility, for example the desc_edit_menu_selected
        // format filled with the edit_adorn text for the deco menu. The cast throws if the context
        // is not an EditActivity.
        switch (type) {
            case BaseBottomSheetBehavior.TYPE_DECO:
                ((EditActivity) mContext).announceForAccessibility(
                        Utils.getStringFormat(R.string.desc_edit_menu_selected,
                                Utils.getString(R.string.edit_adorn)));
                break;
            case BaseBottomSheetBehavior.TYPE_SUB_FRAME:
                ((EditActivity) mContext).announceForAccessibility(
                        Utils.getStringFormat(R.string.desc_edit_menu_selected,
                                Utils.getString(R.string.edit_frame)));
                break;
        }

        return true;
    }

    /**
     * A null tagList falls back to a single TYPE_FUNC_QUICK_ORG tag in buildHListBehavior. For
     * TYPE_COLLAGE the listener is told TYPE_FUNC_COLLAGE_ENABLED after the behavior is built but
     * before it is shown, so the listener must be non-null for that type.
     */
    public void showHListBehavior(int type, RecyclerView.Adapter adapter, int[] tagList, int select
            , MenuBottomSheetBehavior.onDialogEventListener listener) {
        // Closes whichever sheet is open before the main behavior is replaced; the same first step
        // opens every show method below.
        hide();
        mMenuBottomSheetBehavior = buildHListBehavior(type, adapter, tagList, select, listener);
        if (type == BaseBottomSheetBehavior.TYPE_COLLAGE) {
            listener.onFunctionCall(MenuBottomSheetBehavior.TYPE_FUNC_COLLAGE_ENABLED);
        }
        if (mMenuBottomSheetBehavior == null) return;
        mMenuBottomSheetBehavior.show(type);
    }

    /**
     * Builds a CorrectBehavior, starting at level within minLevel to maxLevel, and shows it as
     * TYPE_LEVEL; level changes go to levelListener.
     */
    public void showLevelBehavior(int level, int minLevel, int maxLevel,
                                  MenuBottomSheetBehavior.onDialogEventListener dialogListener,
                                  CorrectBehavior.onLevelChangeListener levelListener) {
        hide();
        mMenuBottomSheetBehavior = buildLevelBehavior(level, minLevel, maxLevel, dialogListener, levelListener);
        if (mMenuBottomSheetBehavior == null) return;
        mMenuBottomSheetBehavior.show(BaseBottomSheetBehavior.TYPE_LEVEL);
    }

    /**
     * Here type is passed to the sticker behavior's setSelect as its selection, while the sheet is
     * always shown as TYPE_STICKER.
     */
    public void showStickerBehavior(int type, List<EditItem> list
            , MenuBottomSheetBehavior.onDialogEventListener dialogListener
            , StickerBehavior.onSelectStickerListener selectListener) {
        hide();
        mMenuBottomSheetBehavior = buildStickerBehavior(type, list, dialogListener, selectListener);
        if (mMenuBottomSheetBehavior == null) return;
        mMenuBottomSheetBehavior.show(BaseBottomSheetBehavior.TYPE_STICKER);
    }

    /**
     * Acts only while the sticker behavior is current. It reloads the favorites set from
     * preferences into the KEY_DATA of the sticker list's first item and then reselects the
     * category arrowId so that the sheet picks up the new data. An empty sticker list would make
     * get(0) throw.
     */
    public void updateFavoritesStickerBehavior(int arrowId){
        if (mMenuBottomSheetBehavior == null) return;
        if (mMenuBottomSheetBehavior instanceof StickerBehavior){
            EditItem item = (EditItem) ((StickerBehavior)mMenuBottomSheetBehavior)
                    .getList().get(0);
            String[] favorites = Utils.getSetStringToArray(PocketPhotoDoc.getInstance()
                    .getPreferencesFavoritesStickerList());
            item.setValue(EditItem.KEY_DATA, favorites);
            stickerCategorySelect(arrowId);
        }
    }

    /**
     * Shows a RotateBehavior, whose two function buttons are both tagged TYPE_FUNC_DEFAULT.
     */
    public void showRotateBehavior(MenuBottomSheetBehavior.onDialogEventListener listener) {
        hide();
        mMenuBottomSheetBehavior = buildRotateBehavior(listener);
        if (mMenuBottomSheetBehavior == null) return;
        mMenuBottomSheetBehavior.show(BaseBottomSheetBehavior.TYPE_ROTATE);
    }

    /**
     * value becomes the AlphaControlBehavior's starting value through setValue.
     */
    public void showAlphaControlBehavior(int value,
                                         MenuBottomSheetBehavior.onDialogEventListener listener) {
        hide();
        mMenuBottomSheetBehavior = buildAlphaControlBehavior(value, listener);
        if (mMenuBottomSheetBehavior == null) return;
        mMenuBottomSheetBehavior.show(BaseBottomSheetBehavior.TYPE_ALPHA);
    }

    /**
     * The font, size, style and alignment are passed to the TextStickerBehavior constructor rather
     * than set afterwards.
     */
    public void showTextStyleBehavior(int font, int size, int style, Layout.Alignment align,
                                         MenuBottomSheetBehavior.onDialogEventListener listener) {
        hide();
        mMenuBottomSheetBehavior = buildTextStickerBehavior(font, size, style, align, listener);
        if (mMenuBottomSheetBehavior == null) return;
        mMenuBottomSheetBehavior.show(BaseBottomSheetBehavior.TYPE_TEXT_EDIT);
    }

    public void showBrushBehavior(MenuBottomSheetBehavior.onDialogEventListener listener) {
        hide();
        mMenuBottomSheetBehavior = buildBrushBehavior(listener);
        if (mMenuBottomSheetBehavior == null) return;
        mMenuBottomSheetBehavior.show(BaseBottomSheetBehavior.TYPE_BRUSH);
    }

    /**
     * One shared click listener maps every deco and frame button id to a behavior type. Only the
     * buttons of the given sub menu type are wired, so the ids of the other menu are never seen.
     * Each button's content description is desc_menu_focus filled with "section, item", for
     * example the edit_frame and frame_rotate texts joined by a comma. The casts require these
     * buttons to be RelativeLayouts in both layouts.
     */
    private void subMenuSetup(int type, ViewGroup subMenu, onSubMenuSelectListener listener) {
        View.OnClickListener itemSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.id_deco_btn_0:
                        listener.onSelect(BaseBottomSheetBehavior.TYPE_STICKER);
                        break;
                    case R.id.id_deco_btn_1:
                        listener.onSelect(BaseBottomSheetBehavior.TYPE_TEXT);
                        break;
                    case R.id.id_deco_btn_2:
                        listener.onSelect(BaseBottomSheetBehavior.TYPE_BRUSH);
                        break;
                    case R.id.id_deco_btn_3:
                        listener.onSelect(BaseBottomSheetBehavior.TYPE_LETTER);
                        break;
                    case R.id.id_frame_btn_0:
                        listener.onSelect(BaseBottomSheetBehavior.TYPE_FRAME);
                        break;
                    case R.id.id_frame_btn_1:
                        listener.onSelect(BaseBottomSheetBehavior.TYPE_COLLAGE);
                        break;
                    case R.id.id_frame_btn_2:
                        listener.onSelect(BaseBottomSheetBehavior.TYPE_ROTATE);
                        break;
                }
            }
        };
        switch (type) {
            case BaseBottomSheetBehavior.TYPE_DECO:
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_0)).setOnClickListener(itemSelectListener);
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_0))
                        .setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                                Utils.getString(R.string.edit_adorn) + ", " + Utils.getString(R.string.deco_sticker)));
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_1)).setOnClickListener(itemSelectListener);
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_1))
                        .setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                                Utils.getString(R.string.edit_adorn) + ", " + Utils.getString(R.string.deco_text)));
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_2)).setOnClickListener(itemSelectListener);
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_2))
                        .setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                                Utils.getString(R.string.edit_adorn) + ", " + Utils.getString(R.string.deco_brush)));
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_3)).setOnClickListener(itemSelectListener);
                ((RelativeLayout) subMenu.findViewById(R.id.id_deco_btn_3))
                        .setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                                Utils.getString(R.string.edit_adorn) + ", " + Utils.getString(R.string.deco_letter)));
                break;
            case BaseBottomSheetBehavior.TYPE_SUB_FRAME:
                ((RelativeLayout) subMenu.findViewById(R.id.id_frame_btn_0)).setOnClickListener(itemSelectListener);
                ((RelativeLayout) subMenu.findViewById(R.id.id_frame_btn_0))
                        .setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                                Utils.getString(R.string.edit_frame) + ", " + Utils.getString(R.string.frame_frame)));
                ((RelativeLayout) subMenu.findViewById(R.id.id_frame_btn_1)).setOnClickListener(itemSelectListener);
                ((RelativeLayout) subMenu.findViewById(R.id.id_frame_btn_1))
                        .setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                                Utils.getString(R.string.edit_frame) + ", " + Utils.getString(R.string.frame_collage)));
                ((RelativeLayout) subMenu.findViewById(R.id.id_frame_btn_2)).setOnClickListener(itemSelectListener);
                ((RelativeLayout) subMenu.findViewById(R.id.id_frame_btn_2))
                        .setContentDescription(Utils.getStringFormat(R.string.desc_menu_focus,
                                Utils.getString(R.string.edit_frame) + ", " + Utils.getString(R.string.frame_rotate)));
                break;
        }
    }

    /**
     * The steps run in a fixed order: clear id_menu, configure the behavior, inflate, add to
     * id_menu, then setupView. setupView comes last because it receives the main container, which
     * only then holds the inflated views. select becomes the HListBehavior's initial selection.
     */
    private MenuBottomSheetBehavior buildHListBehavior(int type, RecyclerView.Adapter adapter, int[] tagList, int select
            , MenuBottomSheetBehavior.onDialogEventListener listener) {
        clearMenuAllView();
        HListBehavior behavior = new HListBehavior(mContext, mMainBehavior);
        behavior.setAdapter(adapter);
        behavior.setType(type);
        behavior.setSelect(select);
        if (tagList == null) {
            int[] NO_TAG = {MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG};
            behavior.setFuncBtnTag(NO_TAG);
        } else {
            behavior.setFuncBtnTag(tagList);
        }
        behavior.setDialogEventListener(listener);

        View view;
        // TYPE_FILTER uses its own list layout; every other type shares func_menu_hlist.
        switch (type) {
            case BaseBottomSheetBehavior.TYPE_FILTER:
                view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_image_filter_hlist, mMainBehavior, false);
                break;
            default:
                view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_hlist, mMainBehavior, false);
                break;
        }
        mMainMenu.addView(view);
        behavior.setupView(mMainBehavior);
        return behavior;
    }

    /**
     * The two function buttons are tagged quick-original and level-reset. setLevelInit receives
     * the starting level together with its minimum and maximum.
     */
    private MenuBottomSheetBehavior buildLevelBehavior(int level, int minLevel, int maxLevel,
                                                       MenuBottomSheetBehavior.onDialogEventListener dialogListener,
                                                       CorrectBehavior.onLevelChangeListener levelListener) {
        clearMenuAllView();
        CorrectBehavior behavior = new CorrectBehavior(mContext, mMainBehavior);

        int[] REMAKE_WITH_BACK_TAG = {
                MenuBottomSheetBehavior.TYPE_FUNC_QUICK_ORG,
                MenuBottomSheetBehavior.TYPE_FUNC_LEVEL_RESET,
        };
        behavior.setFuncBtnTag(REMAKE_WITH_BACK_TAG);
        behavior.setLevelInit(level, minLevel, maxLevel);
        behavior.setType(BaseBottomSheetBehavior.TYPE_LEVEL);
        behavior.setDialogEventListener(dialogListener);
        behavior.setOnLevelChangeListener(levelListener);

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_correct, mMainBehavior, false);
        mMainMenu.addView(view);
        behavior.setupView(mMainBehavior);
        return behavior;
    }

    /**
     * Both function buttons get TYPE_FUNC_DEFAULT tags. The caller's list is handed to the
     * behavior, and updateFavoritesStickerBehavior later edits its first item.
     */
    private MenuBottomSheetBehavior buildStickerBehavior(int type, List<EditItem> list
            , MenuBottomSheetBehavior.onDialogEventListener dialogListener
            , StickerBehavior.onSelectStickerListener selectListener) {
        clearMenuAllView();
        StickerBehavior behavior = new StickerBehavior(mContext, mMainBehavior, selectListener);

        int[] REMAKE_WITH_BACK_TAG = {
                MenuBottomSheetBehavior.TYPE_FUNC_DEFAULT,
                MenuBottomSheetBehavior.TYPE_FUNC_DEFAULT,
        };

        behavior.setFuncBtnTag(REMAKE_WITH_BACK_TAG);
        behavior.setList(list);
        behavior.setSelect(type);
        behavior.setType(BaseBottomSheetBehavior.TYPE_STICKER);
        behavior.setDialogEventListener(dialogListener);

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_sticker, mMainBehavior, false);
        mMainMenu.addView(view);
        behavior.setupView(mMainBehavior);
        return behavior;
    }

    /**
     * Takes no state beyond the listener; the type is fixed to TYPE_ROTATE and the layout to
     * func_menu_rotate.
     */
    private MenuBottomSheetBehavior buildRotateBehavior
            (MenuBottomSheetBehavior.onDialogEventListener listener) {
        clearMenuAllView();
        RotateBehavior behavior = new RotateBehavior(mContext, mMainBehavior);

        int[] REMAKE_WITH_BACK_TAG = {
                MenuBottomSheetBehavior.TYPE_FUNC_DEFAULT,
                MenuBottomSheetBehavior.TYPE_FUNC_DEFAULT,
        };

        behavior.setFuncBtnTag(REMAKE_WITH_BACK_TAG);
        behavior.setType(BaseBottomSheetBehavior.TYPE_ROTATE);
        behavior.setDialogEventListener(listener);

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_rotate, mMainBehavior, false);
        mMainMenu.addView(view);
        behavior.setupView(mMainBehavior);
        return behavior;
    }

    /**
     * The incoming value is applied with setValue before setupView runs.
     */
    private MenuBottomSheetBehavior buildAlphaControlBehavior(int value,
                                                       MenuBottomSheetBehavior.onDialogEventListener listener) {
        clearMenuAllView();
        AlphaControlBehavior behavior = new AlphaControlBehavior(mContext, mMainBehavior);

        int[] REMAKE_WITH_BACK_TAG = {
                MenuBottomSheetBehavior.TYPE_FUNC_DEFAULT,
                MenuBottomSheetBehavior.TYPE_FUNC_DEFAULT,
        };

        behavior.setFuncBtnTag(REMAKE_WITH_BACK_TAG);
        behavior.setType(BaseBottomSheetBehavior.TYPE_ALPHA);
        behavior.setValue(value);
        behavior.setDialogEventListener(listener);

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_alpha, mMainBehavior, false);
        mMainMenu.addView(view);
        behavior.setupView(mMainBehavior);
        return behavior;
    }

    /**
     * The function buttons are tagged text-style and text-color; textMenuChange later switches
     * between this behavior's menus.
     */
    private MenuBottomSheetBehavior buildTextStickerBehavior(int font, int size, int style, Layout.Alignment align,
                                                             MenuBottomSheetBehavior.onDialogEventListener listener) {
        clearMenuAllView();
        TextStickerBehavior behavior = new TextStickerBehavior(mContext, mMainBehavior, font, size, style, align);

        int[] REMAKE_WITH_BACK_TAG = {
                MenuBottomSheetBehavior.TYPE_FUNC_TEXT_STYLE,
                MenuBottomSheetBehavior.TYPE_FUNC_TEXT_COLOR,
        };

        behavior.setFuncBtnTag(REMAKE_WITH_BACK_TAG);
        behavior.setType(BaseBottomSheetBehavior.TYPE_TEXT_EDIT);
        behavior.setDialogEventListener(listener);

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_text, mMainBehavior, false);
        mMainMenu.addView(view);
        behavior.setupView(mMainBehavior);
        return behavior;
    }

    /**
     * The function buttons are tagged brush-toggle and eraser; brushMenuToggle later forwards to
     * this behavior's menuToggle.
     */
    private MenuBottomSheetBehavior buildBrushBehavior(MenuBottomSheetBehavior.onDialogEventListener listener) {
        clearMenuAllView();
        BrushBehavior behavior = new BrushBehavior(mContext, mMainBehavior);

        int[] REMAKE_WITH_BACK_TAG = {
                MenuBottomSheetBehavior.TYPE_FUNC_BRUSH_TOGGLE,
                MenuBottomSheetBehavior.TYPE_FUNC_BRUSH_ERASER,
        };

        behavior.setFuncBtnTag(REMAKE_WITH_BACK_TAG);
        behavior.setType(BaseBottomSheetBehavior.TYPE_BRUSH);
        behavior.setDialogEventListener(listener);

        View view;
        view = LayoutInflater.from(mContext).inflate(R.layout.func_menu_brush, mMainBehavior, false);
        mMainMenu.addView(view);
        behavior.setupView(mMainBehavior);
        return behavior;
    }

    /**
     * Returns true when there is no main behavior; otherwise it returns whatever the current
     * behavior's own toggle reports.
     */
    public boolean toggleListViewVisible() {
        MenuBottomSheetBehavior behavior = getMenuBottomSheetBehavior();
        if (behavior == null) return true;
        return behavior.toggleListViewVisible();
    }

    /**
     * Only a CorrectBehavior has a level to reset; for any other current behavior this does
     * nothing.
     */
    public void resetLevel() {
        MenuBottomSheetBehavior behavior = getMenuBottomSheetBehavior();
        if (behavior == null) return;
        if(behavior instanceof CorrectBehavior){
            ((CorrectBehavior) behavior).resetLevel();
        }
    }

    /**
     * Restores the current tool's defaults and then closes a sheet. A list goes back to position
     * 0; level, brush, alpha and text behaviors run their own reset. A sticker or rotate behavior
     * is not reset at all and is only hidden.
     */
    public void reset() {
        MenuBottomSheetBehavior behavior = getMenuBottomSheetBehavior();
        if (behavior == null) return;
        if (behavior instanceof HListBehavior) {
            ((HListBehavior) behavior).moveSelectPosition(0);
        } else if(behavior instanceof CorrectBehavior){
            ((CorrectBehavior) behavior).resetLevel();
        } else if(behavior instanceof BrushBehavior){
            ((BrushBehavior) behavior).reset();
        } else if(behavior instanceof AlphaControlBehavior){
            ((AlphaControlBehavior) behavior).reset();
        } else if(behavior instanceof TextStickerBehavior){
            ((TextStickerBehavior) behavior).reset();
        }
        hide();
    }

    /**
     * Forwards the category id only while the sticker behavior is current; otherwise the call is
     * silently ignored.
     */
    public void stickerCategorySelect(int id) {
        MenuBottomSheetBehavior behavior = getMenuBottomSheetBehavior();
        if (behavior == null) return;
        if (behavior instanceof StickerBehavior) {
            ((StickerBehavior) behavior).categorySelect(id);
        }
    }

    /**
     * No-op unless the brush behavior is the one in the main sheet.
     */
    public void brushMenuToggle() {
        MenuBottomSheetBehavior behavior = getMenuBottomSheetBehavior();
        if (behavior == null) return;
        if (behavior instanceof BrushBehavior) {
            ((BrushBehavior) behavior).menuToggle();
        }
    }

    /**
     * No-op unless the text-style behavior is current; menu is passed through unchanged to its
     * menuChange.
     */
    public void textMenuChange(int menu) {
        MenuBottomSheetBehavior behavior = getMenuBottomSheetBehavior();
        if (behavior == null) return;
        if (behavior instanceof TextStickerBehavior) {
            ((TextStickerBehavior) behavior).menuChange(menu);
        }
    }
}
