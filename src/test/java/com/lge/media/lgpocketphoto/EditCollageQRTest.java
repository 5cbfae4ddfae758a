/*
 * Exercises the editor's collage frames and QR codes on a uniform gray (180) photo. Collage tests
 * pick a layout from the frame strip, then act for the gallery by finishing it with a photo id and
 * cell index, and compare pixels in each cell's region. QR tests fill a field on QRCodeActivity
 * and make the code. They then save the photo and decode the code with ZXing. The location tests
 * first give the shadow LocationManager a GPS fix in Seoul and give HostGeocoder, installed as a
 * shadow by the class's Config, two known places.
 */
package com.lge.media.lgpocketphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The editor's collage and QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostGeocoder.class)
public class EditCollageQRTest {
    @Rule
    public final Host mHost = new Host();
    EditorFixture mPhone;
    static final long NOW = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        mPhone = new EditorFixture(mHost);
        mPhone.addPhoto("photo.jpg", Color.rgb(180, 180, 180), NOW);
    }

    /** Taps a collage cell; the gallery it opens returns the photo as it does for a picked one. */
    private void pickForCell(EditActivity edit, int cell, long photo) {
        // The cell's view id is looked up by name, so cell 1 gives id_division_1, and it is
        // searched only inside the collage layer.
        View division = ((ViewGroup) edit.findViewById(R.id.id_collage_layer)).findViewById(
                edit.getResources().getIdentifier("id_division_" + cell, "id", edit.getPackageName()));
        // Tapping the cell's image opens the gallery, whose intent must carry the same cell in
        // edit_collage_index.
        mPhone.tap(division.findViewById(R.id.id_image), 0.5f, 0.5f);
        Activity gallery = mHost.top(GalleryActivity.class);
        assertEquals(cell, gallery.getIntent().getIntExtra("edit_collage_index", -1));
        // The result holds what the gallery returns for a picked photo: its media store id and the
        // same cell index.
        Intent result = new Intent();
        result.putExtra("result_photoitem_id", photo);
        result.putExtra("result_collage_index", cell);
        gallery.setResult(Activity.RESULT_OK, result);
        gallery.finish();
        // The editor loads the picked photo after the gallery closes, so the looper runs before
        // the caller checks anything.
        mPhone.run(1500);
    }

    @Test
    public void twoPhotoCollageHoldsEachPhotoInItsCell() throws Exception {
        // Dated a minute before the gray photo, so the main screen still opens the gray one as
        // newest and the red one only reaches the collage through the pick.
        long red = mPhone.addPhoto("red.jpg", Color.RED, NOW - 60000);
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_frame);
        mPhone.click(edit, R.id.id_frame_btn_1);
        mPhone.clickItem(edit, 1); // two cells, one above the other
        pickForCell(edit, 1, red); // the first cell holds the edited photo
        mPhone.click(edit, R.id.id_menu_close); // apply

        Bitmap saved = mPhone.save(edit);
        int w = saved.getWidth();
        int h = saved.getHeight();
        // Rows at 1/8 and 3/8 of the height fall in the upper cell and rows at 5/8 and 7/8 in the
        // lower one; the red photo was picked for cell 1, the lower cell.
        for (int y : new int[] {h / 8, h * 3 / 8}) {
            assertEquals(180, Color.green(saved.getPixel(w / 2, y)), 12); // the edited gray photo above
        }
        for (int y : new int[] {h * 5 / 8, h * 7 / 8}) {
            assertTrue(Color.red(saved.getPixel(w / 2, y)) > 200 && Color.green(saved.getPixel(w / 2, y)) < 60); // the red one below
        }
    }

    @Test
    public void collageEdgeButtonOutlinesTheCellsInWhite() {
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_frame);
        mPhone.click(edit, R.id.id_frame_btn_1);
        mPhone.clickItem(edit, 2); // two cells side by side
        mPhone.click(edit, R.id.id_func_1); // edge
        mPhone.click(edit, R.id.id_menu_close);

        Bitmap saved = mPhone.save(edit);
        int w = saved.getWidth();
        int h = saved.getHeight();
        // The points probe the top and left outer edges, the seam at the centre, and the right and
        // bottom edges. OR-ing 0x030303 accepts any channel of 252 or more, so 0xFFFCFDFE |
        // 0x030303 is white.
        for (int[] p : new int[][] {{w / 4, 3}, {3, h / 2}, {w / 2, h / 2}, {w - 4, h / 2}, {w / 4, h - 4}}) {
            assertEquals(Color.WHITE, saved.getPixel(p[0], p[1]) | 0x030303); // 10dp outside, 5dp between the cells
        }
        // The middle of the left cell still holds the gray photo.
        assertEquals(180, Color.green(saved.getPixel(w / 4, h / 2)), 12);
    }

    /** Reads the QR code on a saved photo with ZXing. */
    private static String readQR(Bitmap photo) throws Exception {
        int[] pixels = new int[photo.getWidth() * photo.getHeight()];
        // Pixels are copied row by row, with the stride equal to the width.
        photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(photo.getWidth(), photo.getHeight(), pixels)));
        java.util.Map<com.google.zxing.DecodeHintType, Object> hints = new java.util.HashMap<>();
        // TRY_HARDER makes ZXing search longer. A code that cannot be found throws
        // NotFoundException and fails the test.
        hints.put(com.google.zxing.DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return new com.google.zxing.qrcode.QRCodeReader().decode(image, hints).getText();
    }

    /** The QR screen's input row for a field: 0 date, 1 location, 2 name, 3 phone, 4 e-mail, 5 URL, 6 memo. */
    private View row(Activity qr, int field) {
        // Depends on each field being a direct child of id_list, in the order listed above.
        return ((ViewGroup) qr.findViewById(R.id.id_list)).getChildAt(field);
    }

    @Test
    @Config(qualifiers = "xhdpi") // a QR code with modules of a few pixels
    public void urlQRCodeOnTheSavedPhotoReadsBackAsTheUrl() throws Exception {
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_qr_code);
        QRCodeActivity qr = mHost.top(QRCodeActivity.class);
        mPhone.tap(row(qr, 5), 0.5f, 0.5f); // the field opens with "http://"
        ((android.widget.EditText) row(qr, 5).findViewById(R.id.id_input)).append("example.com/pocket");
        // Make builds the code; the wait lets the editor place it before the photo is saved.
        mPhone.click(qr, R.id.id_menu_0);
        mPhone.run(2000);

        Bitmap saved = mPhone.save(edit);
        assertEquals("http://example.com/pocket", readQR(saved));
    }

    private static android.location.Address place(String name, double latitude, double longitude) {
        android.location.Address address = new android.location.Address(java.util.Locale.KOREA);
        address.setCountryCode("KR");
        address.setAddressLine(0, name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** The phone is in Seoul (GPS on, location allowed); the geocoder knows Seoul and Busan. */
    private void placePhone() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Grants fine location, enables GPS and gives it a fresh 5 m fix at exactly the Seoul
        // entry's coordinates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5665);
        here.setLongitude(126.978);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        HostGeocoder.addPlace(place("Seoul City Hall, Jung-gu", 37.5665, 126.978));
        // Busan is far from the fix, so only a search can reach it.
        HostGeocoder.addPlace(place("Busan Station", 35.1151, 129.0422));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void locationQRCodeCarriesWhereThePhoneIs() throws Exception {
        placePhone();
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_qr_code);
        QRCodeActivity qr = mHost.top(QRCodeActivity.class);
        mPhone.tap(row(qr, 1), 0.5f, 0.5f); // location: found, named, then shown on the map
        mPhone.run(1500);
        // The located place is shown on a QRMapFragment in the main view.
        assertTrue(qr.getSupportFragmentManager().findFragmentById(R.id.id_main_view) instanceof com.lge.media.lgpocketphoto.view.QRMapFragment);
        mPhone.click(qr, R.id.id_menu_0); // take the place shown
        mPhone.click(qr, R.id.id_menu_0); // make
        mPhone.run(2000);
        // the code opens again for editing, with its place
        mPhone.click(edit, R.id.id_qr_code);
        QRCodeActivity again = mHost.top(QRCodeActivity.class);
        // A new QRCodeActivity opens for the second edit. Make is pressed again without choosing
        // anything, so the saved code depends on the place being carried over.
        assertTrue(again != qr);
        mPhone.click(again, R.id.id_menu_0);
        mPhone.run(2000);

        String text = readQR(mPhone.save(edit));
        // The QR text holds the place name after "Address-", then the coordinates as
        // geo:latitude,longitude, ending in a semicolon.
        assertTrue(text, text.contains("Address-Seoul City Hall, Jung-gu geo:37.5665,126.978;"));
    }

    @Test
    public void anEmptyFieldMakesNoCode() {
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_qr_code);
        QRCodeActivity qr = mHost.top(QRCodeActivity.class);
        assertEquals(false, qr.findViewById(R.id.id_menu_0).isEnabled()); // nothing chosen: make is off
        mPhone.tap(row(qr, 2), 0.5f, 0.5f); // name, left empty
        // Choosing a field, even one left empty, enables make.
        assertEquals(true, qr.findViewById(R.id.id_menu_0).isEnabled());
        mPhone.click(qr, R.id.id_menu_0);
        mPhone.run(1500);

        // Make with an empty name still closes the QR screen, but nothing is placed on the QR
        // layer.
        assertTrue(qr.isFinishing());
        assertEquals(null, ((com.lge.media.lgpocketphoto.custom.sticker.StickerView) edit.findViewById(R.id.id_qr_layer)).getCurrentSticker());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void placeSearchedOnTheMapGoesIntoTheCode() throws Exception {
        placePhone();
        EditActivity edit = mPhone.open();
        mPhone.click(edit, R.id.id_qr_code);
        QRCodeActivity qr = mHost.top(QRCodeActivity.class);
        mPhone.tap(row(qr, 1), 0.5f, 0.5f);
        mPhone.run(1500);
        View map = qr.getSupportFragmentManager().findFragmentById(R.id.id_main_view).getView();
        ((android.widget.EditText) map.findViewById(R.id.id_input)).setText("busan");
        mPhone.click(qr, R.id.id_search);
        mPhone.click(qr, R.id.id_menu_0); // take the place found
        mPhone.run(1000);
        mPhone.click(qr, R.id.id_menu_0); // make
        mPhone.run(2000);

        String text = readQR(mPhone.save(edit));
        // The Busan coordinates, not those of the phone's Seoul fix, show the searched place went
        // into the code.
        assertTrue(text, text.contains("Address-Busan Station geo:35.1151,129.0422;"));
    }
}
