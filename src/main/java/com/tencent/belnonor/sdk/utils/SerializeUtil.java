/*
 * Persists one Java-serialized object per file and reads it back. saveObject2 deletes any existing
 * file, recreates it with its parent directories through ensureFileExists, and writes the object;
 * getObject2 reads the first object from the file. Checked errors while opening or serializing are
 * logged rather than thrown, so a failed read returns null; only errors while closing the streams
 * escape as IOException.
 */
package com.tencent.belnonor.sdk.utils;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * <p>
 * Saves objects to files and reads them back.
 * 
 */
public class SerializeUtil {
    public static void saveObject2(String filePath, Object object) throws IOException {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // Deleting first means a failed write leaves no old copy behind, so a later getObject2
            // returns null rather than earlier data.
            FileUtils.deleteFile(filePath);
            File fXML = new File(filePath);
            ensureFileExists(fXML);

            fos = new FileOutputStream(fXML);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.flush();
        } catch (FileNotFoundException e) {
            FileLog.logError("SerialzeUtil", "saveObject():" + e.toString());
        } catch (IOException e) {
            FileLog.logError("SerialzeUtil", "saveObject():" + e.toString());
        } finally {
            // The file stream is closed before the object stream, and either close may throw out
            // of the method.
            if (fos != null)
                fos.close();
            if (oos != null)
                oos.close();
        }
    }

    public static Object getObject2(String filePath) throws IOException {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object object = null;
        try {
            fis = new FileInputStream(filePath);
            ois = new ObjectInputStream(fis);
            // Only the first object in the file is read; the caller must cast it to the type that
            // was saved.
            object = ois.readObject();
        } catch (StreamCorruptedException e) {
            FileLog.logError("SerialzeUtil", "getObject():" + e.toString());
        } catch (FileNotFoundException e) {
            FileLog.logError("SerialzeUtil", "getObject():" + e.toString());
        } catch (IOException e) {
            FileLog.logError("SerialzeUtil", "getObject():" + e.toString());
        } catch (ClassNotFoundException e) {
            FileLog.logError("SerialzeUtil", "getObject():" + e.toString());
        } finally {
            if (fis != null)
                fis.close();
            if (ois != null)
                ois.close();
        }
        return object;
    }

    private static boolean ensureFileExists(File f) throws IOException {
        boolean res = false;
        if (!f.exists()) {
            // Creates missing parent directories first, since createNewFile fails when the
            // directory does not exist.
            f.getParentFile().mkdirs();
            res = f.createNewFile();
        } else {
            res = true;
        }
        return res;
    }
}
