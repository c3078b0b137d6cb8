package filedownload;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import executor.BackgroundExecutor;

/**
 * One HTTP download of url into dir/fileName that can be paused, resumed and cancelled. The data
 * lands in a ".tmp" file first and is renamed when complete; start after pause continues the
 * ".tmp" file with a Range request (from the start when the server ignores the range). Events go
 * to the listener: progress as the share of the whole file received, 0 to 1.
 */
public class FileDownloadTask {

    private static final String TAG = "FileDownloadTask";

    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final String dir;
    private final String fileName;
    private final DownloadListener listener;

    /**
     * Bumped by every start, pause and cancel; a running download stops as soon as it sees a
     * newer value.
     */
    private int generation = 0;

    private boolean running = false;

    public FileDownloadTask(String url, String dir, String fileName, DownloadListener listener) {
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    /**
     * Starts the download in the background, or resumes it after pause. Does nothing while it runs.
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        final int runGeneration = ++generation;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                download(runGeneration);
            }
        });
    }

    /**
     * Stops the download and keeps what was received, so start resumes it.
     */
    public void pause() {
        synchronized (this) {
            generation++;
            running = false;
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Stops the download and deletes what was received.
     */
    public void cancel() {
        synchronized (this) {
            generation++;
            running = false;
        }
        new File(dir, fileName + ".tmp").delete();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private synchronized boolean isCurrent(int runGeneration) {
        return generation == runGeneration;
    }

    private synchronized void finish(int runGeneration) {
        if (generation == runGeneration) {
            running = false;
        }
    }

    private void download(int runGeneration) {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            fail(runGeneration, "cannot create " + dir);
            return;
        }
        File target = new File(folder, fileName);
        File temp = new File(folder, fileName + ".tmp");
        long offset = temp.exists() ? temp.length() : 0;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL && offset > 0) {
                append = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                append = false;
                offset = 0;
            } else {
                fail(runGeneration, "http " + code);
                return;
            }
            long length = connection.getContentLength();
            long total = length > 0 ? offset + length : -1;
            long received = offset;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp, append);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (!isCurrent(runGeneration)) {
                        return;
                    }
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
            if (!isCurrent(runGeneration)) {
                return;
            }
            if (target.exists() && !target.delete()) {
                fail(runGeneration, "cannot replace " + target.getPath());
                return;
            }
            if (!temp.renameTo(target)) {
                fail(runGeneration, "cannot rename " + temp.getPath());
                return;
            }
            finish(runGeneration);
            if (listener != null) {
                listener.onFinished(target.getAbsolutePath());
            }
        } catch (Exception e) {
            Logger.e(TAG, "download " + url + " failed: " + e);
            fail(runGeneration, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reports a failure of the current run; a run that was paused or cancelled meanwhile stays
     * silent.
     */
    private void fail(int runGeneration, String reason) {
        if (!isCurrent(runGeneration)) {
            return;
        }
        finish(runGeneration);
        if (listener != null) {
            listener.onFailed(reason);
        }
    }
}
