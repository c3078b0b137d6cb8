/*
 * Decodes quoted-printable bytes in place and can then turn the decoded prefix into a String.
 * decodeQuotedPrintable overwrites the caller's array from the front and reports how many leading
 * bytes are valid, and decodeToString reads exactly that many.
 */
package contact.vcard;

import java.io.UnsupportedEncodingException;

public class QuotedPrintableDecoder {
    private static int lastDecodedLength;

    /**
     * Decodes quoted-printable data in place and returns the decoded length.
     */
    public static int decodeQuotedPrintable(byte[] encoded) {
        int inputLength = encoded.length;
        int outputLength = 0;
        for (int i = 0; i < inputLength; i++) {
            // An '=' needs two more bytes after it, and only uppercase hex is accepted, so "=3d"
            // or an '=' near the end is kept as a literal '='; e.g. "=41=\r\nB" decodes to "AB".
            if (encoded[i] == '=' && inputLength - i > 2) {
                if (encoded[i + 1] == '\r' && encoded[i + 2] == '\n') {
                    // soft line break
                    i += 2;
                    continue;
                } else if (isHexDigit(encoded[i + 1]) && isHexDigit(encoded[i + 2])) {
                    encoded[outputLength] = (byte) ((hexValue(encoded[i + 1]) * 16) + hexValue(encoded[i + 2]));
                    outputLength++;
                    i += 2;
                    continue;
                }
            }
            // Any other byte survives only if it is printable ASCII (32 to 127), tab, CR or LF;
            // bytes 128 and up and other control bytes are dropped. outputLength never passes i,
            // so writes never overtake unread input.
            if ((encoded[i] >= 32 && encoded[i] <= Byte.MAX_VALUE) || encoded[i] == 9 || encoded[i] == '\r' || encoded[i] == '\n') {
                int outputLength2 = outputLength + 1;
                encoded[outputLength] = encoded[i];
                outputLength = outputLength2;
            }
        }
        return outputLength;
    }

    public static String decodeToString(byte[] encoded, String originalCharset) {
        int decodedLength = decodeQuotedPrintable(encoded);
        try {
            return new String(encoded, 0, decodedLength, originalCharset);
        } catch (UnsupportedEncodingException e) {
            return new String(encoded, 0, decodedLength);
        }
    }

    private static boolean isHexDigit(byte value) {
        return (value >= 48 && value <= 57) || (value >= 65 && value <= 70);
    }

    private static byte hexValue(byte value) {
        return (byte) Character.digit((char) value, 16);
    }
}
