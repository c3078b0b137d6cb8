// Stands in for com.tencent.tccdb.TelNumberLocator of the native number-location core (no registry
// serves its library or its number-segment data file). The place of a mainland number, mobile or
// fixed-line, is handed to Google's libphonenumber geocoder (its Chinese names, split into province
// and city); the carrier of a mobile number is told from its allocated prefix.
package com.tencent.tccdb;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

public class TelNumberLocator {

    private static final String MOBILE = "中国移动";
    private static final String UNICOM = "中国联通";
    private static final String TELECOM = "中国电信";
    private static final String BROADNET = "中国广电";

    /** Dial prefixes of long-distance IP calling that may stand before a number. */
    private static final String[] IP_PREFIXES = {"17951", "17911", "12593", "10193", "17901"};

    /** Autonomous regions, which the geocoder names by their short name before the city. */
    private static final String[] REGIONS = {"内蒙古", "广西", "宁夏", "新疆", "西藏"};

    /** What the geocoder answers for a number whose place within the country it does not know. */
    private static final String COUNTRY = new Locale("", "CN").getDisplayCountry(Locale.SIMPLIFIED_CHINESE);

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
        }
        String place = place(digits);
        int cut = place.indexOf('省') + 1;
        for (String region : REGIONS) {
            if (place.startsWith(region)) {
                cut = region.length();
            }
        }
        if (cut == 0) {
            // A city of its own (北京市, 上海市, 天津市, 重庆市) stands as the province.
            cut = place.length();
        }
        if (province != null) {
            province.append(place, 0, cut);
        }
        if (city != null) {
            city.append(place, cut, place.length());
        }
    }

    /** The geocoder's Chinese name of where the number is from; "" when it knows only the country. */
    private static String place(String digits) {
        try {
            String place = PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(
                    PhoneNumberUtil.getInstance().parse(digits, "CN"), Locale.SIMPLIFIED_CHINESE);
            return COUNTRY.equals(place) ? "" : place;
        } catch (NumberParseException e) {
            return "";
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
}
