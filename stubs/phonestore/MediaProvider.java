// Stands in for the phone's system media store (MediaStore, authority media) under the test host,
// which has none. Plain SQLite (in memory, empty at start): one files table with MediaStore's
// columns, seen through the collections the app reads and writes (images/media, video/media,
// file, downloads, video/thumbnails) of the external volume (external_primary is the same) and the
// internal one. An entry's file is its _data; a new entry without one gets its file under the
// external storage at relative_path/_display_name, and openFile opens it. Deleting an entry
// deletes its file. Nothing is scanned: the store holds what is inserted.
package phonestore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {

    private static final int IMAGES = 1;
    private static final int IMAGE_ID = 2;
    private static final int VIDEO = 3;
    private static final int VIDEO_ID = 4;
    private static final int FILES = 5;
    private static final int FILE_ID = 6;
    private static final int DOWNLOADS = 7;
    private static final int DOWNLOAD_ID = 8;
    private static final int VIDEO_THUMBNAILS = 9;
    private static final int VIDEO_THUMBNAIL_ID = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", FILE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/downloads", DOWNLOADS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/downloads/#", DOWNLOAD_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/thumbnails", VIDEO_THUMBNAILS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/thumbnails/#", VIDEO_THUMBNAIL_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT NOT NULL,"
                + " _data TEXT, _display_name TEXT, title TEXT, _size INTEGER, mime_type TEXT,"
                + " media_type INTEGER NOT NULL DEFAULT 0, date_added INTEGER, date_modified INTEGER,"
                + " datetaken INTEGER, width INTEGER, height INTEGER, orientation INTEGER, duration INTEGER,"
                + " latitude REAL, longitude REAL, bucket_id TEXT, bucket_display_name TEXT, relative_path TEXT,"
                + " is_pending INTEGER NOT NULL DEFAULT 0, is_download INTEGER NOT NULL DEFAULT 0,"
                + " owner_package_name TEXT)");
        db.execSQL("CREATE TABLE videothumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume_name TEXT NOT NULL,"
                + " _data TEXT, video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        return true;
    }

    /** The app asks for no types. */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        return db.query(tableOf(match), projection, select(uri, match, selection), args(uri, match, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String volume = volumeOf(uri);
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        v.remove("_id");
        v.put("volume_name", volume);
        if (match == VIDEO_THUMBNAILS) {
            long id = db.insertOrThrow("videothumbnails", "_data", v);
            return ContentUris.withAppendedId(uri, id);
        }
        if (match != IMAGES && match != VIDEO && match != FILES && match != DOWNLOADS) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        String data = v.getAsString(MediaStore.MediaColumns.DATA);
        if (TextUtils.isEmpty(data)) {
            String name = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            if (TextUtils.isEmpty(name) || !"external".equals(volume)) {
                throw new IllegalArgumentException("No file for the entry: " + v);
            }
            String relative = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (TextUtils.isEmpty(relative)) {
                relative = match == IMAGES ? Environment.DIRECTORY_PICTURES : match == VIDEO ? Environment.DIRECTORY_MOVIES
                        : Environment.DIRECTORY_DOWNLOADS;
            }
            data = new File(new File(Environment.getExternalStorageDirectory(), relative), name).getPath();
            v.put(MediaStore.MediaColumns.DATA, data);
            v.put(MediaStore.MediaColumns.RELATIVE_PATH, relative.endsWith("/") ? relative : relative + "/");
        }
        File file = new File(data);
        if (!v.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (!v.containsKey(MediaStore.MediaColumns.MIME_TYPE)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            v.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT)));
        }
        String mimeType = v.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (match == IMAGES || (match != VIDEO && mimeType != null && mimeType.startsWith("image/"))) {
            v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (match == VIDEO || (mimeType != null && mimeType.startsWith("video/"))) {
            v.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (match == DOWNLOADS) {
            v.put("is_download", 1);
        }
        long now = System.currentTimeMillis() / 1000;
        if (!v.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            v.put(MediaStore.MediaColumns.DATE_ADDED, now);
        }
        if (!v.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            v.put(MediaStore.MediaColumns.DATE_MODIFIED, file.exists() ? file.lastModified() / 1000 : now);
        }
        if (!v.containsKey(MediaStore.MediaColumns.SIZE) && file.exists()) {
            v.put(MediaStore.MediaColumns.SIZE, file.length());
        }
        File folder = file.getParentFile();
        if (folder != null) {
            v.put(MediaStore.MediaColumns.BUCKET_ID, String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
            v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        }
        v.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, getCallingPackage());
        long id = db.insertOrThrow("files", null, v);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = select(uri, match, selection);
        String[] whereArgs = args(uri, match, selectionArgs);
        int count = db.update(tableOf(match), values, where, whereArgs);
        if (count > 0 && match != VIDEO_THUMBNAILS && match != VIDEO_THUMBNAIL_ID) {
            // A file written since (is_pending cleared) is seen with its size.
            for (String[] entry : entries(where, whereArgs)) {
                File file = new File(entry[1]);
                if (file.exists()) {
                    db.execSQL("UPDATE files SET _size = ?, date_modified = ? WHERE _id = ?",
                            new Object[]{file.length(), file.lastModified() / 1000, entry[0]});
                }
            }
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String where = select(uri, match, selection);
        String[] whereArgs = args(uri, match, selectionArgs);
        if (match != VIDEO_THUMBNAILS && match != VIDEO_THUMBNAIL_ID) {
            for (String[] entry : entries(where, whereArgs)) {
                new File(entry[1]).delete();
            }
        }
        int count = db.delete(tableOf(match), where, whereArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match != IMAGE_ID && match != VIDEO_ID && match != FILE_ID && match != DOWNLOAD_ID
                && match != VIDEO_THUMBNAIL_ID) {
            throw new FileNotFoundException("No file at " + uri);
        }
        Cursor c = db.query(tableOf(match), new String[]{"_data"}, select(uri, match, null), args(uri, match, null),
                null, null, null);
        String data;
        try {
            data = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        if (data == null) {
            throw new FileNotFoundException("No entry at " + uri);
        }
        File file = new File(data);
        if (!"r".equals(mode) && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** Id and file of the entries the selection picks. */
    private List<String[]> entries(String where, String[] selectionArgs) {
        List<String[]> entries = new ArrayList<String[]>();
        Cursor c = db.query("files", new String[]{"_id", "_data"}, where, selectionArgs, null, null, null);
        try {
            while (c.moveToNext()) {
                if (c.getString(1) != null) {
                    entries.add(new String[]{c.getString(0), c.getString(1)});
                }
            }
        } finally {
            c.close();
        }
        return entries;
    }

    private static String tableOf(int match) {
        switch (match) {
            case IMAGES:
            case IMAGE_ID:
            case VIDEO:
            case VIDEO_ID:
            case FILES:
            case FILE_ID:
            case DOWNLOADS:
            case DOWNLOAD_ID:
                return "files";
            case VIDEO_THUMBNAILS:
            case VIDEO_THUMBNAIL_ID:
                return "videothumbnails";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    /** The selection within the URI's volume, collection and (for an item) id. */
    private static String select(Uri uri, int match, String selection) {
        StringBuilder where = new StringBuilder("volume_name = ?");
        if (match == IMAGES || match == IMAGE_ID) {
            where.append(" AND media_type = ").append(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (match == VIDEO || match == VIDEO_ID) {
            where.append(" AND media_type = ").append(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        } else if (match == DOWNLOADS || match == DOWNLOAD_ID) {
            where.append(" AND is_download = 1");
        }
        if (isItem(match)) {
            where.append(" AND _id = ?");
        }
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND (").append(selection).append(')');
        }
        return where.toString();
    }

    /** The arguments of select's selection: the URI's volume and (for an item) id, then the caller's. */
    private static String[] args(Uri uri, int match, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        args.add(volumeOf(uri));
        if (isItem(match)) {
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static boolean isItem(int match) {
        return match == IMAGE_ID || match == VIDEO_ID || match == FILE_ID || match == DOWNLOAD_ID
                || match == VIDEO_THUMBNAIL_ID;
    }

    /** external or internal: external_primary is the external volume. */
    private static String volumeOf(Uri uri) {
        String volume = uri.getPathSegments().get(0);
        if (MediaStore.VOLUME_INTERNAL.equals(volume)) {
            return MediaStore.VOLUME_INTERNAL;
        }
        if (MediaStore.VOLUME_EXTERNAL.equals(volume) || MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volume)) {
            return MediaStore.VOLUME_EXTERNAL;
        }
        throw new IllegalArgumentException("Unknown volume " + volume);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
