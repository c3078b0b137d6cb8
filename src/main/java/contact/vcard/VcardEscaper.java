/*
 * Escapes text for vCard values and partly reverses it. escape backslash-prefixes backslash,
 * semicolon and comma and writes CR and LF as \r and \n. unescape undoes only the first three and
 * turns raw CR and LF into spaces, so an escaped \n stays two characters.
 */
package contact.vcard;

import android.text.TextUtils;

public class VcardEscaper {
    private static final char[] ESCAPE_CHARS = new char[]{'\\', ';', '\r', '\n', ','};

    public static String escape(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < str.length(); j++) {
            char c = str.charAt(j);
            for (int i = 0; ESCAPE_CHARS != null && i < ESCAPE_CHARS.length; i++) {
                if (c == ESCAPE_CHARS[i]) {
                    if (c == '\r') {
                        sb.append('\\');
                        sb.append('r');
                    } else if (c == '\n') {
                        sb.append('\\');
                        sb.append('n');
                    } else {
                        sb.append('\\');
                    }
                }
            }
            if (!(c == '\r' || c == '\n')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * A value shaped like ";...;;;" keeps its leading ';' and trailing ";;;" as separators, and
     * only the inner part is unescaped; e.g. ";a\,b;;;" gives ";a,b;;;". An empty inner part
     * returns the input as is, and null or empty input gives "".
     */
    public static String unescape(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (str.startsWith(";") && str.endsWith(";;;")) {
            String substring = str.substring(1, str.length() - 3);
            if (TextUtils.isEmpty(substring)) {
                return str;
            }
            return ";" + replaceEscapes(substring) + ";;;";
        }
        return replaceEscapes(str);
    }

    /**
     * The replacements run in this order, so the characters backslash, backslash, semicolon become
     * backslash, semicolon: the \; pair is consumed before \\ is looked for.
     */
    private static String replaceEscapes(String s) {
        if (s.contains("\\;")) {
            s = s.replace("\\;", ";");
        }
        if (s.contains("\\,")) {
            s = s.replace("\\,", ",");
        }
        if (s.contains("\\\\")) {
            s = s.replace("\\\\", "\\");
        }
        if (s.contains("\r")) {
            s = s.replace("\r", " ");
        }
        if (s.contains("\n")) {
            return s.replace("\n", " ");
        }
        return s;
    }
}
