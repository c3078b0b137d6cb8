/*
 * Wraps Java object serialization to and from streams and byte arrays, turning every checked
 * failure into SerializationException.
 */
package app.news.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SerializeUtil {

    public static void writeTo(Serializable o, OutputStream stream){
        try {
            new ObjectOutputStream(stream).writeObject(o);
        } catch (IOException e) {
            throw new SerializationException(e);
        }

    }

    /**
     * 512 is only the initial buffer capacity; the buffer grows as needed.
     */
    public static byte[] toBytes(Serializable o){
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
        SerializeUtil.writeTo(o, buffer);
        return buffer.toByteArray();
    }

    /**
     * The cast to T is unchecked, so a type mismatch only shows up as a ClassCastException where
     * the caller uses the result. Any exception while reading, including a missing class, becomes
     * SerializationException.
     */
    public static <T> T readFrom(InputStream inputStream){
        try {
            return (T) new ObjectInputStream(inputStream).readObject();
        } catch (Exception e) {
            throw new SerializationException(e);
        }

    }

    public static <T> T fromBytes(byte[] bytes){
        return (T) readFrom(new ByteArrayInputStream(bytes));
    }

}
