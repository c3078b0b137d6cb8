/*
 * Saves and loads single objects with Java serialization, using files in the app's private storage
 * reached through AppContext.context. Both methods swallow every failure after printing its stack
 * trace. readObject then returns null and writeObject simply returns, so callers cannot tell a
 * missing file from a failed read or write.
 */
package app.obterel.convert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import app.AppContext;

public class ObjectFileStore {
    public static Object readObject(String filename) {

        // getFileStreamPath maps the name into the app's files directory, so a missing file
        // returns null before any stream is opened.
        File file = AppContext.context.getFileStreamPath(filename);
        if (file != null) {
            if (!file.exists())
                return null;

            FileInputStream in = null;
            ObjectInputStream objIn = null;
            try {
                in = AppContext.context.openFileInput(filename);
                objIn = new ObjectInputStream(in);
                Object sdk = objIn.readObject();
                objIn.close();
                in.close();
                return sdk;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (objIn != null) {
                    try {
                        objIn.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return null;
    }

    public static void writeObject(Object object, String filename) {
        FileOutputStream out = null;
        ObjectOutputStream objOut = null;

        try {
            // Mode 0 is Context.MODE_PRIVATE, so the file is private to the app and any existing
            // content is replaced.
            out = AppContext.context.openFileOutput(filename, 0);
            objOut = new ObjectOutputStream(out);
            // The object and everything it references must be serializable; otherwise the
            // exception is caught and only printed.
            objOut.writeObject(object);
            objOut.close();
            out.close();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (objOut != null) {
                try {
                    objOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
