/*
 * Lets the user pick a contact from a searchable list and stores the bitmap from the "image_data"
 * extra as that contact's photo. onCreate shows the image, then displayList queries phone entries
 * sorted by display name. addContact filters those rows by the search keyword, and a new
 * ContactsListAdapter is installed; each text change rebuilds the list. Clicking a row runs a
 * ProgressAsyncTask. Its onData snapshots the displayed image to PNG bytes and writes them through
 * setContactPhoto, and its onPost shows the bitmap in the clicked row. isDestroy makes those
 * callbacks skip their work once onDestroy has begun.
 */
package com.lge.media.lgpocketphoto.share.contact;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.media.lgpocketphoto.R;
import com.lge.media.lgpocketphoto.util.AppUtil;
import com.lge.media.lgpocketphoto.util.ProgressAsyncTask;
import com.lge.media.lgpocketphoto.view.RecycleUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsListActivity extends ListActivity {

	/**
	 * Current filter text; null or blank means every contact is listed.
	 */
	private String searchKeyword;

	/**
	 * Renders contact rows and handles their clicks. It keeps weak references to every row it
	 * inflates so recycle can release them later.
	 */
	private class ContactsListAdapter<T extends Contact> extends ArrayAdapter<T>
	                                  implements View.OnClickListener {
		private List<T> contactsList;
		private List<WeakReference<View>> mRecycleList =
		                                               new ArrayList<WeakReference<View>>();

		/**
		 * Recycles the rows still reachable and nulls the lists, which leaves the adapter unusable
		 * afterwards.
		 */
		public void recycle() {
			for (WeakReference<View> ref : mRecycleList) {
				RecycleUtils.recursiveRecycle(ref.get());
			}
			mRecycleList.clear();
			mRecycleList = null;
			contactsList.clear();
			contactsList = null;
			mClickView = null;
		}

		public ContactsListAdapter(Context context, int textViewResourceId,
		               List<T> items) {
			super(context, textViewResourceId, items);
			this.contactsList = items;
		}

		/**
		 * Row whose click is in progress; while it is non-null, further clicks are ignored until
		 * onPost clears it.
		 */
		View mClickView = null;

		@Override
		public void onClick(View view) {

			if (mClickView == null) {
				mClickView = view;
				new ProgressAsyncTask().run(ContactsListActivity.this,
				    AppUtil.getString(R.string.acitivity_contacts_working),
				    new ProgressAsyncTask.OnTaskListener() {
				        Bitmap  change_bm  = null;

						@Override
						public void onData(Intent data) {

							if(false == isDestroy) {
								try {
									View view  = mClickView;
									ImageView imgView = (ImageView) findViewById(R.id.idImage);

							        // copy the displayed image out of the drawing cache
							        imgView.setDrawingCacheEnabled(true);
							        // The cache bitmap is copied with createBitmap before the
							        // cache is disabled, because disabling it releases the cache
							        // bitmap.
							        imgView.buildDrawingCache();
							        change_bm = imgView.getDrawingCache();
							        change_bm = Bitmap.createBitmap(change_bm);
							        imgView.setDrawingCacheEnabled(false);

									ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
									// PNG is lossless, so the quality value of 100 has no effect.
									change_bm.compress(Bitmap.CompressFormat.PNG, 100, byteArray);
									byte[] b = byteArray.toByteArray();

									Log.e("view.getTag", "" + (Integer) view.getTag());
									// The row's tag holds the contact id that getView stored as an
									// int.
									setContactPhoto(getContentResolver(),b,  (Integer) view.getTag());
								}catch(NullPointerException e) {

								}
							}
						}

						@Override
						public void onPost(Intent data) {
							if(false == isDestroy) {
								try {
									// Puts the new image into the clicked row's thumbnail, then
									// clears mClickView so the next click is accepted.
									ImageView changeIv = (ImageView) mClickView.findViewById(R.id.iv);
									changeIv.setImageBitmap(change_bm);
									mClickView = null;
									change_bm = null;
								}catch(NullPointerException e) {

								}
							}
						}
				    });
			}
		}

		/**
		 * Builds the contact URI from the id and decodes the photo stream the provider returns for
		 * it.
		 */
		public Bitmap getPhoto(ContentResolver contentResolver, Long contactId) {
			Uri contactPhotoUri = ContentUris.withAppendedId(
			               ContactsContract.Contacts.CONTENT_URI, contactId);
			InputStream photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(
			                              contentResolver, contactPhotoUri);
			Bitmap photo = BitmapFactory.decodeStream(photoDataStream);
			return photo;
		}

		/**
		 * Rejects ids that do not fit in an int instead of letting them wrap; for example
		 * 5000000000 throws.
		 */
		public int safeLongToInt(long l) {
		    int i = (int) l;
		    if ((long) i != l) {
		        throw new IllegalArgumentException(l +
		                                           " cannot be cast to int without changing its value.");
		    }
		    return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reused views are already tracked, so only newly inflated rows are added to the
			// recycle list.
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.activity_share_contacts_row, null);
				WeakReference<View> ref = new WeakReference<View>(view);
				mRecycleList.add(ref);
			}

			T contacts = contactsList.get(position);

			// The tag carries the contact id to onClick, which passes it to setContactPhoto.
			view.setTag(safeLongToInt(contacts.getContactID()));
			view.setOnClickListener(this);

			if (contacts != null) {
				Bitmap bitmap = getPhoto(getContentResolver(),
				                         contacts.getContactID());
				ImageView imgView = (ImageView) view.findViewById(R.id.iv);

				imgView.setImageBitmap(bitmap);

				TextView viewName = (TextView) view.findViewById(R.id.toptext);
				if (viewName != null) {
					viewName.setText("Name : " + contacts.getName());
				}
				TextView viewNumber = (TextView) view.findViewById(R.id.bottomtext);
				if (viewNumber != null) {
					viewNumber.setText("Tel : " + contacts.getNumber());
				}
			}
			return view;
		}
	}

	/**
	 * Counts every cursor row, including rows the filter rejects, so a Contact's index is its
	 * position in the full sorted query. It is reset at the start of each query.
	 */
	private static int addContactIdx = 0 ;

	private List<Contact> getContactsList() throws Exception {
		List<Contact> contactsList = new ArrayList<Contact>();

		String strOrder = android.provider.ContactsContract.Contacts.DISPLAY_NAME
		                                                      + " COLLATE LOCALIZED ASC";

        String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };

        // The columns are read by index: 1 is the name, 2 the number, 3 the photo id and 4 the
        // contact id.
        Cursor phones = managedQuery(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                   projection,
                                   null,
                                   null,
                                  strOrder);

        addContactIdx = 0 ;

		while (phones.moveToNext()) {
			addContact(contactsList, phones.getString(1), phones.getString(2),
			           phones.getString(3), phones.getLong(4) );
		}

		return contactsList;
	}

	private void addContact(List<Contact> contactsList, String name,
	                        String number, String photoID, Long contactID) throws Exception {
		// Appends the photo id to the Contacts URI as a path segment.
		Uri uri = Uri.parse(
		             ContactsContract.Contacts.CONTENT_URI + "/" + photoID);

		if (contactsList == null) {
			throw new NullPointerException("contactList가 null 입니다.");
		}
		boolean isAdd = false;

		if (searchKeyword == null || "".equals(searchKeyword.trim())) {
			isAdd = true;
		} else {
			// match the keyword against the Hangul initial sounds of the name
			String iniName = HangulUtils.getHangulInitialSound(
			                      name,
			                      searchKeyword);
			// Matches the keyword anywhere in the string returned for the name, not only at its
			// start.
			if (iniName.indexOf(searchKeyword) >= 0) {
				isAdd = true;
			}
		}

		if (isAdd) {
			contactsList.add(new Contact(name, number, addContactIdx, uri, contactID ));
		}
		// Incremented whether or not the contact was added.
		addContactIdx = addContactIdx + 1;
	}

	private void displayList() throws Exception {
		List<Contact> contactsList = getContactsList();

		// Each call re-queries and installs a new adapter, so every keystroke rebuilds the whole
		// list.
		ContactsListAdapter<Contact> adapter = new ContactsListAdapter<Contact>(this, R.layout.activity_share_contacts_row, contactsList);
		setListAdapter(adapter);
	}

    /**
     * Resolves the first raw contact under the aggregate id, falling back to the id itself if
     * there is none. It then updates that raw contact's existing photo data row, or inserts a new
     * one when none exists. IS_SUPER_PRIMARY set to 1 marks the photo as the contact's default.
     */
    public void setContactPhoto(ContentResolver cr, byte[] img, long contactId)
    {
        long rawContactId = contactId;
        Cursor rawCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,
                new String[] { ContactsContract.RawContacts._ID },
                ContactsContract.RawContacts.CONTACT_ID + " = " + contactId, null, null);
        if (rawCursor != null) {
            if (rawCursor.moveToFirst()) {
                rawContactId = rawCursor.getLong(0);
            }
            rawCursor.close();
        }
        ContentValues values = new ContentValues();
        int photoRow = -1;
        String where = ContactsContract.Data.RAW_CONTACT_ID + " = " + rawContactId + " AND "
                + ContactsContract.Data.MIMETYPE + "=='" +
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
        Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null,
                where, null, null);
        int idIdx = cursor.getColumnIndexOrThrow(ContactsContract.Data._ID);
        if (cursor.moveToFirst()) {
            photoRow = cursor.getInt(idIdx);
            Log.e("WHATTHE", "photoRow : " + photoRow);
        }
        cursor.close();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
        values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, img);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        if (photoRow >= 0) {
            cr.update(ContactsContract.Data.CONTENT_URI, values,	"_id = " + photoRow, null);
        } else {
            cr.insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bitmap change_bm;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_contacts);

		Intent intent = getIntent();
		// Without an "image_data" bitmap there is nothing to assign, so the activity finishes at
		// once.
		change_bm = (Bitmap)intent.getExtras().get("image_data");

		if (change_bm == null) {
            finish();
        } else {
			ImageView imgView = (ImageView) findViewById(R.id.idImage);
			imgView.setImageBitmap(change_bm);

			final EditText searchBox = (EditText) findViewById(R.id.EditText01);

		    try {
				searchBox.addTextChangedListener(new TextWatcher() {

				    @Override
					public void afterTextChanged(Editable editable) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
					                              int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
					                          int before, int count) {
						try {
							    searchKeyword = s.toString();
							    // Re-runs the whole query and filter on every text change.
							    displayList();
					    } catch (Exception e) {
							  Log.e("", e.getMessage(), e);
						}
					}
			    });

				displayList();

			} catch (Exception e) {
		        Log.e("", e.getMessage(), e);
		    }

			searchBox.requestFocus();

			// Forces the soft keyboard open 100 ms after focus is requested, from a Timer thread.
			Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }
	}

	boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		// Set before teardown so pending task callbacks see it and skip their UI work.
		isDestroy = true;
	    super.onDestroy();

	    ContactsListAdapter adapter =
	    (ContactsListAdapter) getListAdapter();

	    if(adapter != null) {
	    	adapter.recycle();
	    }
	    setListAdapter(null);
	    searchKeyword = null;
	    // Recycles the whole view tree, then requests garbage collection.
	    RecycleUtils.recursiveRecycle(getWindow().getDecorView());
	    System.gc();
	}
}
