/*
 * Maps the device manufacturer reported by PlatformInfo to a display brand name. A few known
 * manufacturers, compared in lower case, map to fixed string literals. Any other non-empty value
 * is returned as given, and a null or empty manufacturer yields an empty string.
 */
package com.tencent.belnonor.apps.newsv2;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class BrandNameHelper {

    private static final String TAG = "b";

    public static String getBrandName() {
        String brand = PlatformInfo.getManufacturer();

        if (!TextUtils.isEmpty(brand)) {
            if (brand.toLowerCase().equals("oppo")) {
                return "OPPO";
            } else if (brand.toLowerCase().equals("vivo") || brand.toLowerCase().equals("bbk")) {
                return "VIVO";
            } else if (brand.toLowerCase().equals("huawei")) {
                return "\u534e\u4e3a";
            } else if (brand.toLowerCase().equals("honor")) {
                return "\u8363\u8000";
            } else if (brand.toLowerCase().equals("xiaomi")) {
                return "\u5c0f\u7c73";
            } else if (brand.toLowerCase().equals("meizu")) {
                return "\u9b45\u65cf";
            } else if (brand.toLowerCase().equals("gionee")) {
                return "\u91d1\u7acb";
            } else if (brand.toLowerCase().equals("lemobile")) {
                return "\u4e50\u89c6";
            } else if (brand.toLowerCase().equals("samsung")) {
                return "\u4e09\u661f";
            } else if (brand.toLowerCase().equals("lenovo")) {
                return "\u8054\u60f3";
            } else {
                // Unlisted manufacturers keep their original spelling and case, e.g. "Google"
                // stays "Google".
                return brand;
            }
        } else {
            // NewsFragment.updateTitle treats this empty result as "no brand" and falls back to a
            // string resource.
            return "";
        }
    }
}
