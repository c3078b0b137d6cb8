/*
 * Keeps a record of claimed game packages, keyed by package name, in one serialized HashMap file
 * under the app's external files directory. A static map caches the file and is loaded on first
 * use by any of the three record methods. saveRecord adds or overwrites an entry with the current
 * time and login type, then rewrites the whole file. Reading resolves only the HashMap and String
 * classes.
 */
package com.tencent.belnonor.apps.gamereservate.gamepackage;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.ReceiveGamePackageInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

/**
 * 记录“领取”时，游戏的领号record到外部存储
 */
public class GamePackageRecordStore {
    /**
     * key: ReceiveGamePackageInfo#packageName, value: "时间,登录类型"
     */
    private static HashMap<String, String> mMap;


    /**
     * An empty or null gid returns false before the file is loaded; otherwise an entry counts as
     * recorded if it has any value.
     */
    public static boolean isRecorded(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return false;
        }

        if (mMap == null) {
            mMap = loadRecords();
        }

        return mMap.get(gid) != null;
    }


    /**
     * Splits the stored value on commas. "12345,1" gives ["12345","1"], while "12345" gives null,
     * as does a missing entry or an empty gid.
     */
    public static String[] getRecordTarget(String gid) {
        if (TextUtils.isEmpty(gid)) {
            return null;
        }

        if (mMap == null) {
            mMap = loadRecords();
        }

        String result = mMap.get(gid);
        FileLog.logInfoByObject(GamePackageRecordStore.class, "target=" + result);
        if (result == null) {
            return null;
        } else {
            String[] p = result.split(",");
            return p.length < 2 ? null : p;
        }
    }


    /**
     * Keyed by packageName, so claiming the same package again overwrites the earlier entry. Every
     * call rewrites the full map to disk.
     */
    public static void saveRecord(@NonNull ReceiveGamePackageInfo info) {
        if (mMap == null) {
            mMap = loadRecords();
        }

        final long time = System.currentTimeMillis();
        String key = info.packageName;
        // The value is "<millis>,<login type>", the format getRecordTarget splits; the earlier
        // time is used only to log how long the save took.
        String value = System.currentTimeMillis() + "," + GameAccountManager.getInstance().getLoginType();
        mMap.put(key, value);

        // If the write fails, the new entry stays in the in-memory map, so lookups still see it
        // until the process restarts.
        boolean result = writeRecords(mMap);
        FileLog.logInfoByObject(GamePackageRecordStore.class, "mMap:" + mMap);
        FileLog.logInfoByObject(GamePackageRecordStore.class, "save result=" + result + " 耗时=" + (System.currentTimeMillis() - time));
    }


    /**
     * 加载记录
     */
    public static HashMap<String, String> loadRecords() {
        // Starts empty, so a missing file or any read error yields an empty map; because callers
        // cache it in mMap, the file is not read again.
        HashMap<String, String> result = new HashMap<>();
        File externalDir = AppContext.context.getExternalFilesDir("");
        File records = new File(externalDir + File.separator + "GAME_PACKAGE_RECORDS");
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            if (records.exists()) {
                fileInputStream = new FileInputStream(records);
                // Any class other than HashMap or String raises InvalidClassException, which is
                // caught below, so the method returns an empty map.
                objectInputStream = new ObjectInputStream(fileInputStream) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
                            throw new InvalidClassException(name);
                        }
                        return super.resolveClass(desc);
                    }
                };
                result = (HashMap<String, String>) objectInputStream.readObject();
            }
            FileLog.logInfoByObject(GamePackageRecordStore.class, result + "");
        } catch (Exception e) {
            FileLog.logErrorByObject(GamePackageRecordStore.class, e.toString());
        } finally {
            // Closing the ObjectInputStream also closes the wrapped file stream, so the file
            // stream is closed directly only when wrapping it failed.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    FileLog.logErrorByObject(GamePackageRecordStore.class, e.toString());
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    FileLog.logErrorByObject(GamePackageRecordStore.class, e.toString());
                }
            }
        }
        return result;
    }


    /**
     * 记录
     */
    public static boolean writeRecords(HashMap<String, String> map) {
        // Returns true only if writeObject completed; opening the FileOutputStream truncates the
        // file, so the old contents are always replaced by the full map, and errors on close are
        // logged without changing the result.
        boolean result = false;
        File externalDir = AppContext.context.getExternalFilesDir("");
        File records = new File(externalDir + File.separator + "GAME_PACKAGE_RECORDS");
        ObjectOutputStream objectOutputStream = null;
        try {
            if (!records.exists()) {
                records.createNewFile();
            }
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(records));
            objectOutputStream.writeObject(map);
            result = true;
        } catch (Exception e) {
            FileLog.logErrorByObject(GamePackageRecordStore.class, e.toString());
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    FileLog.logErrorByObject(GamePackageRecordStore.class, e.toString());
                }
            }
        }
        return result;
    }

}
