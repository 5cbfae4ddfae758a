package com.lge.media.lgpocketphoto.edit.PopView;

/**
 * The D-Day chooser of the template editor; its listener gets the D-Day picked in the D-Day list.
 */
public class DDayPop {
    private DDayPop() {
    }

    public interface OnDayPopupListener {
        /**
         * @param name the D-Day, null when the shown one was deleted
         * @param days days from the D-Day's start to the photo's day
         */
        void onDDayClick(String name, int backResId, float alpha, int textColor, long days);
    }
}
