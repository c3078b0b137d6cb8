package ui;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Developer switches kept in a text file on external storage, one "key:value" per line. The debug
 * page writes the file; debug builds read it to force the sync-init page, its reflow, the MIUI
 * home, or a model and IMEI to report. No key is part of another, since lines are matched with
 * contains().
 */
public final class DebugFlags {

    private static final String TAG = "DebugFlags";

    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "belnonor_debug_flags.txt";

    public static final String KEY_DEBUG_SYNC_INIT = "sync_init_debug";
    public static final String KEY_MIUI_VERSION = "miui_version_debug";
    public static final String KEY_SYNC_INIT_REFLOW = "reflow_debug";
    public static final String KEY_MODEL = "model_debug";
    public static final String KEY_MANUFACTURER = "manufacturer_debug";
    public static final String KEY_IMEI = "imei_debug";

    private DebugFlags() {
    }

    /**
     * True when the file sets the key to "true".
     */
    public static boolean isEnabled(String key) {
        return "true".equals(read(key));
    }

    /**
     * The model written by the debug page, "" when none is set.
     */
    public static String getDebugModel() {
        String value = read(KEY_MODEL);
        return value == null ? "" : value;
    }

    /**
     * The IMEI set in the file, "" when none is set.
     */
    public static String getDebugImei() {
        String value = read(KEY_IMEI);
        return value == null ? "" : value;
    }

    /**
     * Value of the first line holding the key, or null when the file or the key is missing.
     */
    private static String read(String key) {
        File f = new File(FILE_PATH);
        if (!f.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (TextUtils.isEmpty(line) || !line.contains(key)) {
                    continue;
                }
                String[] parts = line.split(":");
                return parts.length > 1 ? parts[1] : "";
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, t.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    FileLog.logError(TAG, e.toString());
                }
            }
        }
        return null;
    }
}
