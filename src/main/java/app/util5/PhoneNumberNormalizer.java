/*
 * Static helpers that clean phone numbers: stripping a fixed set of leading prefixes, removing
 * separators and spaces, testing for an 11-character mobile shape, and removing country codes and
 * dialing prefixes from numbers longer than 11 characters. The methods share no state, so callers
 * decide which ones to apply and in what order.
 */
package app.util5;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.HashSet;

/**
 * 手机号码规范化器.
 */

public final class PhoneNumberNormalizer {
	/**
	 * Checked by stripPrefixes in array order; the first entry that matches is the one removed on
	 * each pass.
	 */
	private static final String[] prefixes = {"+86", "12593", "17909", "17951", "17911", "10193", "12583", "12520", "96688"};

	/**
	 * 拿掉不规范的前缀
	 * 
	 * @param s 待规范的电话号码
	 * @return 拿掉不规范的前缀之后的值
	 */
	public static String stripPrefixes(String s) {
		// Both null and "" give null rather than the input.
		if (TextUtils.isEmpty(s)) {
			return null;
		}
		// Remembers which prefixes were already removed, so each one comes off at most once and
		// the loop ends after at most nine removals; for example "+86" followed by "12593" loses
		// both, but "+86+86" loses only the first.
		HashSet<String> strippedPrefix = new HashSet<String>();
		// After each removal the scan starts again from the first prefix; it returns once a full
		// pass finds no unused prefix at the start.
		outer: while (true) {
			for (int i = 0; i < prefixes.length; i++) {
				if (strippedPrefix.contains(prefixes[i])) {
					continue;
				}
				if (s.startsWith(prefixes[i])) {
					s = s.substring(prefixes[i].length());
					strippedPrefix.add(prefixes[i]);
					continue outer;
				}
			}
			// No more prefixes chars to be stripped
			strippedPrefix.clear();
			return s;
		}

	}

	/**
	 * 规范化电话号码. 
	 * 目前实现：去掉全部空格和横杠，去掉收尾的空格
	 * 
	 * @param phone 电话号码. 
	 * @return 规范之后的值 
	 */
	public static String normalizeNumber(String phone) {
		// Null passes through as null; otherwise Android's stripSeparators runs first, and the
		// dash, space and trim steps follow it.
		if (phone != null) {
			// 使用系统封装的 删除空格横线的方法
			phone = PhoneNumberUtils.stripSeparators(phone);
			// 删除横线
			phone = phone.replace("-", "");
			// 删除所有空格
			phone = phone.replace(" ", "");
			// 去除头尾空白字符
			phone = phone.trim();
		}
		return phone;
	}

	/**
	 * 是否是移动电话号码 
	 * @return 是否是移动电话号码 
	 */
	public static boolean isMobileNumber(String number) {
		// Only the length and the first character are checked, so null or "" returns false and any
		// 11-character string starting with "1" returns true.
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		return ((number.length() == 11) && (number.startsWith("1")));
	}

	/**
	 * Null returns null. Two stages each run only while the number is longer than 11 characters,
	 * and each removes at most one prefix, the first match in branch order. Example: "+86" +
	 * "17951" + 11 digits has 19 characters; stage one removes "+86" leaving 16, and stage two
	 * removes "17951" leaving 11. A number of 11 characters or fewer is returned unchanged.
	 */
	public static String stripCountryCode(String number) {
        if (number == null) {
            return null;
        }

        if (number.length() > 11) {
            if (number.startsWith("+86")) {
                number = number.substring("+86".length(), number.length());
            } else if (number.startsWith("0086")) {
                number = number.substring("0086".length(), number.length());
            } else if (number.startsWith("086")) {
                number = number.substring("086".length(), number.length());
            } else if (number.startsWith("86")) {
                number = number.substring("86".length(), number.length());
            } else if (number.startsWith("+852")) {
                number = number.substring("+852".length(), number.length());
            }
        }

        // Length is checked again because stage one may already have shortened the number to 11 or
        // fewer, which skips this stage.
        if (number.length() > 11) {
            if (number.startsWith("00852")) {
                number = number.substring("00852".length(), number.length());
            } else if (number.startsWith("17951")) {
                number = number.substring("17951".length(), number.length());
            } else if (number.startsWith("17950")) {
                number = number.substring("17950".length(), number.length());
            } else if (number.startsWith("12593")) {
                number = number.substring("12593".length(), number.length());
            } else if (number.startsWith("17911")) {
                number = number.substring("17911".length(), number.length());
            } else if (number.startsWith("17900")) {
                number = number.substring("17900".length(), number.length());
            } else if (number.startsWith("17909")) {
                number = number.substring("17909".length(), number.length());
            } else if (number.startsWith("10193")) {
                number = number.substring("10193".length(), number.length());
            } else if (number.startsWith("17910")) {
                number = number.substring("17910".length(), number.length());
            } else if (number.startsWith("12583")) {
                number = number.substring("12583".length(), number.length());
            } else if (number.startsWith("17901")) {
                number = number.substring("17901".length(), number.length());
            } else if (number.startsWith("12520")) {
                number = number.substring("12520".length(), number.length());
            } else if (number.startsWith("96688")) {
                number = number.substring("96688".length(), number.length());
            } 

        }
		return number;
	}
}
