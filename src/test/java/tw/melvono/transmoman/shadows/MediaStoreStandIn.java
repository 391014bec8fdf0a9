package tw.melvono.transmoman.shadows;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host's media store: Robolectric's own refuses a file path (_data) on insert,
 * which the media stores this app was written for take. Rows are kept by id; a delete removes
 * the rows whose path is the one given.
 */
public class MediaStoreStandIn extends ContentProvider {
    private final Map<Long, ContentValues> rows = new LinkedHashMap<Long, ContentValues>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Ids start at 1 and are never reused.
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        // The selection text is not read. The first argument is compared with each row's path.
        rows.values().removeIf(row -> row.getAsString(MediaStore.Images.Media.DATA).equals(selectionArgs[0]));
        return before - rows.size();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        // Only the id at the end of the uri finds a row. Any other uri gives an empty cursor.
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports no rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    /** The paths of the rows kept, oldest first. */
    public List<String> paths() {
        // Rows come back in insert order, kept by the LinkedHashMap.
        List<String> paths = new ArrayList<String>();
        for (ContentValues row : rows.values()) {
            paths.add(row.getAsString(MediaStore.Images.Media.DATA));
        }
        return paths;
    }
}
