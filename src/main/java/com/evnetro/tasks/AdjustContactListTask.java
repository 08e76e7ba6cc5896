/*
 * Reduces a contacts cursor to a MatrixCursor with one row per contact, working off the main
 * thread and reporting on it. doInBackground walks the input rows, keeps the first row seen for
 * each lookup key and copies five of its columns into the new cursor. onPostExecute then hands
 * that cursor to the listener given at construction.
 */
package com.evnetro.tasks;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.StaleDataException;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.evnetro.models.Contact;

import java.util.ArrayList;

public class AdjustContactListTask extends AsyncTask<Cursor, Void, Cursor>
{
    /**
     * May be null, in which case the result is built but not delivered.
     */
    private final AdjustContactListListener adjustContactListListener;

	public AdjustContactListTask (AdjustContactListListener adjustContactListListener)
	{
        this.adjustContactListListener = adjustContactListListener;
    }

    @Override
	protected Cursor doInBackground (Cursor... contacts)
	{
        // Only the first cursor passed to execute is read.
        Cursor cursor = contacts[0];
        MatrixCursor adjustedCursor = new MatrixCursor(Contact.PROJECTION);

        // An empty input cursor yields an empty MatrixCursor. Null comes only with the task
        // cancelled, which reports nothing.
        try {
            if (cursor.moveToFirst())
            {
    	        ArrayList<String> lookups = new ArrayList<>();

                int idIndex = cursor.getColumnIndex(ContactsContract.Data._ID);
    	        int lookupIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY);
                int photoUriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI);

                do {
    	            // Stops the loop on a cursor that is already past its last row.
    	            if (cursor.isAfterLast())
                    {
                        break;
                    }

    	            String lookup = cursor.getString(lookupIndex);

    	            // keep only the first row of each contact
    	            if (!lookups.contains(lookup))
                    {
                        // The five values go in this order and must line up with the columns of
                        // Contact.PROJECTION, since MatrixCursor.addRow rejects a row whose length
                        // differs from its column count.
                        Object[] row = new Object[5];

                        row[0] = cursor.getLong(idIndex);
                        row[1] = lookup;
                        row[2] = cursor.getString(photoUriIndex);
                        row[3] = cursor.getString(nameIndex);
                        row[4] = cursor.getString(phoneIndex);
                        adjustedCursor.addRow(row);

                        // Recording the key after adding the row makes later rows with the same
                        // lookup key, such as a second phone number, get skipped.
                        lookups.add(lookup);
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (IllegalStateException | StaleDataException e) {
            // The loader closed this cursor for a newer one, whose own task reports instead.
            cancel(false);
            return null;
        }

        return adjustedCursor;
    }

    @Override
	protected void onPostExecute (Cursor cursor)
	{
        super.onPostExecute(cursor);

        // AsyncTask skips this method for a cancelled task, so it sees only completed results.
        if (adjustContactListListener != null)
        {
            adjustContactListListener.onAdjustFinished(cursor);
        }
    }

    public interface AdjustContactListListener
	{
        void onAdjustFinished (Cursor cursor);
    }
}
