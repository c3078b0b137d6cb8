/*
 * Appends log messages to one fixed file on external storage as length-prefixed Base64 records.
 * The directory and file paths are fixed once when the class loads. Every write goes through one
 * synchronized method, so a record is never split by a concurrent write. Input that cannot be
 * written is dropped without telling the caller: storage that is not mounted, an empty message, or
 * an I/O error.
 */
package com.tencent.qqpim.apps.mergecontact;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.common.ByteUtil;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Util that writes function call stack logs to a file on external storage.
 */
public final class FuncStackFileUtil {
    private static final String logDir;

    private static final String logFilePath;

    static {
        // Built from the storage root at class load, so a root that changes later is not picked
        // up.
        logDir = Environment.getExternalStorageDirectory().getPath() + "/belnonor_func_stack/";
        logFilePath = logDir + "func_call_stack.log";
    }

    /**
     * 写LogMessage到本地
     */
    public static void writeLog(String msg) {
        writeLogToFile(msg);
    }

    public synchronized static String getLogFilePath() {
        Logger.i("FuncStackFileUtil", "logFilePathInInterval = " + logFilePath);
        return logFilePath;
    }

    /**
     * Each entry is written as its own record; because this method is not synchronized, records
     * from other threads may land between entries of one list, and null or empty entries are
     * skipped.
     */
    public static void writeLogs(List<String> logs) {
        if (logs != null) {
            int size = logs.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    writeLogToFile(logs.get(i));
                }
            }
        }
    }

    /**
     * Synchronized on the class so appends from different threads do not interleave inside one
     * record.
     */
    private synchronized static void writeLogToFile(String msg) {
        if (!FileUtils.isExternalStorageMounted()) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            Log.e("Plog", "writeLogToFile logmsg null");
            return;
        }

        // Creates the directory on demand; if a plain file already has that name, mkdirs cannot
        // replace it and opening the stream fails into the catch below.
        File file = new File(logDir);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }

        FileOutputStream fileOutputStream = null;
        OutputStream ops = null;

        try {
            // Base64 removes raw newlines and binary bytes from the text; the encoded length, not
            // the character count, becomes the prefix, so a 3-byte UTF-8 message gives a 4-byte
            // payload.
            byte[] bs = Base64Util.encode(msg.getBytes("utf-8"));
            if (bs == null) {
                return;
            }
            // Opened in append mode so earlier records are kept and the file grows record by
            // record.
            fileOutputStream = new FileOutputStream(logFilePath, true);
            // length prefix followed by the encoded message
            fileOutputStream.write(ByteUtil.intToBytes(bs.length));
            fileOutputStream.write(bs);
            fileOutputStream.flush();
        } catch (Exception e) {
            // Errors are only printed; the caller gets no sign that the record was lost.
            e.printStackTrace();
        } finally {
            closeQuietly(ops);
            closeQuietly(fileOutputStream);
        }
    }

    private static void closeQuietly(OutputStream fileOutputStream) {
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
