/*
 * Opens the two QR input pickers and checks the result each returns. The map picker is given a
 * last-known GPS fix and one geocoder address, and the text input is given a maximum length.
 */
package com.lge.media.lgpocketphoto.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.testing.ShadowHostGeocoder;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class QRPickersTest {
    @Rule
    public final Host host = new Host();

    @Test
    @Config(shadows = ShadowHostGeocoder.class)
    public void theMapPickerReturnsTheLocationOfTheDevice() {
        // Both location permissions are granted so the picker can read the device location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is at 37.5665 but the address at 37.5663; the returned coordinates match the
        // address, so the picker reports the geocoded place.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.KOREA);
        address.setAddressLine(0, "Sejong-daero 110, Seoul");
        address.setLatitude(37.5663);
        address.setLongitude(126.9779);
        ShadowHostGeocoder.sAddresses.add(address);

        // as the QR settings open it for a new place
        Activity map = host.start(new Intent(RuntimeEnvironment.getApplication(), QRsettingMapview.class)
                .putExtra("latitude", 0.0).putExtra("longitude", 0.0).putExtra("img_id", "7"));
        // The intent's coordinates are 0.0, yet the search field shows the geocoded address line
        // from the device location.
        assertEquals("Sejong-daero 110, Seoul", ((EditText) map.findViewById(R.id.search)).getText().toString());
        map.findViewById(R.id.idComplete).performClick();
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals("Sejong-daero 110, Seoul", result.getStringExtra("address"));
        assertEquals(37.5663, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(126.9779, result.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void theTextInputReturnsTheTextCutToItsMaximumLength() {
        Activity input = host.start(new Intent(RuntimeEnvironment.getApplication(), QRInputTextActivity.class)
                .putExtra("edit_text", "http://").putExtra("caption", "URL").putExtra("maxlength", 12));
        EditText edit = (EditText) input.findViewById(R.id.descript_edit);
        assertEquals("http://", edit.getText().toString());
        edit.setText("http://example.com");
        input.findViewById(R.id.idOK).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("http://examp", shadowOf(input).getResultIntent().getStringExtra("text"));
    }
}
