/*
 * Keeps one pending back URI per notification target URL. Threads share it through synchronized
 * static methods.
 */
package com.tencent.belnonor.common.galrodor.business.generalnotification;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

final class GeneralNotificationBackRegister {

    private static Map<String, String> backUriMap;

    static synchronized void register(final String notifyActionUri, final String backUri) {
        if (TextUtils.isEmpty(backUri)) {
            return;
        }
        if (backUriMap == null) {
            backUriMap = new HashMap<>();
        }
        // A second registration for the same URL overwrites the first.
        backUriMap.put(notifyActionUri, backUri);
    }

    static synchronized String takeBackUri(final String notifyActionUri) {
        if (backUriMap == null || TextUtils.isEmpty(notifyActionUri)) {
            return null;
        } else {
            // Removal makes each back URI usable once. The map is dropped when it empties and is
            // created again on the next register.
            String backUri = backUriMap.remove(notifyActionUri);
            FileLog.logInfo("GeneralNotificationBackRegister", "backUri = " + backUri);
            if (backUriMap.isEmpty()) {
                backUriMap = null;
            }
            return backUri;
        }
    }
}
