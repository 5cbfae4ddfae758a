package com.lge.media.lgpocketphoto.custom.permission;

import java.util.ArrayList;

/**
 * Result of a {@link Permission} check.
 */
public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
