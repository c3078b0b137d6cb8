package com.tencent.belnonor;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The phone's download manager, which Robolectric's only records: a download fetches its address
 * into its destination on a thread of its own, as the system's download service does once the
 * request is queued, keeps its row (status, bytes so far, size, file) and tells the observers of
 * the download provider (content://downloads/my_downloads) of each change. Ids start at 1, as the
 * provider's rows do (the app takes 0 for no download; Robolectric's start at 0).
 */
@Implements(DownloadManager.class)
public class ShadowPhoneDownloads extends ShadowDownloadManager {

    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    /** One download: its row. */
    private static final class Download {
        final long id;
        final Uri uri;
        final File file;
        int status = DownloadManager.STATUS_PENDING;
        long soFar;
        long total = -1;

        Download(long id, DownloadManager.Request request) {
            ShadowRequest shadow = Shadow.extract(request);
            this.id = id;
            uri = shadow.getUri();
            file = new File(shadow.getDestination().getPath());
        }
    }

    private static final Map<Long, Download> rows = new TreeMap<>();
    private static long lastId;

    @Resetter
    public static synchronized void reset() {
        rows.clear();
        lastId = 0;
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        Download download;
        synchronized (ShadowPhoneDownloads.class) {
            download = new Download(++lastId, request);
            rows.put(download.id, download);
        }
        // The service takes the queued request up after the call that queued it.
        new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> fetch(download), "DownloadService").start());
        return download.id;
    }

    @Implementation
    @Override
    protected int remove(long... ids) {
        int removed = 0;
        synchronized (ShadowPhoneDownloads.class) {
            for (long id : ids) {
                if (rows.remove(id) != null) {
                    removed++;
                }
            }
        }
        return removed;
    }

    /** The rows of the ids asked (the app always asks by id). */
    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_LOCAL_FILENAME});
        synchronized (ShadowPhoneDownloads.class) {
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                Download d = rows.get(id);
                if (d != null) {
                    cursor.addRow(new Object[]{d.id, d.status, d.soFar, d.total, d.file.getPath()});
                }
            }
        }
        return cursor;
    }

    private static void fetch(Download download) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(download.uri.toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            change(download, DownloadManager.STATUS_RUNNING, 0, connection.getContentLengthLong());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(download.file)) {
                long soFar = in.transferTo(out);
                change(download, DownloadManager.STATUS_SUCCESSFUL, soFar, soFar);
            }
        } catch (IOException e) {
            change(download, DownloadManager.STATUS_FAILED, download.soFar, download.total);
        }
    }

    private static void change(Download download, int status, long soFar, long total) {
        synchronized (ShadowPhoneDownloads.class) {
            download.status = status;
            download.soFar = soFar;
            download.total = total;
        }
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.withAppendedPath(DOWNLOADS, String.valueOf(download.id)), null);
    }

    /**
     * A request's folder: an app targeting SDK 28 or lower has the phone's legacy external storage
     * and may name any folder there (made if missing); a later one gets the standard folders only.
     */
    @Implements(DownloadManager.Request.class)
    public static class ShadowPhoneRequest extends ShadowRequest {

        @RealObject
        private DownloadManager.Request request;

        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) throws Exception {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q) {
                return super.setDestinationInExternalPublicDir(dirType, subPath);
            }
            File folder = new File(Environment.getExternalStorageDirectory(), dirType);
            if (folder.exists() ? !folder.isDirectory() : !folder.mkdirs()) {
                throw new IllegalStateException("Unable to create directory: " + folder.getAbsolutePath());
            }
            setDestinationFromBase(folder, subPath);
            return request;
        }
    }
}
