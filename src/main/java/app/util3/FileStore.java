/*
 * Saves and loads single objects with Java serialization, in app-private files opened through
 * AppContext.context. A read returns what the last write stored under the same name. Neither
 * method reports failure to its caller.
 */
package app.util3;

import android.content.Context;

import app.AppContext;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * File I/O
 */
public class FileStore {

    /**
     * Read object from file, null on any failure
     */
    public static Object readFromFile(String fileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            // A missing file, a corrupt stream or a class that no longer matches the stored one
            // all end in the catch and give null.
            fis = AppContext.context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            ois.close();
            fis.close();
            return obj;
        } catch (Throwable e) {
            e.printStackTrace();
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Closing ois also closes fis. fis is closed on its own for the case where the
            // ObjectInputStream constructor failed and ois is still null.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Write an object to file
     */
    public static void writeToFile(String fileName, Object obj) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file with that name. obj and everything it
            // references must be Serializable, or the write fails with only a printed stack trace.
            fos = AppContext.context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
