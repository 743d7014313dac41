package pridarel.games;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Plays Android's media provider ("media"): images kept as files under a folder, with their path and date. */
public class MediaProvider extends PlayedProvider {
    /**
     * Row i holds id i + 1, so an id minus one is its list index, which openFile relies on; rows
     * are never removed except by install.
     */
    public static final List<Object[]> rows = new ArrayList<>(); // {_id, _data, date_added}
    public static File dir;

    /**
     * The list is static, so rows from an earlier test are cleared here. The provider is
     * registered under the media authority so the app's resolver reaches it.
     */
    public static void install(File folder) {
        rows.clear();
        dir = folder;
        dir.mkdirs();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** A picture that another app (the camera, the screenshot tool) adds to the media store. */
    public static Uri add(String path) {
        // Ids start at 1 in insertion order, e.g. the third picture gets id 3 and the URI
        // .../images/media/3.
        long id = rows.size() + 1;
        // date_added is in seconds.
        rows.add(new Object[]{id, path, System.currentTimeMillis() / 1000});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"_id", "_data", "date_added"};
        MatrixCursor cursor = new MatrixCursor(columns);
        // A URI ending in digits asks for that one row, any other for all rows. Selection, args
        // and sort order are ignored.
        long only = uri.getLastPathSegment().matches("\\d+") ? ContentUris.parseId(uri) : -1;
        // Walking from the end lists the newest picture first.
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            if (only == -1 || (long) row[0] == only) {
                Object[] values = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // Any column other than _id and _data gets date_added.
                    values[c] = columns[c].equals("_id") ? row[0] : columns[c].equals("_data") ? row[1] : row[2];
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The path names the next id, e.g. IMG_3.jpg for the third row. The file itself is not
        // created here.
        return add(new File(dir, "IMG_" + (rows.size() + 1) + ".jpg").getPath());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id outside 1..rows.size() throws IndexOutOfBoundsException.
        File file = new File((String) rows.get((int) ContentUris.parseId(uri) - 1)[1]);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
