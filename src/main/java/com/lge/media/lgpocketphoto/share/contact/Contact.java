package com.lge.media.lgpocketphoto.share.contact;

import android.net.Uri;

/**
 * A phone-book entry of the contact picker. The picker shows name and number and sets the photo of
 * the contact id; the place in the list and the photo address it passes along are not kept.
 */
public class Contact {
    private final String mName;
    private final String mNumber;
    private final Long mContactId;

    public Contact(String name, String number, int index, Uri photoUri, Long contactId) {
        mName = name;
        mNumber = number;
        mContactId = contactId;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public long getContactID() {
        return mContactId;
    }
}
