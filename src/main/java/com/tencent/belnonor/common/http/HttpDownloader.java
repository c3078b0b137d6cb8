/*
 * Fetches a URL over HttpURLConnection and stores the body either in a byte array or in a file,
 * reporting progress and failure codes through a DownloadListener. Both download overloads open
 * the connection and accept only status 200 or 206. They then hand the stream to
 * saveStreamWithProgress, which writes to memory or to a timestamped temp file in the cache
 * directory. For files, finalizeTempFile then copies that temp file to the save location and
 * deletes it. Downloads run on the caller's thread, while other threads steer them through cancel,
 * requestAbort and setPaused, which share the volatile flags and this object's monitor.
 */
package com.tencent.belnonor.common.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 *  通过 HTTP 下载文件，保存到本地文件或内存中
 */
public class HttpDownloader {
    /**
     * Kept for finalizeTempFile, which falls back to the context's own files directory when
     * external storage is not mounted.
     */
    Context context;
    /**
     * Set once in the constructor and stays null if the context or its cache directory is null;
     * temp files are written under it.
     */
    private String cacheDirPath = null;
    private String tempFileName = null;
    /**
     * Starts as the context's files directory and is the save target when external storage is
     * mounted; setSaveDir replaces it.
     */
    private String filesDirPath = null;
    private String fileName = null;
    /**
     * Filled by finalizeTempFile with the final file path; getSavePath reports "" until then.
     */
    private String savePath = null;
    /**
     * Once cancel sets this, nothing resets it, so every later download on this instance returns
     * early with false or -3003.
     */
    private volatile boolean cancelled = false;
    // 终止请求的id
    private int requestId;
    /**
     * Result of an in-memory download: cleared when such a transfer starts and set only after the
     * whole body is read, so it stays null after a failed or stopped read.
     */
    private byte[] buffer = null;
    // 文件是保存到内存中
    private boolean inMemory = false;
    /**
     * Checked after each chunk is read; while true, the download thread blocks in waitOrNotify.
     */
    private volatile boolean paused = false;

    // 下载监听
    public interface DownloadListener {
        /**
         * Called only when a download ends with a nonzero code, which is stored under "errcode"; a
         * successful download makes no result callback here.
         */
        void onResult(Bundle result);

        /**
         * Called once with progress 0 before the first read and again after every chunk; each call
         * gets the same Bundle, with "key_donwload_file_size" and "key_donwload_progress" updated
         * in place.
         */
        void onProgress(Bundle result);
    }

    private DownloadListener listener = null;

    /**
     *  构造函数
     */
    public HttpDownloader(Context context) {
        this.context = context;
        // Each directory lookup is guarded, so a null context leaves both paths null instead of
        // throwing.
        if (context != null && context.getCacheDir() != null) {
            cacheDirPath = context.getCacheDir().getAbsolutePath();
        }
        if (context != null && context.getFilesDir() != null) {
            filesDirPath = context.getFilesDir().getAbsolutePath();
        }
    }

    /**
     * 下载文件，请求过程中抛出异常时通过监听回调错误码并返回 true
     */
    public boolean download(String urlPath, boolean tofile, AtomicLong timeOut) {
        // Returns false when nothing was attempted, or when the download ended with a code and no
        // exception. Returns true on success or when a caught exception set the code, so callers
        // must watch "errcode" from the listener to tell the two apart.
        if (TextUtils.isEmpty(urlPath)) {
            return false;
        }

        // Zeroed here and then raised by each chunk's byte count in saveStreamWithProgress, so
        // afterwards it holds the bytes received.
        if (timeOut != null) {
            timeOut.set(0);
        }

        if (cancelled) {
            return false;
        }

        // An abort request is consumed by the first check that sees it, so it stops one download
        // only.
        if (abortRequested) {
            abortRequested = false;
            return false;
        }
        Bundle resultBundle = new Bundle();
        // 错误码
        int iErrorCode = 0;
        boolean exceptionCaught = false;
        URL myFileUrl = null;
        HttpURLConnection conn = null;
        InputStream is = null;

        try {
            myFileUrl = new URL(urlPath);
            conn = (HttpURLConnection) myFileUrl.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(false);
            // 设置缓存
            conn.setUseCaches(false);
            // Connecting may take up to 10 s and each read up to 20 s; a read timeout during the
            // transfer comes back as -5055 from saveStreamWithProgress.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // Flags are checked again after the response because cancel or abort may arrive
                // while connecting; here the listener also gets -3003.
                if (cancelled) {// 是否停止
                    if (conn != null) {
                        conn.disconnect();
                    }

                    resultBundle.putInt("errcode", -3003);
                    notifyListener(MSG_DOWNLOAD_RESULT, resultBundle);

                    return false;
                }
                if (abortRequested) {// 是否停止
                    abortRequested = false;
                    if (conn != null) {
                        conn.disconnect();
                    }

                    resultBundle.putInt("errcode", -3003);
                    notifyListener(MSG_DOWNLOAD_RESULT, resultBundle);

                    return false;
                }
                // getContentLength returns -1 when the server sends no length, and that value is
                // passed on as the file size in progress bundles.
                int iFileSize = conn.getContentLength();
                is = conn.getInputStream();

                long start = System.currentTimeMillis();
                iErrorCode = saveStreamWithProgress(is, resultBundle, iFileSize, timeOut);
                FileLog.logError("HttpGetFile", "time:" + (System.currentTimeMillis() - start));

                // Copying to the save path runs only after a complete read; a nonzero code from
                // the transfer skips it.
                if (iErrorCode == 0) {
                    iErrorCode = finalizeTempFile();
                }

            } else {
                // Other status codes are subtracted from -3000, e.g. 404 gives -3000 - 404 =
                // -3404.
                iErrorCode = ERR_GETFILE_SERVER_RSPSTATUS_BASE - responseCode;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            iErrorCode = -1053;
            exceptionCaught = true;
        } catch (IOException e) {
            // I/O failures while connecting or reading the status land here as -3000; read errors
            // inside the transfer are caught by saveStreamWithProgress and come back as -5xxx
            // codes instead.
            e.printStackTrace();
            iErrorCode = ERR_GETFILE_SOCKET_IO_ERROR;
            exceptionCaught = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            iErrorCode = ERR_PERMISSION_DENIED;
            exceptionCaught = true;
        } catch (Exception e) {
            e.printStackTrace();
            iErrorCode = ERR_UNKNOWN;
            exceptionCaught = true;
        } finally {

            // Stream and connection are closed on every path, including the early returns for
            // cancel and abort.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (iErrorCode != 0) {
            resultBundle.putInt("errcode", iErrorCode);
            notifyListener(MSG_DOWNLOAD_RESULT, resultBundle);
            // A caught exception yields true and a failed status or save yields false, although
            // the listener receives a code in both cases.
            return exceptionCaught;
        }
        return true;

    }

    /**
     * 下载文件
     * @return 错误码，成功为0
     */
    public int download(String urlPath) {
        // 错误码
        int iErrorCode = 0;

        // Reports the same outcomes as codes: -1053 for an empty URL and -3003 when stopped before
        // connecting, without calling the listener for these early exits.
        if (TextUtils.isEmpty(urlPath)) {
            return -1053;
        }

        if (cancelled) {
            return -3003;
        }

        if (abortRequested) {
            abortRequested = false;
            return -3003;
        }
        Bundle resultBundle = new Bundle();
        URL myFileUrl = null;
        HttpURLConnection conn = null;
        InputStream is = null;

        try {
            myFileUrl = new URL(urlPath);
            conn = (HttpURLConnection) myFileUrl.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(false);
            // 设置缓存
            conn.setUseCaches(false);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.connect();

            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                if (cancelled) {// 是否停止
                    if (conn != null) {
                        conn.disconnect();
                    }

                    resultBundle.putInt("errcode", -3003);
                    notifyListener(MSG_DOWNLOAD_RESULT, resultBundle);
                    return -3003;
                }
                if (abortRequested) {// 是否停止
                    abortRequested = false;
                    if (conn != null) {
                        conn.disconnect();
                    }

                    resultBundle.putInt("errcode", -3003);
                    notifyListener(MSG_DOWNLOAD_RESULT, resultBundle);

                    return -3003;
                }
                int iFileSize = conn.getContentLength();

                is = conn.getInputStream();

                long start = System.currentTimeMillis();
                // Same transfer as the boolean overload, but without a byte counter.
                iErrorCode = saveStream(is, resultBundle, iFileSize);
                FileLog.logError("HttpGetFile", "time:" + (System.currentTimeMillis() - start));

                if (iErrorCode == 0) {
                    iErrorCode = finalizeTempFile();
                }


            } else {
                iErrorCode = ERR_GETFILE_SERVER_RSPSTATUS_BASE - responseCode;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            iErrorCode = -1053;
        } catch (IOException e) {
            e.printStackTrace();
            iErrorCode = ERR_GETFILE_SOCKET_IO_ERROR;
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Every nonzero code, including those from the transfer and the copy, is sent to the
        // listener before returning.
        if (iErrorCode != 0) {
            resultBundle.putInt("errcode", iErrorCode);
            notifyListener(MSG_DOWNLOAD_RESULT, resultBundle);
        }
        return iErrorCode;
    }

    /**
     * Returns the external storage path only when its state is mounted, otherwise null;
     * finalizeTempFile uses it just as a mounted check.
     */
    public static String getExternalStorageDir() {
        String state = Environment.getExternalStorageState();

        if (state.equals(
                Environment.MEDIA_MOUNTED)) {
            return
                    Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    // 将缓存目录中的临时文件复制到保存路径，然后删除临时文件
    private int finalizeTempFile() {
        int iErrorCode = -7001;
        // In-memory downloads have no temp file, so there is nothing to copy.
        if (isInMemory()) {
            return 0;
        }
        File tempFile = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        String sdcardDir = "";
        String tempFilePath = "";
        try {
            // Rebuilds the path saveStreamWithProgress wrote to, using the tempFileName from this
            // instance's latest transfer, so this must follow that transfer.
            tempFilePath = cacheDirPath + File.separator + tempFileName;
            tempFile = new File(tempFilePath);
            int length = 0;
            // A missing temp file returns -7001 directly.
            if (tempFile.exists()) {
                fis = new FileInputStream(tempFile);

                sdcardDir = getExternalStorageDir();

                if (sdcardDir != null) {
                    // When external storage is mounted, the target is still filesDirPath, which
                    // setSaveDir can redirect. The other branch always uses the context's own
                    // files directory.
                    setSavePath(filesDirPath + File.separator + fileName);
                    File f = new File(getSavePath());
                    // An existing target is deleted and reopened, so the copy replaces it;
                    // otherwise parent directories are created first.
                    if (f.exists()) {
                        f.delete();
                        fos = new FileOutputStream(f);
                    } else {
                        f.getParentFile().mkdirs();
                        f.createNewFile();
                        fos = new FileOutputStream(f);
                    }
                } else {
                    // Without mounted external storage, the copy goes to the context's private
                    // files directory under fileName, ignoring setSaveDir. openFileOutput expects
                    // a plain name, so a fileName containing a path separator throws and yields
                    // -7000.
                    setSavePath(context.getFilesDir().getAbsolutePath() + File.separator + fileName);
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                }
                byte[] bytes = new byte[8192];

                while ((length = fis.read(bytes)) != -1) {
                    fos.write(bytes, 0, length);
                }
                // The temp file is deleted only after a complete copy, and the delete result is
                // only logged and never changes the code.
                boolean suce = tempFile.delete();
                FileLog.logInfo("HttpGetFile", "TEMP File delete:" + tempFile.getAbsolutePath() + " suce=" + suce);
            } else {
                iErrorCode = -7001;
                return iErrorCode;
            }
            iErrorCode = 0;
        } catch (FileNotFoundException ie) {
            ie.printStackTrace();
            iErrorCode = -7001;
            FileLog.logError("HttpGetFile", "file not found");
        } catch (IOException ie) {
            ie.printStackTrace();
            iErrorCode = -7056;
            FileLog.logError("HttpGetFile", "file io error");
        } catch (Exception e) {
            e.printStackTrace();
            iErrorCode = -7000;
            FileLog.logError("HttpGetFile", "file op error");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                    iErrorCode = -7000;
                    FileLog.logError("HttpGetFile", "close file error");
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                    iErrorCode = -7000;
                    FileLog.logError("HttpGetFile", "close file error");
                }
            }
        }

        return iErrorCode;
    }

    /**
     * Message kinds that notifyListener routes to onResult and onProgress.
     */
    private final int MSG_DOWNLOAD_RESULT = 1;
    private final int MSG_DOWNLOAD_PROGRESS = 2;

    /**
     * Base from which the HTTP status is subtracted in both download methods.
     */
    private static final int ERR_GETFILE_SERVER_RSPSTATUS_BASE = -3000;
    private static final int ERR_UNKNOWN = -1;
    private static final int ERR_GETFILE_SOCKET_IO_ERROR = -3000;
    private static final int ERR_PERMISSION_DENIED = -58;


    /**
     * Delegates with a null counter, so no bytes are tallied.
     */
    private int saveStream(InputStream is, Bundle resultBundle, long iFileSize) {
        return saveStreamWithProgress(is, resultBundle, iFileSize, null);
    }

    private int saveStreamWithProgress(InputStream is, Bundle resultBundle, long iFileSize, AtomicLong timeOut) {
        // File mode needs a name for the temp file and the final file; without one, nothing is
        // opened and -7000 is returned.
        if (fileName == null && !isInMemory()) {
            return -7000;
        }

        int offset = 0;
        FileOutputStream oStream = null;
        ByteArrayOutputStream memStream = null;

        long totalBytes = 0;
        byte[] tempBuf = new byte[8192];

        int iErrorCode = -7000;

        try {
            if (isInMemory()) {
                buffer = null;
                memStream = new ByteArrayOutputStream();
            } else {
                // The temp name is fileName plus "." and the current milliseconds, e.g. "data.bin"
                // at 12345 ms gives "data.bin.12345", so repeated downloads of one name normally
                // get distinct temp files.
                tempFileName = String.format(Locale.getDefault(), "%s.%d", fileName, System.currentTimeMillis());

                File f = new File(cacheDirPath + File.separator + tempFileName);
                if (f.exists()) {
                    f.delete();
                    oStream = new FileOutputStream(f);
                } else {
                    f.getParentFile().mkdirs();
                    f.createNewFile();
                    oStream = new FileOutputStream(f);
                }
            }

            int readBytes = 0;

            totalBytes = 0;
            offset = 0;

            // An initial progress event reports the expected size with 0 bytes received, before
            // any data is read.
            resultBundle.putLong("key_donwload_file_size", iFileSize);
            resultBundle.putLong("key_donwload_progress", totalBytes);
            notifyListener(MSG_DOWNLOAD_PROGRESS, resultBundle);
            while ((readBytes = is.read(tempBuf)) != -1) {
                // Pause takes effect only between chunks: the thread blocks after a read returns,
                // and the chunk just read is written once it resumes.
                if (isPaused()) {
                    waitOrNotify(true);
                }
                // Cancel or abort during the transfer returns -5003; the finally block still
                // closes the file stream, and the caller sends the code to the listener.
                if (cancelled) {
                    return -5003;
                }
                if (abortRequested) {
                    abortRequested = false;
                    return -5003;
                }

                if (oStream != null) {
                    oStream.write(tempBuf, 0, readBytes);
                }

                if (memStream != null) {
                    memStream.write(tempBuf, 0, readBytes);
                    offset += readBytes;
                }

                totalBytes += readBytes;
                // Adds each chunk's size, so three full 8192-byte reads raise the counter by
                // 24576.
                if (timeOut != null) {
                    timeOut.addAndGet(readBytes);
                }
                resultBundle.putLong("key_donwload_progress", totalBytes);
                notifyListener(MSG_DOWNLOAD_PROGRESS, resultBundle);
            }

            if (oStream != null) {
                oStream.flush();
            }
            if (memStream != null) {
                // The buffer is published only after the stream reaches its end.
                buffer = memStream.toByteArray();
            }
            iErrorCode = 0;
        } catch (FileNotFoundException fe) {
            iErrorCode = -7001;
            FileLog.logError("HttpGetFile", "file not found");
        } catch (SocketException e) {
            iErrorCode = -5054;
            FileLog.logError("HttpGetFile", "socket error:" + e.getMessage());
        } catch (SocketTimeoutException e) {
            iErrorCode = -5055;
            FileLog.logError("HttpGetFile", "socket timeout error:" + e.getMessage());
        } catch (IOException ie) {
            iErrorCode = -5056;
            FileLog.logError("HttpGetFile", "socket or file io error");
        } catch (Exception ue) {
            iErrorCode = -5000;
            FileLog.logError("HttpGetFile", "receive data error");
        } finally {
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (IOException ie) {
                    // A close failure replaces any earlier code with -7000, including a success
                    // code.
                    iErrorCode = -7000;
                    FileLog.logError("HttpGetFile", "close file error");
                }
            }
        }
        return iErrorCode;
    }

    /**
     * Runs on the download thread, so slow listener callbacks delay the transfer; with no
     * listener, events are dropped.
     */
    void notifyListener(int msg, Bundle resultBundle) {
        if (listener == null) {
            return;
        }

        if (msg == MSG_DOWNLOAD_RESULT) {
            listener.onResult(resultBundle);
        } else if (msg == MSG_DOWNLOAD_PROGRESS) {
            listener.onProgress(resultBundle);
        }
    }

    public void setInMemory(boolean inMemory) {
        this.inMemory = inMemory;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Affects only the branch of finalizeTempFile that is taken when external storage is mounted.
     */
    public void setSaveDir(String filesDirPath) {
        this.filesDirPath = filesDirPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public String getSavePath() {
        return savePath == null ? "" : savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public boolean isInMemory() {
        return inMemory;
    }

    /**
     * Wakes a thread paused in waitOrNotify so it can see the flag and return -5003.
     */
    public synchronized void cancel() {
        cancelled = true;
        notifyAll();
    }

    /**
     * Sets the abort flag only when the id matches the one given to setRequestId; a mismatch is
     * ignored. The flag stays set until a download consumes it, so an abort sent between downloads
     * stops the next one.
     */
    public synchronized void requestAbort(int requestId) {
        if (this.requestId == requestId) {
            abortRequested = true;
            notifyAll();
        }
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    /**
     * Volatile so the download thread sees values written under the monitor by requestAbort.
     */
    private volatile boolean abortRequested = false;

    public boolean isPaused() {
        return paused;
    }

    /**
     * Unpausing wakes waiters; pausing needs no signal because the download thread checks the flag
     * after its next read.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            waitOrNotify(false);
        }
    }

    private void waitOrNotify(boolean flag) {
        synchronized (this) {
            try {
                if (flag) {
                    // The loop guards against spurious wakeups and also exits on cancel or abort,
                    // so a paused download can still be stopped.
                    while (paused && !cancelled && !abortRequested) {
                        wait();
                    }
                } else {
                    notifyAll();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
