/*
 * Shows a floating menu of three small buttons (add image, rotate and delete) fanned in a half
 * circle around a hidden anchor button, which is moved onto whichever view is chosen. build
 * creates the anchor and the menu and must run before any other method. show positions and opens
 * the menu and reports button taps to the caller along with the index it was given. hide,
 * outsideTouchCheck and destroy close or remove it. The context must be an Activity, since each
 * library builder is given it cast to one.
 */
package com.lge.media.lgpocketphoto.custom.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.utill.Utils;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.util.ArrayList;

public class CollageFloatingActionMenu {

    private static final String LOG_TAG = "CollageMenu";
    /**
     * Tags on the three sub buttons. A tap reports its button's tag as the button value.
     */
    public static final int TAG_TYPE_ADD_IMAGE = 0;
    public static final int TAG_TYPE_ROTATE = 1;
    public static final int TAG_TYPE_DELETE = 2;

    FloatingActionButton mCollageMenuCenter;
    SubActionButton mAddBtn, mRotateBtn, mDeleteBtn;
    FloatingActionMenu mCollageMenu;

    Context mContext;

    /**
     * Receives the index passed to show and the tapped button's tag.
     */
    public interface onSubMenuClickListener {
        public void onClick(int id, int button);
    }

    public CollageFloatingActionMenu(Context context) {
        mContext = context;
    }

    public void destroy() {
        mCollageMenuCenter.detach();
    }

    /**
     * The anchor is kept GONE so only the sub buttons are seen; they spread from -90 to 90 degrees
     * at the small radius, each 32 dp square. One builder is reused, with only its content view
     * changed per button.
     */
    public CollageFloatingActionMenu build() {
        ImageView icon = new ImageView(mContext);
        mCollageMenuCenter = new FloatingActionButton.Builder((Activity) mContext)
                .setTheme(0)
                .setContentView(icon)
                .build();
        mCollageMenuCenter.setVisibility(View.GONE);

        FloatingActionButton.LayoutParams itemParams = new FloatingActionButton.LayoutParams(Utils.dpToPx(32), Utils.dpToPx(32), Gravity.CENTER);
        SubActionButton.Builder subActionButtonBuilder = new SubActionButton.Builder((Activity) mContext);
        subActionButtonBuilder.setLayoutParams(itemParams);

        ImageView iconSubMenuAdd = new ImageView(mContext);
        ImageView iconSubMenuRotate = new ImageView(mContext);
        ImageView iconSubMenuDelete = new ImageView(mContext);
        iconSubMenuAdd.setImageResource(R.drawable.btn_action_gallery);
        iconSubMenuRotate.setImageResource(R.drawable.btn_action_rotate);
        iconSubMenuDelete.setImageResource(R.drawable.btn_action_close);

        mAddBtn = subActionButtonBuilder.setContentView(iconSubMenuAdd, itemParams).build();
        mAddBtn.setContentDescription(Utils.getString(R.string.desc_edit_collage_change));
        mRotateBtn = subActionButtonBuilder.setContentView(iconSubMenuRotate, itemParams).build();
        mRotateBtn.setContentDescription(Utils.getString(R.string.desc_edit_rotate));
        mDeleteBtn = subActionButtonBuilder.setContentView(iconSubMenuDelete, itemParams).build();
        mDeleteBtn.setContentDescription(Utils.getString(R.string.desc_edit_collage_delete));

        mAddBtn.setTag(TAG_TYPE_ADD_IMAGE);
        mRotateBtn.setTag(TAG_TYPE_ROTATE);
        mDeleteBtn.setTag(TAG_TYPE_DELETE);

        mCollageMenu = new FloatingActionMenu.Builder((Activity) mContext)
                .setStartAngle(-90).setEndAngle(90)
                .setRadius(Utils.getDimensPixelSize(R.dimen.radius_small))
                .addSubActionView(mAddBtn)
                .addSubActionView(mRotateBtn)
                .addSubActionView(mDeleteBtn)
                .attachTo(mCollageMenuCenter)
                .build();

        return this;
    }

    public boolean isShow() {
        return mCollageMenu.isOpen();
    }

    /**
     * Returns true only when the menu was open and is now closing.
     */
    public boolean hide(boolean withAnimation) {
        if (mCollageMenu.isOpen()) {
            mCollageMenu.close(withAnimation);
            return true;
        }

        return false;
    }

    /**
     * Centres the anchor on the target view by taking the view's window centre minus half the
     * anchor's size, with Y passed through Utils.getRealYPos. For example, a 100×60 view at (40,
     * 200) has its centre at (90, 230).
     */
    public void show(final int index, View view, boolean deleteEnable, boolean rotateVisible, final onSubMenuClickListener listener) {
        if (!mCollageMenu.isOpen()) {
            Log.d(LOG_TAG, "showFloatingActionMenu: " + index + ", view: " + view);
            final int[] location = new int[2];
            view.getLocationInWindow(location);
            int x = location[0] + (view.getWidth() / 2);
            int y = location[1] + (view.getHeight() / 2);

            int setX = x - (mCollageMenuCenter.getWidth() / 2);
            int setY = y - (mCollageMenuCenter.getHeight() / 2);
            setY = Utils.getRealYPos(setY);

            mCollageMenuCenter.setX(setX);
            mCollageMenuCenter.setY(setY);

            mCollageMenu.open(true);

            ArrayList<FloatingActionMenu.Item> list = mCollageMenu.getSubActionItems();
            for (int i = 0; i < list.size(); i++) {
                FloatingActionMenu.Item subItem = list.get(i);
                // The delete button is enabled only when deleteEnable is true, and it is shown as
                // selected when deleteEnable is false.
                if ((int) subItem.view.getTag() == TAG_TYPE_DELETE) {
                    subItem.view.setSelected(!deleteEnable);
                    subItem.view.setEnabled(deleteEnable);
                }
                subItem.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int button = (int) view.getTag();
                        // Rotate leaves the menu open so it can be tapped again. The other buttons
                        // close it without animation before the listener runs.
                        if (button != TAG_TYPE_ROTATE) {
                            hide(false);
                        }

                        if (listener != null) {
                            listener.onClick(index, button);
                        }
                    }
                });
            }
        } else {
            // If the menu is already open, it closes at once and show calls itself. The menu is
            // closed by then, so the recursion goes only one level and reopens at the new view.
            mCollageMenu.close(false);
            show(index, view, deleteEnable, rotateVisible, listener);
        }


    }

    /**
     * Returns true, closing with animation, when the menu is open and the touch falls outside all
     * three buttons' visible rectangles. A touch on a button, or a closed menu, returns false.
     */
    public boolean outsideTouchCheck(MotionEvent event) {
        if (isShow()) {
            Rect rect1 = new Rect();
            mAddBtn.getGlobalVisibleRect(rect1);
            Rect rect2 = new Rect();
            mRotateBtn.getGlobalVisibleRect(rect2);
            Rect rect3 = new Rect();
            mDeleteBtn.getGlobalVisibleRect(rect3);

            if (rect3.contains((int) event.getX(), (int) event.getY()) ||
                    rect2.contains((int) event.getX(), (int) event.getY()) ||
                    rect1.contains((int) event.getX(), (int) event.getY())) {

            } else {
                mCollageMenu.close(true);
                return true;
            }
        }

        return false;
    }
}
