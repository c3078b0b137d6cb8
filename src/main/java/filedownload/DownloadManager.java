package filedownload;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;

/**
 * Downloads files over HTTP into a folder: enqueue the file, set the listener, then start. The
 * files queued until start are fetched one after the other on one background thread and reported
 * to the listener set at that moment; each lands in a ".tmp" file first and is renamed when
 * complete.
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";

    private static final int TIMEOUT_MS = 15000;

    private static volatile DownloadManager instance;

    private final List<Request> pending = new ArrayList<>();

    private DownloadListener callback;

    private static class Request {
        final String url;
        final String dir;
        final String fileName;

        Request(String url, String dir, String fileName) {
            this.url = url;
            this.dir = dir;
            this.fileName = fileName;
        }
    }

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queues url to be saved as dir/fileName by the next start.
     */
    public synchronized void enqueue(String url, String dir, String fileName) {
        pending.add(new Request(url, dir, fileName));
    }

    /**
     * The listener of the downloads the next start runs.
     */
    public synchronized void setCallback(DownloadListener listener) {
        this.callback = listener;
    }

    /**
     * Fetches the queued files in the background.
     */
    public synchronized void start() {
        final List<Request> requests = new ArrayList<>(pending);
        pending.clear();
        final DownloadListener listener = callback;
        if (requests.isEmpty()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (Request request : requests) {
                    download(request, listener);
                }
            }
        });
    }

    private void download(Request request, DownloadListener listener) {
        File dir = new File(request.dir);
        if (!dir.exists() && !dir.mkdirs()) {
            fail(listener, "cannot create " + request.dir);
            return;
        }
        File target = new File(dir, request.fileName);
        File temp = new File(dir, request.fileName + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                fail(listener, "http " + code);
                return;
            }
            long total = connection.getContentLength();
            long received = 0;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    received += len;
                    if (total > 0 && listener != null) {
                        listener.onProgress((float) received / total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists() && !target.delete()) {
                fail(listener, "cannot replace " + target.getPath());
                return;
            }
            if (!temp.renameTo(target)) {
                fail(listener, "cannot rename " + temp.getPath());
                return;
            }
            if (listener != null) {
                listener.onFinished(target.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.e(TAG, "download " + request.url + " failed: " + e);
            temp.delete();
            fail(listener, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void fail(DownloadListener listener, String reason) {
        if (listener != null) {
            listener.onFailed(reason);
        }
    }
}
