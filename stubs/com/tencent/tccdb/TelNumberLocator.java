// Stands in for com.tencent.tccdb.TelNumberLocator of the native number-location core (no registry
// serves its library or its number-segment data file). Java replacement of what can be told from
// the number itself: the carrier of a mainland mobile number from its allocated prefix, and the
// place of a fixed-line number with one of the two-digit area codes (010, 02x). Finding the place
// of a mobile number or of other area codes needs the segment data, which is not available, so
// those parts stay empty.
package com.tencent.tccdb;

import android.content.Context;

public class TelNumberLocator {

    private static final String MOBILE = "中国移动";
    private static final String UNICOM = "中国联通";
    private static final String TELECOM = "中国电信";
    private static final String BROADNET = "中国广电";

    /** Dial prefixes of long-distance IP calling that may stand before a number. */
    private static final String[] IP_PREFIXES = {"17951", "17911", "12593", "10193", "17901"};

    private static TelNumberLocator instance;

    private TelNumberLocator() {
    }

    public static synchronized TelNumberLocator getDefault(Context context) {
        if (instance == null) {
            instance = new TelNumberLocator();
        }
        return instance;
    }

    /**
     * Appends what is known about the number to the three buffers; the flag is not used.
     */
    public void getLocation(StringBuffer province, StringBuffer city, StringBuffer carrier, String number, boolean flag) {
        String digits = normalize(number);
        if (digits == null) {
            return;
        }
        if (digits.length() == 11 && digits.charAt(0) == '1' && digits.charAt(1) >= '3') {
            String name = mobileCarrier(digits);
            if (name != null && carrier != null) {
                carrier.append(name);
            }
            return;
        }
        if (digits.startsWith("0") && digits.length() >= 10) {
            String[] place = areaCodePlace(digits.substring(0, 3));
            if (place != null) {
                if (province != null) {
                    province.append(place[0]);
                }
                if (city != null) {
                    city.append(place[1]);
                }
            }
        }
    }

    /** Digits only, without country code or IP dial prefix; null when nothing is left. */
    private static String normalize(String number) {
        if (number == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(number.length());
        boolean plus = false;
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            } else if (c == '+' && sb.length() == 0) {
                plus = true;
            }
        }
        String digits = sb.toString();
        if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        } else if (digits.startsWith("86") && (plus || digits.length() == 13)) {
            digits = digits.substring(2);
        } else if (plus) {
            // A number of another country.
            return null;
        }
        for (String prefix : IP_PREFIXES) {
            if (digits.length() > prefix.length() + 9 && digits.startsWith(prefix)) {
                digits = digits.substring(prefix.length());
                break;
            }
        }
        return digits.length() == 0 ? null : digits;
    }

    private static String mobileCarrier(String digits) {
        int prefix = Integer.parseInt(digits.substring(0, 3));
        int fourth = digits.charAt(3) - '0';
        switch (prefix) {
            case 134:
                return fourth == 9 ? TELECOM : MOBILE;
            case 135: case 136: case 137: case 138: case 139:
            case 147: case 148: case 150: case 151: case 152: case 157: case 158: case 159:
            case 165: case 172: case 178: case 182: case 183: case 184: case 187: case 188:
            case 195: case 197: case 198:
                return MOBILE;
            case 130: case 131: case 132: case 145: case 146: case 155: case 156:
            case 166: case 167: case 171: case 175: case 176: case 185: case 186: case 196:
                return UNICOM;
            case 133: case 149: case 153: case 162: case 173: case 174: case 177:
            case 180: case 181: case 189: case 190: case 191: case 193: case 199:
                return TELECOM;
            case 192:
                return BROADNET;
            case 170:
                // Virtual operators share 170 by its fourth digit.
                if (fourth <= 2) {
                    return TELECOM;
                } else if (fourth == 3 || fourth == 5 || fourth == 6) {
                    return MOBILE;
                } else {
                    return UNICOM;
                }
            default:
                return null;
        }
    }

    /** Province and city of a two-digit area code; null for the three-digit ones. */
    private static String[] areaCodePlace(String code) {
        switch (code) {
            case "010":
                return new String[]{"北京", ""};
            case "020":
                return new String[]{"广东", "广州"};
            case "021":
                return new String[]{"上海", ""};
            case "022":
                return new String[]{"天津", ""};
            case "023":
                return new String[]{"重庆", ""};
            case "024":
                return new String[]{"辽宁", "沈阳"};
            case "025":
                return new String[]{"江苏", "南京"};
            case "027":
                return new String[]{"湖北", "武汉"};
            case "028":
                return new String[]{"四川", "成都"};
            case "029":
                return new String[]{"陕西", "西安"};
            default:
                return null;
        }
    }
}
