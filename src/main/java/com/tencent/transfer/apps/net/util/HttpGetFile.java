/*
 * Downloads one HTTP resource with Apache HttpClient, either into a byte array held in memory or,
 * through a temp file in the cache directory, into a named file under the save path. doGetFile
 * drives the flow: it sets the URI, runs the GET, optionally wraps the body in an
 * InflaterInputStream, then calls writeToTemp and copyTempFile in that order under a class-wide
 * lock. Progress and failures go to the inherited notifyStatus as a Bundle, and failures carry a
 * negative "errcode". The cancel and pause flags are volatile and may be set from another thread;
 * the read loop checks them once per chunk and waits on this object's monitor while paused. A save
 * name or in-memory mode must be set before downloading, otherwise writeToTemp reads nothing and
 * returns its initial error code.
 */
package com.tencent.transfer.apps.net.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Bundle;
import android.os.Environment;

import com.tencent.belnonor.sdk.net.http.HttpBase;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.transferqqpim.sdk.utils.log.Plog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class HttpGetFile extends HttpBase {
    private static final String TEMP_NAME = "temp.dat";
    /**
     * Bundle keys for the size and progress reports; the size is the entity's Content-Length,
     * which is negative when the server does not send one.
     */
    public static final String KEY_DONWLOAD_FILE_SIZE = "key_donwload_file_size";
    public static final String KEY_DONWLOAD_PROGRESS = "key_donwload_progress";

    private HttpGet mHttpGet = null;
    private String mTempPath = null;
    private String mSavePath = null;
    private String mSaveName = null;
    private int mFileMode = 0;
    private String mFullPath = null;
    /**
     * Nothing here sets this back to false, so after one cancel every later doGetFile call returns
     * false before sending a request.
     */
    private volatile boolean mIsCanceled = false;
    /**
     * Filled only when an in-memory download reaches end of stream; a failed or cancelled download
     * leaves the previous array in place.
     */
    private byte[] dataInRam = null;
    private boolean saveDataInRam = false;
    private volatile boolean isNeedSuspend = false;
    private Context mContext = null;

    public HttpGetFile(Context context) {
        mContext = context;
        // Defaults put the temp file in the cache directory and the final file in the files
        // directory; setSavePath replaces only the latter.
        mTempPath = context.getCacheDir().getAbsolutePath();
        mSavePath = context.getFilesDir().getAbsolutePath();

        mHttpGet = new HttpGet();

        // On a WAP network the request goes through the platform's default proxy host and port.
        if (NetworkUtil.getNetworkType() == NetworkType.WAP) {
            setProxy(Proxy.getDefaultHost(), Proxy.getDefaultPort());
            setUseProxy(true);
        }
    }

    synchronized public boolean isCanceled() {
        return mIsCanceled;
    }

    @Override
    public void cancel() {
        cancelGet();
    }

    synchronized public void cancelGet() {
        mIsCanceled = true;
        // Wakes a thread paused in suspendCurrentThread so it sees the cancel and leaves the read
        // loop.
        notifyAll();
    }

    public void setSavePath(String savePath) {
        mSavePath = savePath;
    }

    public void setSaveName(String saveName) {
        mSaveName = saveName;
    }

    public void setFileMode(int mode) {
        mFileMode = mode;
    }

    /**
     * Returns 0 once the string parses and is set on the shared HttpGet, or -1053 on a syntax
     * error; on failure the earlier URI stays set on mHttpGet.
     */
    private int setUri(String url) {
        int ret = -1000;
        URI uri = null;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            Plog.e("HttpBase", "url transfer_error: " + e.getMessage());
            return -1053;
        }
        if (uri != null) {
            mHttpGet.setURI(uri);
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns true only when both writeToTemp and copyTempFile return 0. The counter is reset to 0
     * and then grows by the bytes read from the stream, which are the inflated bytes when compress
     * is true, not the bytes on the wire.
     */
    public boolean doGetFile(String url, final boolean compress, AtomicLong temp_downloadedSize) {
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        InputStream is = null;
        int ret;
        Bundle bundle = new Bundle();
        if (temp_downloadedSize != null) {
            temp_downloadedSize.set(0);
        }

        // Every path out of the try leaves a code in ret, and the finally block reports any
        // non-zero value.
        ret = -3000;
        try {
            httpClient = newHttpClient();
            ret = setUri(url);
            if (ret != 0) {
                return false;
            }
            // Cancellation is checked before the request and again after the status line, so a
            // cancelled download never starts writing.
            if (mIsCanceled) {
                ret = -3003;
                return false;
            }
            if (mHttpGet.getURI() != null) {
                httpResponse = httpClient.execute(mHttpGet);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                Plog.i("HttpBase", "statusCode == " + statusCode);
                // Status 200 and 206 bodies are handled the same way and written from the start of
                // the temp file.
                if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_PARTIAL_CONTENT) {
                    if (mIsCanceled) {
                        ret = -3003;
                        return false;
                    }
                    HttpEntity httpEntity = httpResponse.getEntity();
                    if (httpEntity != null) {
                        Plog.i("HttpBase", "length: " + httpEntity.getContentLength());
                        is = httpEntity.getContent();
                        if (compress) {
                            is = new InflaterInputStream(is);
                        }
                        // Every instance writes the same temp file, so writing and copying it run
                        // under one class-wide lock.
                        synchronized (HttpGetFile.class) {
                        // If writeToTemp fails, the block ends without a return and control
                        // reaches the final return false, with ret holding the write error for the
                        // report.
                        ret = writeToTemp(is, bundle, httpEntity.getContentLength(), temp_downloadedSize);
                        if (ret == 0) {
                            ret = copyTempFile();
                            if (ret == 0) {
                                return true;
                            }
                            return false;
                        }
                        }
                    } else {
                        ret = -4000;
                        Plog.e("HttpBase", "httpEntity == null");
                        return false;
                    }
                } else {
                    // The status code is folded into the error, for example 404 gives -3000 - 404
                    // = -3404.
                    ret = -3000 - statusCode;
                    return false;
                }
            } else {
                ret = -3053;
                Plog.e("HttpBase", "url == null");
                return false;
            }
        } catch (final ClientProtocolException e) {
            ret = -3051;
            Plog.e("HttpBase", "protocol transfer_error:" + e.getMessage());
            return false;
        } catch (final SocketException se) {
            ret = -3054;
            Plog.e("HttpBase", "socket transfer_error:" + se.getMessage());
            return false;
        } catch (final SocketTimeoutException se) {
            ret = -3055;
            Plog.e("HttpBase", "socket timeout transfer_error:" + se.getMessage());
            return false;
        } catch (final IOException e) {
            ret = -3056;
            Plog.e("HttpBase", "io transfer_error:" + e.getMessage());
            return false;
        } catch (final Exception e) {
            ret = -3000;
            Plog.e("HttpBase", "get transfer_error:" + e.getMessage());
            return false;
        } finally {
            // The stream is closed before the connection manager shuts down; a new client is built
            // on each call, so shutting it down here affects no other download.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
            // Only failures are reported with status 1; a successful download ends with its last
            // progress report from writeToTemp.
            if (ret != 0) {
                bundle.putInt("errcode", ret);
                notifyStatus(1, bundle);
            }
        }
        return false;
    }

    /**
     * Does nothing and returns -7000 unless a save name is set or in-memory mode is on. In memory
     * mode no file is opened and the bytes go to a ByteArrayOutputStream; otherwise they go to the
     * temp file.
     */
    private int writeToTemp(InputStream responseStream, Bundle bundle, long length,
            AtomicLong temp_downloadedSize) {
        FileOutputStream fOutStream = null;
        ByteArrayOutputStream ramStream = null;
        int ret = -7000;
        if (mSaveName != null || isSaveDataInRam()) {
            byte[] buffer = new byte[1024];
            try {
                if (isSaveDataInRam()) {
                    ramStream = new ByteArrayOutputStream();
                } else {
                    File tempFile = new File(mTempPath + File.separator + TEMP_NAME);
                    // An old temp file is deleted first, so data from an earlier download is never
                    // kept or appended to.
                    if (tempFile.exists()) {
                        tempFile.delete();
                        fOutStream = new FileOutputStream(tempFile);
                    } else {
                        File dir = tempFile.getParentFile();
                        if (dir == null) {
                            File pathDir = new File(mSavePath);
                            if (pathDir != null && pathDir.isDirectory() && !pathDir.exists()) {
                                pathDir.mkdirs();
                            }
                        } else {
                            dir.mkdirs();
                        }
                        tempFile.createNewFile();
                        fOutStream = new FileOutputStream(tempFile);
                    }
                }
                long totalSize = 0;
                // One report with progress 0 comes before the first read, then one after each
                // chunk; for example a 2500-byte body read as 1024, 1024 and 452 bytes reports
                // 1024, 2048 and 2500.
                bundle.putLong(KEY_DONWLOAD_FILE_SIZE, length);
                bundle.putLong(KEY_DONWLOAD_PROGRESS, 0);
                notifyStatus(2, bundle);
                int read;
                while ((read = responseStream.read(buffer)) != -1) {
                    // The pause check comes after a chunk is read and before it is written, so
                    // that chunk is written after resuming unless a cancel arrived meanwhile.
                    if (isNeedSuspend()) {
                        suspendCurrentThread(true);
                    }
                    if (mIsCanceled) {
                        // the file is still closed in finally
                        return -5003;
                    }
                    if (fOutStream != null) {
                        fOutStream.write(buffer, 0, read);
                    }
                    if (ramStream != null) {
                        ramStream.write(buffer, 0, read);
                    }
                    totalSize += read;
                    if (temp_downloadedSize != null) {
                        temp_downloadedSize.addAndGet(read);
                    }
                    bundle.putLong(KEY_DONWLOAD_PROGRESS, totalSize);
                    notifyStatus(2, bundle);
                    Plog.i("HttpBase", "received 1k...");
                }
                if (fOutStream != null) {
                    fOutStream.flush();
                }
                if (ramStream != null) {
                    dataInRam = ramStream.toByteArray();
                }
                ret = 0;
            } catch (FileNotFoundException e) {
                ret = -7001;
                Plog.e("HttpBase", "file not found");
            } catch (final SocketException se) {
                ret = -5054;
                Plog.e("HttpBase", "socket transfer_error:" + se.getMessage());
            } catch (final SocketTimeoutException se) {
                ret = -5055;
                Plog.e("HttpBase", "socket timeout transfer_error:" + se.getMessage());
            } catch (final IOException e) {
                ret = -5056;
                Plog.e("HttpBase", "socket or file io transfer_error");
            } catch (final Exception e) {
                ret = -5000;
                Plog.e("HttpBase", "receive data transfer_error");
            } finally {
                if (fOutStream != null) {
                    try {
                        Plog.i("HttpBase", "closing file");
                        fOutStream.close();
                    } catch (IOException e) {
                        // A failed close replaces any earlier result with -7000, even a successful
                        // one.
                        ret = -7000;
                        Plog.e("HttpBase", "close file transfer_error");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * In memory mode this returns 0 without touching the disk. Otherwise it copies the temp file
     * to the destination and then deletes the temp file; the result of that delete is only logged.
     */
    private int copyTempFile() {
        int ret = -7000;
        if (!isSaveDataInRam()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                File f = new File(mTempPath + File.separator + TEMP_NAME);
                if (f.exists()) {
                    in = new FileInputStream(f);
                } else {
                    return -7001;
                }
                // External storage only chooses the branch: when it is mounted the destination is
                // mSavePath plus mSaveName, with parent directories created as needed; otherwise
                // openFileOutput writes mSaveName in the app's files directory and ignores
                // mSavePath.
                if (getSDPath() != null) {
                    // The full path is recorded before any bytes are copied, so getFullPath names
                    // the destination even when the copy later fails.
                    setFullPath(mSavePath + File.separator + mSaveName);
                    File saveFile = new File(getFullPath());
                    if (saveFile.exists()) {
                        saveFile.delete();
                        out = new FileOutputStream(saveFile);
                    } else {
                        File dir = saveFile.getParentFile();
                        if (dir == null) {
                            File pathDir = new File(mSavePath);
                            if (pathDir != null && pathDir.isDirectory() && !pathDir.exists()) {
                                pathDir.mkdirs();
                            }
                        } else {
                            dir.mkdirs();
                        }
                        saveFile.createNewFile();
                        out = new FileOutputStream(saveFile);
                    }
                } else {
                    setFullPath(mContext.getFilesDir().getAbsolutePath() + File.separator
                            + mSaveName);
                    // openFileOutput takes a bare file name, so mSaveName must not contain a path
                    // separator on this branch.
                    out = mContext.openFileOutput(mSaveName, 0);
                }
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // The temp file is deleted only after a complete copy; after an exception it stays
                // in the cache directory.
                boolean sue = f.delete();
                Plog.i("HttpBase",
                        "TEMP File transfer_delete:" + f.getAbsolutePath() + " suce=" + sue);
                ret = 0;
            } catch (FileNotFoundException e) {
                ret = -7001;
                Plog.e("HttpBase", "file not found");
            } catch (final IOException e) {
                ret = -7056;
                Plog.e("HttpBase", "file io transfer_error");
            } catch (final Exception e) {
                ret = -7000;
                Plog.e("HttpBase", "file op transfer_error");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        ret = -7000;
                        Plog.e("HttpBase", "close file transfer_error");
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        ret = -7000;
                        Plog.e("HttpBase", "close file transfer_error");
                    }
                }
            }
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns the external storage root when it is mounted, or null for any other state.
     */
    public String getSDPath() {
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = null;
            sdcardDir = Environment.getExternalStorageDirectory();
            return sdcardDir.toString();
        } else {
            return null;
        }
    }

    public void setFullPath(String path) {
        mFullPath = path;
    }

    /**
     * Never returns null: before any file copy it returns an empty string.
     */
    public String getFullPath() {
        String ret = "";
        if (mFullPath != null) {
            ret = mFullPath;
        }
        return ret;
    }

    /**
     * Drops the reference to the last in-memory download so the array can be collected;
     * getDataInRam then returns null.
     */
    public void releaseDataInRam() {
        setDataInRam(null);
    }

    private void setDataInRam(byte[] dataInRam) {
        this.dataInRam = dataInRam;
    }

    public byte[] getDataInRam() {
        return dataInRam;
    }

    /**
     * Must be set before doGetFile, since it switches both the write step and the copy step.
     */
    public void setSaveDataInRam(boolean saveDataInRam) {
        this.saveDataInRam = saveDataInRam;
    }

    public boolean isSaveDataInRam() {
        return saveDataInRam;
    }

    /**
     * The wait and notifyAll use this object's monitor, the same one isCanceled and cancelGet
     * lock. cancelGet notifies, so a paused download also wakes on a cancel.
     */
    private void suspendCurrentThread(boolean isSuspend) {
        synchronized (this) {
            if (isSuspend) {
                try {
                    // The loop re-checks both flags, so a spurious wakeup does not end the pause;
                    // an interrupt ends the wait and the download carries on.
                    while (isNeedSuspend && !mIsCanceled) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                notifyAll();
            }
        }
    }

    /**
     * Setting true takes effect at the next chunk the reader receives; setting false wakes a
     * reader already waiting.
     */
    public void setNeedSuspend(boolean isNeedSuspend) {
        this.isNeedSuspend = isNeedSuspend;
        if (!isNeedSuspend) {
            suspendCurrentThread(false);
        }
    }

    public boolean isNeedSuspend() {
        return isNeedSuspend;
    }

}
