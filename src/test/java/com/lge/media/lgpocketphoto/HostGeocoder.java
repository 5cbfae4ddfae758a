package com.lge.media.lgpocketphoto;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The host's geocoding service for every Geocoder the app makes (Robolectric's answers per instance only):
 * places set here are found by name (part of their address line) and, nearest first, by position.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Static, so every Geocoder instance sees the same places; the resetter empties the list
     * between tests.
     */
    private static final List<Address> sPlaces = new ArrayList<>();

    public static void addPlace(Address place) {
        sPlaces.add(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>(sPlaces);
        // Flat distance in degrees: a place 0.3° north and 0.4° east of the point is 0.5 away.
        found.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address place : sPlaces) {
            // Case-insensitive match on the first address line; returns at most maxResults places,
            // in the order they were added.
            if (found.size() < maxResults && place.getAddressLine(0).toLowerCase().contains(name.toLowerCase())) {
                found.add(place);
            }
        }
        return found;
    }

    @Resetter
    public static void reset() {
        sPlaces.clear();
    }
}
