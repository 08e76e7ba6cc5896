// Stand-in for the device's contacts provider (ContactsContract, authority com.android.contacts),
// which the Robolectric host does not have. It answers phone queries (Phone.CONTENT_URI with the
// caller's projection, selection and sort order, and Phone.CONTENT_FILTER_URI) from the rows put in
// with add(). The start and the tests register it with
// Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY).
package contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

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
        String path = uri.getPath();
        String filterPath = Phone.CONTENT_FILTER_URI.getPath() + "/";
        List<String> args = new ArrayList<>();
        String where = selection;
        if (path.startsWith(filterPath)) {
            // Names that start with the text, or numbers that hold it.
            String text = uri.getLastPathSegment();
            args.add(text + "%");
            args.add("%" + text + "%");
            where = "(" + Phone.DISPLAY_NAME_PRIMARY + " LIKE ? OR " + Phone.NUMBER + " LIKE ?)"
                    + (selection == null ? "" : " AND (" + selection + ")");
        } else if (!path.equals(Phone.CONTENT_URI.getPath())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }

        // The rows go into a database in memory, so the caller's SQL applies as on a device.
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE phones (" + Phone._ID + " INTEGER PRIMARY KEY, " + Phone.LOOKUP_KEY
                + " TEXT, " + Phone.PHOTO_THUMBNAIL_URI + " TEXT, " + Phone.DISPLAY_NAME_PRIMARY
                + " TEXT, " + Phone.NUMBER + " TEXT)");
        synchronized (ContactsProvider.class) {
            for (ContentValues row : ROWS) {
                db.insert("phones", null, row);
            }
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("phones");
        Cursor cursor = new CursorWrapper(builder.query(db, projection, where,
                args.toArray(new String[args.size()]), null, null, sortOrder)) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
        cursor.getCount();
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
