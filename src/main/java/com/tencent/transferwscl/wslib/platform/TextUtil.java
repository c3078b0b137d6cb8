/*
 * Static string and byte helpers: blank checks, phone number cleanup, big-endian conversion
 * between an int and four bytes, and a paired escape and split for record strings. escapeString
 * puts a backslash before chosen characters and turns carriage return and newline into backslash-r
 * and backslash-n. divideStringToList reads that form back, splitting fields on a divider char.
 */
package com.tencent.transferwscl.wslib.platform;

import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class TextUtil {
    private static final String TAG = TextUtil.class.getSimpleName();

    /**
     * 字符串是否为null或者空
     */
    public static boolean isNullOrEmpty(String text) {
        return (null == text) || ("".equals(text.trim()));
    }

    /**
     * 若字符串为null、空或者只由分号和'\0'组成，则返回true
     */
    public static boolean isNullOrEmptyOrComma(String text) {
        if ((null == text) || ("".equals(text.trim()))) {
            return true;
        }
        int len = text.length();
        for (int n = 0; n < len; n++) {
            char c = text.charAt(n);
            // Stops at the first char that is neither a semicolon nor NUL, so a string such as
            // ";;" counts as empty.
            if (c != ';' && c != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 若字符串为null则返回空，否则返回自身
     */
    public static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * 是否为手机号字符串(只含数字和+)
     */
    public static boolean isPhoneNumStyle(String phoneNum) {
        boolean isNumStyle = false;
        try {
            // The class [0-9[+]] is the union of digits and plus; the star lets an empty string
            // match, so "" counts as phone style.
            String regex = "[0-9[+]]*";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(phoneNum);
            isNumStyle = matcher.matches();
        } catch (PatternSyntaxException e) {
            Logger.e(TAG, "e = " + e.getMessage());
            e.printStackTrace();
        }

        return isNumStyle;
    }

    private final static String CHINA_INT_CODE = "+86";

    // 去掉前缀
    public static String formatPhoneNum(String phoneNum) {
        String result = phoneNum;
        // Only strings of at least four chars are cleaned, so shorter ones come back unchanged,
        // spaces and dashes included.
        if (phoneNum != null && phoneNum.length() >= CHINA_INT_CODE.length() + 1) {
            // a.去除空格、-
            result = phoneNum.replaceAll(" |-", "");
            // b.去除以+86开头的字符
            if (result.startsWith(CHINA_INT_CODE)) {
                // Example: "+86 12-34" becomes "+861234", then "1234".
                return result.substring(CHINA_INT_CODE.length());
            }
        }
        return result;
    }

    /**
     * 是否为null或者空字符串
     */
    public static boolean isNullOrEmptyWithTrim(String str) {
        return (null == str) || ("".equals(str.trim()));
    }

    /**
     * 将4个字节转化为整型
     *
     * @return 转化后的整型, 如果转化失败, 则返回0
     */
    public static int fourByteToInt(byte[] bytes) {
        if (null == bytes || bytes.length != 4) {
            return 0;
        }
        // Big-endian, with bytes[0] as the top byte; each mask drops the sign extension from
        // byte-to-int promotion, e.g. {0x00, 0x00, 0x01, 0xFF} gives 511 rather than a negative
        // value.
        return (bytes[0] << 24) & 0xFF000000 | (bytes[1] << 16) & 0x00FF0000 | (bytes[2] << 8) & 0x0000FF00
                | bytes[3] & 0x000000FF;
    }

    /**
     * 将整型转化为4个字节
     *
     * @return 转化后字节
     */
    public static byte[] intToFourByte(int value) {
        byte[] bytes = new byte[4];
        // Inverse of fourByteToInt, most significant byte first; e.g. 511 gives {0, 0, 1,
        // (byte)0xFF}.
        bytes[0] = (byte) ((value >> 24) & 0x000000FF);
        bytes[1] = (byte) ((value >> 16) & 0x000000FF);
        bytes[2] = (byte) ((value >> 8) & 0x000000FF);
        bytes[3] = (byte) (value & 0x000000FF);
        return bytes;
    }

    /**
     * 对指定的字符进行转义, 将转义后的串返回
     * <p>
     * 若当前字符在 escapesChars 中:
     * 如果是'\r', 添加'\\', 'r'
     * 如果是'\n', 添加'\\', 'n'
     * 否则添加'\\'
     * 除'\r'和'\n'外, 再添加当前的字符
     */
    public static String escapeString(String strToEscape, char[] escapesChars) {
        StringBuilder recs = new StringBuilder();

        if (strToEscape != null) {
            final int length = strToEscape.length();
            for (int index = 0; index < length; index++) {
                final char rec = strToEscape.charAt(index);

                // Each array entry equal to rec adds its own prefix, so a char listed twice gets
                // two backslashes; a null array escapes nothing.
                for (int j = 0; escapesChars != null && j < escapesChars.length; j++) {
                    if (rec == escapesChars[j]) {
                        if (rec == '\r') {
                            recs.append('\\').append('r');
                        } else if (rec == '\n') {
                            recs.append('\\').append('n');
                        } else {
                            recs.append('\\');
                        }
                    }
                }

                // CR and LF are never copied raw: if listed, they were written as backslash-r or
                // backslash-n above; if not listed, they are dropped.
                if (rec != '\r' && rec != '\n') {
                    recs.append(rec);
                }
            }
        }

        return recs.toString();
    }

    /**
     * 将转义后的字符串按 recordDividerChar 分割到一个列表中, 并还原 escapedStrChars 中的转义字符
     * <p>
     * '\\'后跟'r'还原为'\r', 跟'n'还原为'\n', 跟其他数组中的字符则还原为该字符
     *
     * @return 分割后的列表, replaceToString 为null时返回null
     */
    public static List divideStringToList(String replaceToString, char[] escapedStrChars, char recordDividerChar) {
        if (replaceToString == null) {
            return null;
        }
        final int length = replaceToString.length();

        final List recs;
        recs = new ArrayList();

        final StringBuilder fieldRec = new StringBuilder();

        for (int index = 0; index < length; index++) {
            char rec = replaceToString.charAt(index);

            if (rec == '\\') // 若是转义字符，则看它的下一个字符是否是数组中的字符
            {
                // A backslash followed by a char not in the array is dropped, and that char is
                // read as plain text on the next pass; e.g. with array {'n'}, "a\x" yields "ax".
                // To undo escapeString, this array needs the letters 'r' and 'n', not the CR and
                // LF chars.
                if (index + 1 < length) // 若有下一个字符且在数组中，则添加还原后的字符
                {
                    final char tmpRec;
                    tmpRec = replaceToString.charAt(index + 1);

                    for (int j = 0; escapedStrChars != null && j < escapedStrChars.length; j++) {
                        if (tmpRec == escapedStrChars[j]) {
                            if (tmpRec == 'r') {
                                fieldRec.append('\r');
                            } else if (tmpRec == 'n') {
                                fieldRec.append('\n');
                            } else {
                                fieldRec.append(tmpRec);
                            }

                            // Skips the escaped char so it is not read again; e.g. with ',' in the
                            // array and ',' as the divider, "a\,b" stays the single field "a,b".
                            index++;
                            break;
                        }
                    }
                } else { // 已是最后一个字符，则让转义标志也添加进去
                    fieldRec.append(rec);
                }
            } else if (rec == recordDividerChar) // 若遇到分隔符，就将fieldRec添加到recs列表中
            {
                recs.add(fieldRec.toString());
                fieldRec.delete(0, fieldRec.length());
            } else {
                fieldRec.append(rec);
            }
        }

        // The last field is always added, so n dividers give n+1 entries: "a,b," gives "a", "b",
        // "", and an empty input gives one empty string.
        recs.add(fieldRec.toString());
        return recs;
    }
}
