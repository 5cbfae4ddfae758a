/*
 * Serializable callback that swaps in a fragment at a position, with any extra arguments.
 */
package com.lge.media.lgpocketphoto;

import java.io.Serializable;

public interface FragmentReplaceable extends Serializable {
    public void replaceFragment(int position, Object... args);
}
