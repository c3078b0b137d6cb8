/*
 * Converts objects to and from byte arrays with Java object serialization; the report store keeps
 * its entries as these blobs. I/O and missing-class failures are printed and turned into null. Any
 * other throwable is rethrown after the stream is closed.
 */
package app.recommend2;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class Serializer {
    /**
     * The object graph must be Serializable. Otherwise NotSerializableException, an IOException,
     * makes the result null.
     */
    public static byte[] serialize(Object object) {
        byte[] bytes;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // Flushing pushes buffered block data into bos before toByteArray copies it.
            out.flush();
            bytes = bos.toByteArray();
            try {
                bos.close();
            } catch (IOException ignored) {
            }
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
            try {
                bos.close();
            } catch (IOException ignored) {
            }
        } catch (Throwable th) {
            try {
                bos.close();
            } catch (IOException ignored) {
            }
            // Throwables other than IOException, such as runtime exceptions, reach the caller.
            throw th;
        }
        return bytes;
    }

    public static Object deserialize(byte[] bs) {
        Object object;
        // A null array throws NullPointerException here, before the try, so callers must pass a
        // real blob.
        ByteArrayInputStream bis = new ByteArrayInputStream(bs);
        ObjectInput input = null;
        try {
            input = new ObjectInputStream(bis);
            // Truncated or corrupt bytes raise IOException, and a class not present in this
            // process raises ClassNotFoundException; both yield null.
            object = input.readObject();
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            object = null;
            Log.i("ReportDBTest", "error = " + e.getMessage());
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            object = null;
            Log.i("ReportDBTest", "error = " + e.getMessage());
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable th) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            throw th;
        }
        return object;
    }
}
