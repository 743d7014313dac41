package pridarel.games;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Plays the phone's contacts provider with two people, one of them with two numbers. */
public class ContactsProvider extends PlayedProvider {
    /** The cursors that the provider handed out, for the tests to see them closed. */
    public static final List<Cursor> handedOut = new ArrayList<>();

    public static void install() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Columns follow the caller's projection. Rows expect id then name for contacts, and only
        // the number for phones.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
            cursor.addRow(new Object[]{1L, "张 三"});
            cursor.addRow(new Object[]{2L, "李四"});
        } else if (selection.endsWith("=1")) {
            cursor.addRow(new Object[]{"138 0000 0001"});
            cursor.addRow(new Object[]{"0531-1234"});
        } else {
            cursor.addRow(new Object[]{"139 0000 0002"});
        }
        // Every cursor is kept so tests can check it was closed. The list is static and is never
        // cleared here.
        handedOut.add(cursor);
        return cursor;
    }
}
