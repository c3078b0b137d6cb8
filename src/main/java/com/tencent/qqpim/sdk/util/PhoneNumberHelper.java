/*
 * Strips carrier and +86 prefixes, removes separators, and judges mobile numbers by length alone.
 */
package com.tencent.qqpim.sdk.util;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Utils method for phone number
 * 
 */
public final class PhoneNumberHelper {

	private static final String[] CARRIER_PREFIXES = { "+86", "12593",
			"17909", "17951", "17911", "10193", "12583", "12520", "96688" };

	public static String stripCountryPrefix(String number) {
		// Empty input gives null, not the empty string.
		if (TextUtils.isEmpty(number))
			return null;
		Set<String> matchedCarrierPrefix = new HashSet<String>();
		// Each prefix is removed at most once, but after every removal the scan restarts at index
		// 0. So "17951+8613800000000" first loses 17951 and then +86, giving "13800000000".
		for (int ii = 0; ii < CARRIER_PREFIXES.length; ) {
			if (matchedCarrierPrefix.contains(CARRIER_PREFIXES[ii])) {
				++ii;
				continue;
			}
			if (!number.startsWith(CARRIER_PREFIXES[ii])) {
				++ii;
				continue;
			}
			number = number.substring(CARRIER_PREFIXES[ii].length());
			matchedCarrierPrefix.add(CARRIER_PREFIXES[ii]);
			ii = 0;
		}
		matchedCarrierPrefix.clear();
		return number;

	}

    public static String normalizeNumber(String number) {
        if(number != null) {
            number = PhoneNumberUtils.stripSeparators(number);
            number = number.replace("-", "");
            number = number.replace(" ", "");
            number = number.trim();
        }
    	return number;
    }

	public static boolean isValidMobileNumber(String number) {
		if (TextUtils.isEmpty(number)) {
			return false;
		}
		// Only the count of 11 characters is checked, not the content.
		if (number.length() == 11) {// cn mobile only
			return true;
		}
		return false;
	}

}
