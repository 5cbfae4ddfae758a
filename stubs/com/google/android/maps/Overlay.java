// Stand-in for the legacy Google Maps v1 add-on (com.google.android.maps, not served): something drawn over the map.
package com.google.android.maps;

public abstract class Overlay {
}
