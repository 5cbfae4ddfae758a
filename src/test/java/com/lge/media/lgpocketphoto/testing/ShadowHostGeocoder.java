/*
 * Shadows Geocoder so that every instance reports itself present and answers both lookups from the
 * static sAddresses list, whatever the coordinates or name.
 */
package com.lge.media.lgpocketphoto.testing;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The device's geocoding service: every Geocoder the app makes answers with the addresses set here. */
@Implements(Geocoder.class)
public class ShadowHostGeocoder {
    /**
     * Tests fill this list; reset empties it between tests.
     */
    public static final List<Address> sAddresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Returns a copy of the first maxResults entries, or all of them when there are fewer; a
        // negative maxResults makes subList throw.
        return new ArrayList<>(sAddresses.subList(0, Math.min(maxResults, sAddresses.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return getFromLocation(0, 0, maxResults);
    }

    @Resetter
    public static void reset() {
        sAddresses.clear();
    }
}
