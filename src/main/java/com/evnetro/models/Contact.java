/*
 * Wraps one row of the device's phone data. The constructor reads the cursor's current row by
 * column index, so the cursor must have been queried with PROJECTION in that exact order. The
 * getters return the values as read, except the thumbnail, which is parsed into a Uri on each
 * call.
 */
package com.evnetro.models;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * A device contact's phone row, read from a cursor whose columns are {@link #PROJECTION}.
 */
public class Contact {

    /**
     * AdjustContactListTask writes its rows in this order.
     */
    public static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    private final long id;
    private final String lookupKey;
    private final String photoThumbnailUri;
    private final String displayName;
    private final String number;

    /**
     * Reads the cursor's current row.
     */
    public Contact(Cursor cursor) {
        // Indexes 0 to 4 follow PROJECTION's order: _ID, LOOKUP_KEY, PHOTO_THUMBNAIL_URI,
        // DISPLAY_NAME_PRIMARY, NUMBER. Reordering PROJECTION without changing these lines mixes
        // up the fields.
        id = cursor.getLong(0);
        lookupKey = cursor.getString(1);
        photoThumbnailUri = cursor.getString(2);
        displayName = cursor.getString(3);
        number = cursor.getString(4);
    }

    public long getId() {
        return id;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getNumber() {
        return number;
    }

    public Uri getPhotoThumbnailUri() {
        return photoThumbnailUri == null ? null : Uri.parse(photoThumbnailUri);
    }

    /**
     * True exactly when getPhotoThumbnailUri returns non-null.
     */
    public boolean havePhoto() {
        return photoThumbnailUri != null;
    }
}
