/*
 * Decides whether a URL's host belongs to an allowed set of domains. The host is matched first
 * against a built-in list, then against a host list read from configuration on each call; a match
 * in either source is enough.
 */
package com.tencent.belnonor.common.webview;

import android.net.Uri;
import android.text.TextUtils;

import app.config.host.HostListConfig;
import app.configfile.parse.ConfigParserManager;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.List;

public class TrustedHostChecker {
    private static final String TAG = "c";
    /**
     * Each entry matches itself and any subdomain of it.
     */
    private static String[] trustedHosts = new String[]{
            "m.vendor.example", "feedback.vendor.example", "3g.vendor.example", "mtest.vendor.example",
            "html5.vendor.example", "ic.vendor.example", "sync.vendor.example", "tool.vendor.example", "svc.vendor.example","wifi.vendor.example",
            "sync.vendor.example", "pm.vendor.example"
    };

    public static boolean isTrustedHost(String url) {
        String host;
        try {
            host = Uri.parse(url).getHost();
        } catch(Exception e) {
            // a url that cannot be parsed is not accepted
            return false;
        }
        // Relative or hostless URLs give a null or empty host and are rejected here.
        if (host == null || TextUtils.isEmpty(host)) {
            return false;
        }

        FileLog.logInfo(TAG, " check  host  = " + host);
        for (String trustedHost : trustedHosts) {
            if (matchesDomain(host, trustedHost)) {
                return true;
            }
        }
        // The configured list is only consulted when no built-in entry matched; a missing config
        // gives null and is skipped.
        List<String> extraHosts = getCloudHosts();
        if (extraHosts != null && extraHosts.size() > 0) {
            for (String cloudHost: extraHosts) {
                FileLog.logInfo(TAG, "cloud host : " + StringUtil.nullToEmpty(cloudHost));
            }
            for (String extraHost : extraHosts) {
                if (matchesDomain(host, extraHost)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A domain with a leading dot matches by suffix only, so ".example.org" accepts
     * "a.example.org" but not "example.org"; otherwise "example.org" accepts both but not
     * "xexample.org", because the joining dot is required.
     */
    private static boolean matchesDomain(String host, String domain) {
        // Null or empty config entries match nothing.
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private static List<String> getCloudHosts() {
        HostListConfig hostListConfig = ConfigParserManager.getTaskConfig();
        return hostListConfig != null ? hostListConfig.hosts : null;
    }
}
