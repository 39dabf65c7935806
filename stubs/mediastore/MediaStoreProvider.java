// Stand-in for Android's media provider (authority "media", MediaStore): Robolectric has none. A small
// SQLite-backed ContentProvider with the queries, inserts, file writes and updates the app makes: the
// volume's files table (content://media/external/file) and its image and video views
// (external/images/media, external/video/media, each with /<id>), the columns MediaStore names,
// pending rows hidden from queries, a file path made from relative_path and _display_name, the
// bucket of the file's folder, change notifications on each write. Registered for authority "media"
// by the start and by tests, as the system would.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Keeps every row in an in-memory database, so all rows are lost whenever the provider is created
 * again, while the platform's media database persists across restarts.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int FILES = 1, FILE = 2, IMAGES = 3, IMAGE = 4, VIDEOS = 5, VIDEO = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/file", FILES);
        MATCHER.addURI("media", "*/file/#", FILE);
        MATCHER.addURI("media", "*/images/media", IMAGES);
        MATCHER.addURI("media", "*/images/media/#", IMAGE);
        MATCHER.addURI("media", "*/video/media", VIDEOS);
        MATCHER.addURI("media", "*/video/media/#", VIDEO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " relative_path TEXT, bucket_id TEXT, bucket_display_name TEXT, media_type INTEGER DEFAULT 0,"
                + " mime_type TEXT, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " orientation INTEGER DEFAULT 0, width INTEGER, height INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** The rows a uri stands for: its media type, its id, and only published rows. */
    private String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown uri " + uri);
        String where = "is_pending = 0";
        if (match == IMAGES || match == IMAGE) where += " AND media_type = " + FileColumns.MEDIA_TYPE_IMAGE;
        if (match == VIDEOS || match == VIDEO) where += " AND media_type = " + FileColumns.MEDIA_TYPE_VIDEO;
        if (match % 2 == 0) where = "_id = " + ContentUris.parseId(uri);
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
        if (args == null || !args.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            return super.query(uri, projection, args, signal);
        }
        // Only the limit, the sort columns and the SQL selection are read. Offset and sort
        // direction are ignored, though the platform provider honours them, and no notification
        // uri is set on the cursor, unlike the plain query above.
        String[] sort = args.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        return db.query("files", projection, where(uri, args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null,
                sort == null ? null : String.join(", ", sort), String.valueOf(args.getInt(ContentResolver.QUERY_ARG_LIMIT)));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int match = MATCHER.match(uri);
        if (match == IMAGES) row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_IMAGE);
        if (match == VIDEOS) row.put(FileColumns.MEDIA_TYPE, FileColumns.MEDIA_TYPE_VIDEO);
        File file;
        if (row.getAsString(FileColumns.DATA) != null) {
            file = new File(row.getAsString(FileColumns.DATA));
            row.put(FileColumns.DISPLAY_NAME, file.getName());
        } else {
            String relative = row.getAsString(FileColumns.RELATIVE_PATH);
            file = new File(Environment.getExternalStoragePublicDirectory(
                    relative == null ? Environment.DIRECTORY_PICTURES : relative), row.getAsString(FileColumns.DISPLAY_NAME));
            row.put(FileColumns.DATA, file.getPath());
        }
        File folder = file.getParentFile();
        row.put(FileColumns.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase().hashCode()));
        row.put(FileColumns.BUCKET_DISPLAY_NAME, folder.getName());
        long now = System.currentTimeMillis();
        row.put(FileColumns.DATE_ADDED, now / 1000);
        if (!row.containsKey(FileColumns.DATE_TAKEN)) row.put(FileColumns.DATE_TAKEN, now);
        readFile(file, row);
        long id = db.insert("files", null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        notifyChange(inserted);
        return inserted;
    }

    /** What the scanner reads from the file itself: its size in pixels and its modified time. */
    private static void readFile(File file, ContentValues row) {
        if (!file.exists()) return;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        row.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
        row.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        row.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        String path = pathOf(uri);
        if (path != null) readFile(new File(path), row);
        int count = db.update("files", row, where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the row is removed and the file stays on disk, whereas deleting an item through the
        // platform's media provider also deletes its file.
        int count = db.delete("files", where(uri, selection), selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = pathOf(uri);
        if (path == null) throw new FileNotFoundException("No item at " + uri);
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The file of one item, pending or not. */
    private String pathOf(Uri uri) {
        return column(uri, FileColumns.DATA);
    }

    private String column(Uri uri, String column) {
        if (MATCHER.match(uri) % 2 != 0) return null;
        try (Cursor cursor = db.query("files", new String[]{column}, where(uri, null), null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Collection uris give null here, where the platform returns a directory type for them; a
        // single item gives whatever mime_type was stored.
        return column(uri, FileColumns.MIME_TYPE);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
