/*
 * Helpers for config handling: reading the device's Wi-Fi IPv4 address, mapping the network type
 * to a numeric code, converting between millisecond timestamps and yyyy-MM-dd or yyyy-MM-dd
 * HH:mm:ss text, parsing separator-delimited key=value lists into maps, and filling a percent
 * placeholder with a random number. The three list parsers share one flow: trim, split by a regex,
 * skip empty segments, and pass each segment to splitKeyValue, keeping only well-formed pairs. All
 * methods are static and keep no state, and date parse failures return 0 instead of throwing.
 */
package configfile.util;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.AppContext;

import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置文件工具函数
 */
public final class ConfigFileUtil {
    /**
     * 获取本机局域网IP
     *
     * @return 返回局域网IP
     */
    public static String getLocalIpAddress() {// 获取局域网IP
        // Three outcomes: an empty string when Wi-Fi is off or the service is missing, null when
        // no connection info can be read, otherwise the dotted address.
        WifiManager wifiManager = (WifiManager) AppContext.context.getSystemService("wifi");
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = null;

            try {
                // An exception here is only logged, which leaves wifiInfo null, so the method
                // returns null.
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (wifiInfo == null) {
                return null;
            } else {
                return formatIpv4(wifiInfo.getIpAddress());
            }
        } else {
            return "";
        }
    }

    /**
     * 把ipv4地址的数值转化成字符串表达形式
     *
     * @param ipv4 ipv4地址的数值
     * @return ipv4地址的字符串表达形式
     */
    private static String formatIpv4(int ipv4) {
        // Emits the lowest byte first, so the least significant byte becomes the first octet. >>
        // binds tighter than &, and each shift is masked with 0xFF: for a top byte of 0xC0 the
        // arithmetic shift gives -64, which the mask turns back into 192.
        return (ipv4 & 0xFF) + "." +
                ((ipv4 >> 8) & 0xFF) + "." +
                ((ipv4 >> 16) & 0xFF) + "." +
                (ipv4 >> 24 & 0xFF);
    }

    /**
     * 根据当前上网方式返回对应数值
     *
     * @return 当前上网方式的数值
     */
    public static int getNetworkTypeCode() {
        int networkTypeNumber;

        // Maps type 1 to 2, types 2 and 3 to 5, and any other value to 0.
        int networkType = NetworkTypeUtil.getNetworkType();
        switch (networkType) {
            case 1:
                networkTypeNumber = 2;
                break;
            case 2:
            case 3:
                networkTypeNumber = 5;
                break;
            default:
                networkTypeNumber = 0;
                break;
        }

        return networkTypeNumber;
    }

    /**
     * 把特定格式（yyyy-MM-dd）的日期时间字串转换成毫秒
     *
     * @param dateString 日期时间字串
     * @return 毫秒
     */
    public static long parseDateToMillis(String dateString) {
        long millisecond = 0;

        // Uses the default time zone and a new formatter on each call. parse(String) ignores
        // trailing text, so a full date-time string yields that day at midnight. Any failure, null
        // input included, returns 0, which callers cannot tell apart from a real value of 0.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date1 = simpleDateFormat1.parse(dateString);
            millisecond = date1.getTime();
            FileLog.logInfo("ConfigFileUtil", "date1.getTime() = " + date1.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return millisecond;
    }

    /**
     * 把特定格式（yyyy-MM-dd HH:mm:ss）的日期时间字串转换成毫秒
     *
     * @param dateString 日期时间字串
     * @return 毫秒
     */
    public static long parseDateTimeToMillis(String dateString) {
        long millisecond = 0;

        // A string with only a date fails the full pattern and is retried with yyyy-MM-dd, giving
        // midnight of that day; if both attempts fail the result stays 0.
        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = simpleDateFormat1.parse(dateString);
            millisecond = date1.getTime();
        } catch (Exception e) {
            // 第二次尝试只解析日期
            try {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = simpleDateFormat1.parse(dateString);
                millisecond = date1.getTime();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return millisecond;
    }

    /**
     * 把毫秒转换成特定格式（yyyy-MM-dd HH:mm:ss）的日期时间字串
     *
     * @param millisecond 毫秒
     * @return 日期时间字串
     */
    public static String formatDateTime(long millisecond) {
        Date date1 = new Date(millisecond);
        // Returns the empty string only if both formatters throw.
        String dateString = "";

        try {
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateString = simpleDateFormat1.format(date1);
        } catch (Exception e) {
            // 第二次尝试只输出日期
            try {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                dateString = simpleDateFormat1.format(date1);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        return dateString;
    }

    /**
     * 把“|”为分隔符形式的key value对解析成key value对
     *
     * @param keyValueArrayLines 整段以“|”为分隔符的key value对
     * @return key value对
     */
    public static Map<String, String> parsePipeKeyValues(String keyValueArrayLines) {
        Map<String, String> keyValueArray;

        // Null or empty input yields null rather than an empty map, so callers must check for
        // null.
        if (TextUtils.isEmpty(keyValueArrayLines)) {
            keyValueArray = null;
        } else {
            keyValueArray = new HashMap<String, String>();

            String lineTrimed = keyValueArrayLines.trim();
            // The pipe is escaped because split takes a regex. Example: "a=1|b=2||c" gives {a=1,
            // b=2}: the empty segment is skipped and "c" has no '='. A repeated key keeps its last
            // value.
            String[] lineArray = lineTrimed.split("\\|");
            for (int i1 = 0; i1 < lineArray.length; ++i1) {
                if (!TextUtils.isEmpty(lineArray[i1])) {
                    String[] keyValueArray1 = splitKeyValue(lineArray[i1]);
                    if (keyValueArray1 != null) {
                        FileLog.logInfo("ConfigFileUtil", "keyValueArray[0] : keyValueArray[1] = " + keyValueArray1[0] + " : " + keyValueArray1[1]);
                        keyValueArray.put(keyValueArray1[0], keyValueArray1[1]);
                    }
                }
            }
        }

        return keyValueArray;
    }

    /**
     * 把“@@”为分隔符形式的key value对解析成key value对
     *
     * @param keyValueArrayLines 整段以“@@”为分隔符的key value对
     * @return key value对
     */
    public static Map<String, String> parseAtAtKeyValues(String keyValueArrayLines) {
        Map<String, String> keyValueArray;

        if (TextUtils.isEmpty(keyValueArrayLines)) {
            keyValueArray = null;
        } else {
            keyValueArray = new HashMap<String, String>();

            String lineTrimed = keyValueArrayLines.trim();
            // "@@" contains no regex metacharacters, so it splits literally; everything else
            // matches parsePipeKeyValues.
            String[] lineArray = lineTrimed.split("@@");
            for (int i1 = 0; i1 < lineArray.length; ++i1) {
                if (!TextUtils.isEmpty(lineArray[i1])) {
                    String[] keyValueArray1 = splitKeyValue(lineArray[i1]);
                    if (keyValueArray1 != null) {
                        FileLog.logInfo("ConfigFileUtil", "keyValueArray[0] : keyValueArray[1] = " + keyValueArray1[0] + " : " + keyValueArray1[1]);
                        keyValueArray.put(keyValueArray1[0], keyValueArray1[1]);
                    }
                }
            }
        }

        return keyValueArray;
    }

    /**
     * 把以指定分隔符分隔的key value对解析成key value对
     *
     * @param separator          分隔符（正则表达式）
     * @param keyValueArrayLines 整段以分隔符分隔的key value对
     * @return key value对
     */
    public static Map<String, String> parseKeyValues(String separator, String keyValueArrayLines) {
        Map<String, String> keyValueArray;

        if (TextUtils.isEmpty(keyValueArrayLines)) {
            keyValueArray = null;
        } else {
            keyValueArray = new HashMap<String, String>();

            String lineTrimed = keyValueArrayLines.trim();
            // separator is a regex, so callers must escape metacharacters, as parsePipeKeyValues
            // does for the pipe.
            String[] lineArray = lineTrimed.split(separator);
            for (int i1 = 0; i1 < lineArray.length; ++i1) {
                if (!TextUtils.isEmpty(lineArray[i1])) {
                    String[] keyValueArray1 = splitKeyValue(lineArray[i1]);
                    if (keyValueArray1 != null) {
                        FileLog.logInfo("ConfigFileUtil", "keyValueArray[0] : keyValueArray[1] = " + keyValueArray1[0] + " : " + keyValueArray1[1]);
                        keyValueArray.put(keyValueArray1[0], keyValueArray1[1]);
                    }
                }
            }
        }

        return keyValueArray;
    }

    /**
     * 把字串“key=value”解析成key value对
     *
     * @param content 字串
     * @return key value对
     */
    private static String[] splitKeyValue(String content) {
        String[] keyValueArray;

        if (TextUtils.isEmpty(content)) {
            keyValueArray = null;
        } else {
            String contentTrimed = content.trim();
            FileLog.logInfo("ConfigFileUtil", "content = " + contentTrimed);
            // Splits at the first '=', so any later '=' signs stay in the value: " k=v=w " gives
            // ["k", "v=w"]. Key and value are not trimmed separately, so "k = v" gives ["k ", "
            // v"].
            int index0 = contentTrimed.indexOf("=");
            // Rejects a missing '=', an empty key (leading '=') and an empty value (trailing '=').
            if (index0 == -1 || index0 == 0 || index0 == contentTrimed.length() - 1) {
                keyValueArray = null;
            } else {
                try {
                    String key0 = contentTrimed.substring(0, index0);
                    String value0 = contentTrimed.substring(index0 + 1);
                    keyValueArray = new String[2];
                    keyValueArray[0] = key0;
                    keyValueArray[1] = value0;
                } catch (Exception e) {
                    keyValueArray = null;
                }
            }
        }

        return keyValueArray;
    }

    /**
     * 填空：如果字串包含“s%”，则随机产生1-100之间的数替换“s”
     *
     * @param placeHolder 占位符
     * @return 返回填入随机数后的字串
     */
    public static String fillRandomPlaceholder(String placeHolder) {
        String rand;

        // placeHolder must be non-null. One random number is drawn and used for every "s%"
        // occurrence; text without "s%" is returned unchanged.
        if (placeHolder.contains("s%")) {
            rand = placeHolder.replace("s%", randomInt(100) + "%");
        } else {
            rand = placeHolder;
        }

        return rand;
    }

    /**
     * 产生1-n之间的随机数
     *
     * @param n 请求产生的随机数范围
     * @return 随机数
     */
    private static int randomInt(int n) {
        // Math.random() lies in [0, 1), so the product plus one lies in [1, n+1) and truncation
        // gives 1 to n; for n = 100, 0.999 gives 100.9, which casts to 100.
        return (int) ((Math.random() * n + 1));
    }
}
