package com.tencent.wscl.common.util;

import android.text.format.DateFormat;
import android.util.Log;

import com.tencent.wscl.wslib.platform.EncryptTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

/**
 * Debug log file of the transfer module. Lines are appended to one file in the current ("a")
 * folder, which LogFileManager uploads when a transfer fails; files awaiting a retry are kept in
 * the backup ("b") folder. Nothing is written until setLogPath has been called.
 * <p>
 * With encryption on, each line is written as a 4-byte little-endian length followed by the line
 * encrypted with EncryptTool and the CryptoUtil key, the framing LogFileManager decrypts. Without it the line
 * is written as plain UTF-8 text.
 */
public class DebugLogUtil {

    private static final String TAG = "DebugLogUtil";

    private static final String LOG_SUFFIX = ".log";

    private static boolean encrypt = true;

    /** Folder of the current log file; null until setLogPath. */
    private static String currentFolder;

    /** Name of the current log file inside currentFolder; null until the first line is written. */
    private static String logFileName;

    public static synchronized void setEncrypt(boolean on) {
        encrypt = on;
    }

    /**
     * Sets the folders and creates them. The backup folder is passed first and the folder of the
     * current log file second.
     */
    public static synchronized void setLogPath(String backupFolder, String currentLogFolder) {
        new File(backupFolder).mkdirs();
        new File(currentLogFolder).mkdirs();
        if (!currentLogFolder.equals(currentFolder)) {
            logFileName = null;
        }
        currentFolder = currentLogFolder;
    }

    /**
     * True once a log folder is set, so lines are being written.
     */
    public static synchronized boolean isLogOn() {
        return currentFolder != null;
    }

    /**
     * Name (without folder) of the file lines are written to, or null while none was started.
     */
    public static synchronized String getLogFileName() {
        return logFileName;
    }

    /**
     * Appends one line, stamped with the time and the tag. Failures are only reported to logcat:
     * logging never breaks the caller.
     */
    public static synchronized void log(String tag, String msg) {
        if (currentFolder == null) {
            return;
        }
        if (logFileName == null) {
            logFileName = DateFormat.format("yyyyMMddkkmmss", new Date()) + LOG_SUFFIX;
        }
        String line = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()) + " " + tag + " : " + msg + "\r\n";

        OutputStream out = null;
        try {
            byte[] data = line.getBytes("UTF-8");
            if (encrypt) {
                data = EncryptTool.encryptBytes(data, CryptoUtil.getKey());
                if (data == null) {
                    Log.e(TAG, "log() encrypt failed");
                    return;
                }
            }
            out = new FileOutputStream(new File(currentFolder, logFileName), true);
            if (encrypt) {
                out.write(lengthBytes(data.length));
            }
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "log() " + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "log() close " + e.toString());
                }
            }
        }
    }

    /**
     * Little-endian, lowest byte first.
     */
    private static byte[] lengthBytes(int length) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (length & 0xff);
        bytes[1] = (byte) ((length >> 8) & 0xff);
        bytes[2] = (byte) ((length >> 16) & 0xff);
        bytes[3] = (byte) ((length >> 24) & 0xff);
        return bytes;
    }
}
