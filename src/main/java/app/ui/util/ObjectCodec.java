/*
 * Converts an object to text and back: serialize writes it with Java object serialization and
 * encodes the bytes through TextCodec, and deserialize decodes the text and reads the object.
 * serialize returns null on an IOException, and deserialize also on ClassNotFoundException; both
 * errors are only printed, never rethrown.
 */
package app.ui.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.util.TextCodec;

public class ObjectCodec {

    public static String serialize(Object object){
        ObjectOutputStream out = null;
        ByteArrayOutputStream baos = null;
        try{
            baos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(baos);
            // A non-serializable object in the graph makes writeObject throw
            // NotSerializableException, which is an IOException, so serialize then returns null.
            out.writeObject(object);
            return TextCodec.encode(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (out != null){
                    out.close();
                }
                if (baos != null){
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The cast to T is unchecked, so a stored object of another type shows up as a
     * ClassCastException where the caller uses the result.
     */
    public static <T extends Serializable> T deserialize(String encode,Class<T> clz){
        ObjectInputStream in = null;
        // Decoding runs before the try block, so any exception from TextCodec.decode reaches the
        // caller instead of producing null.
        byte data[] = TextCodec.decode(encode);
        try{
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            return (T)in.readObject();
        }catch (IOException e1){
            e1.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
