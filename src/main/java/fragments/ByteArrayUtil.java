package fragments;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts between byte arrays and lists of byte values (0 to 255), the form in which encoded
 * structs travel through the Flutter channels and the share payloads.
 */
public class ByteArrayUtil {

    /**
     * @return one value per byte, each between 0 and 255; an empty list for null
     */
    public static List<Integer> toIntList(byte[] bytes) {
        List<Integer> values = new ArrayList<Integer>(bytes == null ? 0 : bytes.length);
        if (bytes != null) {
            for (byte b : bytes) {
                values.add(b & 0xFF);
            }
        }
        return values;
    }

    /**
     * @return the bytes of the values (each kept to its low 8 bits); an empty array for null
     */
    public static byte[] toByteArray(List<Integer> values) {
        if (values == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            Integer value = values.get(i);
            bytes[i] = (byte) (value == null ? 0 : value.intValue());
        }
        return bytes;
    }
}
