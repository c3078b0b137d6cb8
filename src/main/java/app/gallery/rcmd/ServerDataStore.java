package app.gallery.rcmd;

import android.text.TextUtils;
import android.util.Base64;

import app.syncdata.GameInfoItem;
import app.syncdata.LocalDataItem;
import app.util.CodecUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ServerDataStore {
    public static final String TAG = "a";

    /**
     * A null list is logged and leaves the stored value; an empty list is still stored.
     */
    public void saveServerData(List<GameInfoItem> data) {
        if (data == null) {
            FileLog.logError(TAG, "saveServerData,data is null!");
            return ;
        }
        String sp = serialize(data);
        FileLog.logInfo(TAG, "saveServerData sp=" + sp);
        SharedPrefsSettings.getInstance().putString("C_G_R_S_D", sp);
    }

    /**
     * Returns null when nothing is stored or the stored text cannot be read back.
     */
    public List<GameInfoItem> loadServerData() {
        String serializeInfo = SharedPrefsSettings.getInstance().getString("C_G_R_S_D", "");
        if (TextUtils.isEmpty(serializeInfo)) {
            FileLog.logInfo(TAG, "getServerData,sp is empty");
            return null;
        }
        List<GameInfoItem> data = (List<GameInfoItem>) deserialize(serializeInfo);
        FileLog.logInfo(TAG, "getServerData " + data);
        return data;
    }

    /**
     * Unlike saveServerData, empty lists are also rejected, so the key keeps its old value.
     */
    public void saveLocalData(List<LocalDataItem> data) {
        if (data == null || data.isEmpty()) {
            FileLog.logError(TAG, "saveLocalData,data is null!");
            return ;
        }
        String sp = serialize(data);
        SharedPrefsSettings.getInstance().putString("C_G_R_L_D", sp);
    }

    public List<LocalDataItem> loadLocalData() {
        String serializeInfo = SharedPrefsSettings.getInstance().getString("C_G_R_L_D", "");
        if (TextUtils.isEmpty(serializeInfo)) {
            FileLog.logInfo(TAG, "getLocalData,sp is empty");
            // With nothing stored, falls back to the local index instead of returning null.
            return LocalMediaIndex.loadLocalItems(0L);
        }
        List<LocalDataItem> data = null;
        Object object = deserialize(serializeInfo);
        // Anything that is not a List, including a failed read, yields null.
        if (object instanceof List<?>) {
            data = (List<LocalDataItem>) object;
        }
        FileLog.logInfo(TAG, "getLocalData " + data);
        return data;
    }

    /**
     * Returns null if writing fails; callers store whatever comes back.
     */
    private String serialize(Object object) {
        String sp = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;

        try {
            // serialize
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            sp = CodecUtils.decryptBytesToString(baos.toByteArray());

        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
            sp = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    // IO管道关闭不影响主逻辑
                    FileLog.logError(TAG, e.toString());
                }
            }

            if (oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    // IO管道关闭不影响主逻辑，这里仅打印异常
                    FileLog.logError(TAG, e.toString());
                }
            }
        }
        return sp;
    }

    private Object deserialize(String ser) {
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        Object object = null;
        try {
            // deserialize
            byte[] bfile = Base64.decode(ser, Base64.DEFAULT);
            bais = new ByteArrayInputStream(bfile);
            ois = new ObjectInputStream(bais);
            object = ois.readObject();

        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
            object = null;
        } finally {
            if (bais != null) {
                try {
                    bais.close();
                } catch (Exception e) {
                    // IO管道关闭不影响主逻辑
                    FileLog.logError(TAG, e.toString());
                }
            }

            if (ois != null) {
                try {
                    ois.close();
                } catch (Exception e) {
                    // IO管道关闭不影响主逻辑
                    FileLog.logError(TAG, e.toString());
                }
            }
        }
        return object;
    }
}
