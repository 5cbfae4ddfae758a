/*
 * Callback reporting the position of a selected item.
 */
package com.lge.media.lgpocketphoto.utill;

public interface IItemSelectListener
{
    public void onSelect(int position);
}
