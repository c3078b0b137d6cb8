package app.push;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Keeps one JCE struct per cache type in a file under the app's files dir (push data waiting to
 * be sent again, e.g. reports of type 4).
 */
public class PushDataCache {

    private static final String TAG = "PushDataCache";
    private static final String DIR_NAME = "push_data_cache";

    /**
     * Writes the struct as the cache of the type, replacing what was there. False when it could
     * not be written.
     */
    public static synchronized boolean saveStruct(PrileLia struct, int type) {
        if (struct == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            JceOutputStream os = new JceOutputStream();
            os.setServerEncoding("UTF-8");
            struct.writeTo(os);
            out = new FileOutputStream(getFile(type));
            out.write(os.toByteArray());
            return true;
        } catch (Throwable t) {
            FileLog.logError(TAG, "saveStruct " + type + " " + t);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Reads the cache of the type into struct; struct is left as it is when there is none.
     */
    public static synchronized void loadStruct(int type, PrileLia struct) {
        File file = getFile(type);
        if (struct == null || !file.exists()) {
            return;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            JceInputStream is = new JceInputStream(bytes.toByteArray());
            is.setServerEncoding("UTF-8");
            struct.readFrom(is);
        } catch (Throwable t) {
            FileLog.logError(TAG, "loadStruct " + type + " " + t);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Deletes the cache of the type.
     */
    public static synchronized void clearCache(int type) {
        File file = getFile(type);
        if (file.exists() && !file.delete()) {
            FileLog.logError(TAG, "clearCache " + type + " failed");
        }
    }

    private static File getFile(int type) {
        File dir = new File(PushCore.getContext().getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "cache_" + type);
    }
}
