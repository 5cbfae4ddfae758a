package com.lge.media.lgpocketphoto.utill;

/**
 * Called each time the soft keyboard is shown or hidden.
 */
public interface IKeyboardVisibilityListener
{
    /**
     * @param isOpen True if the keyboard is opened and false keyboard is hidden
     */
    public void onVisibilityChanged(boolean isOpen);
}
