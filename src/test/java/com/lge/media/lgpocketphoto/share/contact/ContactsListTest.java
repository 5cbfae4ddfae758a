/*
 * Tests the contact picker against a fake contacts provider: HostContacts keeps phone rows in an
 * in-memory SQLite table and answers photo queries with a generated PNG, while the test inserts
 * four rows through the resolver, starts ContactsListActivity and reads the adapter's names after
 * each search text.
 */
package com.lge.media.lgpocketphoto.share.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.lge.media.lgpocketphoto.Host;
import com.lge.media.lgpocketphoto.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {
    @Rule
    public final Host host = new Host();

    /** The phone's contacts provider (Robolectric has none): the phone numbers table, every contact with a photo. */
    public static class HostContacts extends ContentProvider {
        SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            // Columns carry the names of the Phone keys the test inserts with; photo_id is never
            // filled.
            mDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT, photo_id TEXT, contact_id INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any path ending in /photo gets one row holding a 4×4 PNG; addRow throws unless the
            // projection has exactly one column.
            if (uri.getPath().endsWith("/photo")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                MatrixCursor photo = new MatrixCursor(projection);
                photo.addRow(new Object[] {png.toByteArray()});
                return photo;
            }
            // Paths under /data/phones query the table with the caller's projection, selection and
            // sort order; any other URI gets null.
            return uri.getPath().startsWith("/data/phones") ? mDb.query("phones", projection, selection, args, null, null, sortOrder) : null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the request URI plus the new row id, for example .../data/phones/1 for the
            // first insert.
            return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("phones", null, values)));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * One name per adapter position, read as the list stands after the last setText.
     */
    private static List<String> names(ContactsListActivity picker) {
        ListAdapter adapter = picker.getListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Contact) adapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theContactsAreListedSortedAndFoundByTheirHangulInitials() {
        // Registering under com.android.contacts makes the resolver route Phone.CONTENT_URI to
        // HostContacts.
        Robolectric.buildContentProvider(HostContacts.class).create("com.android.contacts");
        String[][] phones = {{"홍길동", "010-1111-1111"}, {"김철수", "010-2222-2222"}, {"Alice", "010-3333-3333"}, {"이영희", "010-4444-4444"}};
        for (int i = 0; i < phones.length; i++) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, phones[i][0]);
            values.put(Phone.NUMBER, phones[i][1]);
            values.put(Phone.CONTACT_ID, i + 1);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
        }
        ContactsListActivity picker = (ContactsListActivity) host.start(new Intent(RuntimeEnvironment.getApplication(),
                ContactsListActivity.class).putExtra("image_data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // Expected order: the Latin name first, then the Hangul names in syllable order rather
        // than insertion order.
        assertEquals(List.of("Alice", "김철수", "이영희", "홍길동"), names(picker));

        EditText search = (EditText) picker.findViewById(R.id.EditText01);
        // ㅎㄱ are the initial consonants of the first two syllables of 홍길동.
        search.setText("ㅎㄱ");
        assertEquals(List.of("홍길동"), names(picker));
        // A whole syllable followed by an initial matches too, and not only at the start of the
        // name.
        search.setText("길ㄷ");
        assertEquals(List.of("홍길동"), names(picker));
        // Only initial consonants count: the final ㅇ of 홍길동 does not match.
        search.setText("ㅇ");
        assertEquals(List.of("이영희"), names(picker));
        // Initials must follow each other: no name has ㄱ followed by ㅎ, so the list ends empty.
        search.setText("ㄱㅎ");
        assertEquals(List.of(), names(picker));
    }
}
