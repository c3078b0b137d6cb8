package com.tencent.transfer.services.dataprovider.dao.util;

import android.util.Base64;

import com.tencent.transfer.services.dataprovider.object.CalendarComponent;
import com.tencent.transfer.services.dataprovider.object.CalendarProperty;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Turns entities into vCard-style text blocks (BEGIN:VXXX ... END:VXXX) and back. One subclass
 * per kind of data writes and reads its block; the property lines are parsed here. The text is
 * built in the shared buffer, so compose and parse on one instance must not overlap.
 */
public abstract class VCardBase {

    protected final StringBuilder buffer = new StringBuilder();

    /**
     * Converter for a vCard type as the data providers number them: 2 messages, 4 call log,
     * 5 bookmarks, 6 calendar. Null for any other type, which has no converter here.
     */
    public static VCardBase getInstance(int type) {
        switch (type) {
            case 2:
                return new VCard4SMS();
            case 4:
                return new VCard4CallLog();
            case 5:
                return new VCard4Bookmark();
            case 6:
                return new VCard4Calendar();
            default:
                return null;
        }
    }

    /**
     * The entity as UTF-8 vCard text, with every property; null for a null entity.
     */
    public byte[] compose(CalendarComponent entity) {
        return compose(entity, false);
    }

    /**
     * Parses UTF-8 vCard text; null when it is empty, does not start with this type's BEGIN line
     * or cannot be read.
     */
    public CalendarComponent parse(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return parse(new String(data, "UTF-8"));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Lets the subclass take over a parsed property; true means it was handled and is not added
     * to the entity.
     */
    abstract boolean handleProperty(CalendarComponent entity, CalendarProperty property);

    /**
     * Lets the subclass write a property itself while composing; true means it was written.
     */
    abstract boolean appendField(CalendarProperty property, StringBuilder buffer);

    /**
     * Writes the entity as this type's block; with hideName the subclass leaves out names.
     */
    abstract byte[] compose(CalendarComponent entity, boolean hideName);

    /**
     * Reads one block of this type; null when the text does not start with its BEGIN line.
     */
    abstract CalendarComponent parse(String value) throws IOException;

    /**
     * Reads the property lines after the BEGIN line up to the END line into the entity. A line is
     * NAME[;PARAMS]:VALUE; lines starting with a space or tab continue the previous one. A
     * BASE64 value runs on until an empty line, a QUOTED-PRINTABLE value over lines ending in '='.
     * Values are decoded with their CHARSET (UTF-8 when none is given). The VERSION line is
     * skipped; compose writes its own.
     */
    protected void parseProperties(BufferedReader reader, CalendarComponent entity) throws IOException {
        String line = reader.readLine();
        while (line != null) {
            if (line.length() == 0) {
                line = reader.readLine();
                continue;
            }
            if (line.toUpperCase(Locale.ROOT).startsWith("END:")) {
                return;
            }
            int colon = line.indexOf(':');
            if (colon < 0) {
                line = reader.readLine();
                continue;
            }
            String head = line.substring(0, colon);
            StringBuilder value = new StringBuilder(line.substring(colon + 1));
            String name = head;
            String params = "";
            int semicolon = head.indexOf(';');
            if (semicolon >= 0) {
                name = head.substring(0, semicolon);
                params = head.substring(semicolon + 1);
            }
            String upperParams = params.toUpperCase(Locale.ROOT);
            boolean base64 = upperParams.contains("ENCODING=BASE64") || upperParams.contains("ENCODING=B;")
                    || upperParams.endsWith("ENCODING=B");
            boolean quotedPrintable = upperParams.contains("QUOTED-PRINTABLE");

            String next = reader.readLine();
            if (base64) {
                // The Base64 value ends at the first empty line (or the END line).
                while (next != null && next.trim().length() != 0
                        && !next.toUpperCase(Locale.ROOT).startsWith("END:")) {
                    value.append(next.trim());
                    next = reader.readLine();
                }
            } else if (quotedPrintable) {
                while (value.length() > 0 && value.charAt(value.length() - 1) == '=' && next != null) {
                    value.setLength(value.length() - 1);
                    value.append(next);
                    next = reader.readLine();
                }
            } else {
                while (next != null && next.length() > 0 && (next.charAt(0) == ' ' || next.charAt(0) == '\t')) {
                    value.append(next.substring(1));
                    next = reader.readLine();
                }
            }

            if (!"VERSION".equalsIgnoreCase(name)) {
                String decoded = value.toString();
                String charset = getCharset(params);
                if (base64) {
                    decoded = decodeBase64(decoded, charset);
                } else if (quotedPrintable) {
                    decoded = decodeQuotedPrintable(decoded, charset);
                }
                CalendarProperty property = new CalendarProperty();
                property.setValue(0, name);
                property.setValue(1, params);
                property.setValue(2, decoded);
                if (!handleProperty(entity, property)) {
                    entity.addProperty(property);
                }
            }
            line = next;
        }
    }

    /**
     * The text Base64-encoded from its UTF-8 bytes, for values written with ENCODING=BASE64.
     */
    protected static String encodeBase64(String text) {
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
        }
    }

    private static String getCharset(String params) {
        for (String param : params.split(";")) {
            int eq = param.indexOf('=');
            if (eq > 0 && "CHARSET".equalsIgnoreCase(param.substring(0, eq).trim())) {
                String name = param.substring(eq + 1).trim();
                if (Charset.isSupported(name)) {
                    return name;
                }
            }
        }
        return "UTF-8";
    }

    private static String decodeBase64(String value, String charset) {
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), charset);
        } catch (IllegalArgumentException e) {
            // Not valid Base64: the text is kept as it came.
            return value;
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    private static String decodeQuotedPrintable(String value, String charset) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '=' && i + 2 < value.length()) {
                int high = Character.digit(value.charAt(i + 1), 16);
                int low = Character.digit(value.charAt(i + 2), 16);
                if (high >= 0 && low >= 0) {
                    out.write((high << 4) | low);
                    i += 2;
                    continue;
                }
            }
            out.write(c);
        }
        try {
            return new String(out.toByteArray(), charset);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
