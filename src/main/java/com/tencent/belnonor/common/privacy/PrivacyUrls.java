/*
 * Looks up a privacy policy url for an app package name in a static table filled once at class
 * load, and falls back to defaultUrl when the package has no usable entry.
 */
package com.tencent.belnonor.common.privacy;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PrivacyUrls {

    private static String defaultUrl = "";

    private static String permissionInfoUrl = "http://ntool.3g.qq.com/permissionInfo?pkgName=com.tencent.qqpimsecure";

    /**
     * Keyed by package name and filled by the static block below; some packages map to an empty
     * value, so they also get defaultUrl.
     */
    private static final Map<String, String> privacyUrls = new HashMap<String, String>();
    static {
        privacyUrls.put("com.tencent.gallerymanager", "https://privacy.qq.com/document/priview/1c9e9b0957df4ea38825a16da4cfe004");
        privacyUrls.put("android.lite.clean", "");
        privacyUrls.put("com.tencent.qqpimsecure", "");
        privacyUrls.put("com.tencent.transfer", "https://api.m.qq.com/f/aggrement?id=60");
    }

    private static final Map<String, String> permissionInfoUrls = new HashMap<String, String>();
    static {
        permissionInfoUrls.put("com.tencent.gallerymanager", "http://ntool.3g.qq.com/permissionInfo?pkgName=com.tencent.gallerymanager");
        permissionInfoUrls.put("android.lite.clean", "http://ntool.3g.qq.com/permissionInfo?pkgName=android.lite.clean");
        permissionInfoUrls.put("com.tencent.transfer", "http://ntool.3g.qq.com/permissionInfo?pkgName=com.tencent.transfer");
        permissionInfoUrls.put("com.tencent.qqpimsecure", "http://ntool.3g.qq.com/permissionInfo?pkgName=com.tencent.qqpimsecure");
    }

    /**
     * Returns the privacy url for the given package name, or the default url if none is set.
     */
    public static String getPrivacyUrl(String productPkgName) {
        String url = privacyUrls.get(productPkgName);
        // TextUtils.isEmpty catches an unknown package (get returns null), a null argument that
        // matches no key, and an empty entry; all three return defaultUrl.
        if (TextUtils.isEmpty(url)) {
            return defaultUrl;
        } else {
            return url;
        }
    }

}
