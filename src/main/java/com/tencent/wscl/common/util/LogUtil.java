package com.tencent.wscl.common.util;

import android.util.Base64;
import android.util.Log;

import com.tencent.wscl.wslib.platform.EncryptTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger of the transfer module with two switchable outputs: logcat, and a log file whose path
 * the module sets. File lines are encrypted unless setLogEncrypt(false) was called; an encrypted
 * line is the Base64 text of the line encrypted with the default key.
 */
public class LogUtil {

    /** Tag used by the form that takes no tag of its own. */
    private static final String DEFAULT_TAG = "LogUtil";

    private static volatile boolean logcatSwitch = true;
    private static volatile boolean logFileSwitch = false;
    private static volatile boolean logEncrypt = true;
    private static volatile String logFilePath;

    public static void setLogcatSwitch(boolean on) {
        logcatSwitch = on;
    }

    public static boolean getLogcatSwitch() {
        return logcatSwitch;
    }

    public static void setLogFileSwitch(boolean on) {
        logFileSwitch = on;
    }

    public static boolean getLogFileSwitch() {
        return logFileSwitch;
    }

    /**
     * Full path of the file the lines are appended to; missing parent folders are created on the
     * first write.
     */
    public static void setLogFilePath(String path) {
        logFilePath = path;
    }

    public static void setLogEncrypt(boolean encrypt) {
        logEncrypt = encrypt;
    }

    public static void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    /**
     * Info line under the default tag, for callers that give none.
     */
    public static void i(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    /**
     * Logs the throwable with its stack trace at error level.
     */
    public static void e(String tag, Throwable tr) {
        write(Log.ERROR, tag, Log.getStackTraceString(tr));
    }

    private static void write(int priority, String tag, String msg) {
        String text = String.valueOf(msg);
        if (logcatSwitch) {
            Log.println(priority, tag, text);
        }
        String path = logFilePath;
        if (logFileSwitch && path != null) {
            appendToFile(path, priority, tag, text);
        }
    }

    /**
     * Synchronized so lines of different threads are not interleaved. Write failures are only
     * reported to logcat: logging never breaks the caller.
     */
    private static synchronized void appendToFile(String path, int priority, String tag, String msg) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + levelChar(priority) + "/" + tag + ": " + msg;
        if (logEncrypt) {
            byte[] encrypted;
            try {
                encrypted = EncryptTool.encryptBytesWithDefaultKey(line.getBytes("UTF-8"));
            } catch (IOException e) {
                encrypted = null;
            }
            if (encrypted == null) {
                Log.e(DEFAULT_TAG, "appendToFile encrypt failed");
                return;
            }
            line = Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }

        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(line);
            writer.write("\n");
            writer.flush();
        } catch (IOException e) {
            Log.e(DEFAULT_TAG, "appendToFile failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(DEFAULT_TAG, "appendToFile close failed: " + e);
                }
            }
        }
    }

    private static char levelChar(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            default:
                return 'A';
        }
    }
}
