/*
 * Defines the app-specific maps permission name as a constant string for code references.
 */
package com.lge.media.lgpocketphoto;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "com.lge.media.lgpocketphoto.locationapi.maps.permission.MAPS_RECEIVE";
    }

}
