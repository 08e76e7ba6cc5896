// Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts),
// which the Robolectric host does not have. It answers phone queries (Phone.CONTENT_URI and
// Phone.CONTENT_FILTER_URI, with the caller's projection and sort order; the app passes no
// selection) from the rows put in with add(). Plain Java, no SQLite: Robolectric's SQLite needs a
// native library it has no Linux Arm build of. The start and the tests register it with
// Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactsProvider extends ContentProvider {

    private static final List<ContentValues> ROWS = new ArrayList<>();

    /**
     * Adds one phone number of a contact; a contact with more numbers is added once per number
     * with the same lookup key. Returns the row's id.
     */
    public static synchronized long add(String lookupKey, String displayName, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone._ID, (long) ROWS.size() + 1);
        row.put(Phone.LOOKUP_KEY, lookupKey);
        row.putNull(Phone.PHOTO_THUMBNAIL_URI);
        row.put(Phone.DISPLAY_NAME_PRIMARY, displayName);
        row.put(Phone.NUMBER, number);
        ROWS.add(row);
        return ROWS.size();
    }

    public static synchronized void clear() {
        ROWS.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (selection != null) {
            throw new UnsupportedOperationException("Selections are not supported: " + selection);
        }
        String path = uri.getPath();
        String filterPath = Phone.CONTENT_FILTER_URI.getPath() + "/";
        String text = null;
        if (path.startsWith(filterPath)) {
            text = uri.getLastPathSegment().toLowerCase(Locale.ROOT);
        } else if (!path.equals(Phone.CONTENT_URI.getPath())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        List<ContentValues> rows = new ArrayList<>();
        synchronized (ContactsProvider.class) {
            for (ContentValues row : ROWS) {
                // The filter keeps names that start with the text, or numbers that hold it.
                if (text == null || row.getAsString(Phone.DISPLAY_NAME_PRIMARY).toLowerCase(Locale.ROOT).startsWith(text)
                        || row.getAsString(Phone.NUMBER).contains(text)) {
                    rows.add(row);
                }
            }
        }
        if (sortOrder != null) {
            // "<column> [COLLATE NOCASE] [ASC|DESC]", as SQL orders it
            final String column = sortOrder.trim().split("\\s+")[0];
            final String order = sortOrder.toUpperCase(Locale.ROOT);
            Comparator<ContentValues> comparator = new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    String x = a.getAsString(column);
                    String y = b.getAsString(column);
                    return order.contains("NOCASE") ? x.compareToIgnoreCase(y) : x.compareTo(y);
                }
            };
            Collections.sort(rows, order.endsWith("DESC") ? Collections.reverseOrder(comparator) : comparator);
        }

        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Contacts are added with ContactsProvider.add");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
