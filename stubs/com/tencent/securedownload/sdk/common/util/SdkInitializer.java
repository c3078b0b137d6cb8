// Stand-in for the secure-download SDK's SdkInitializer: the SDK's own start-up is not part of this
// app. What the callers rely on it for is the shared context the network code reads
// (ContextHolder.context); ensureInit fills it from the app's context when it is still unset.
package com.tencent.securedownload.sdk.common.util;

import app.AppContext;

import com.tencent.qqpim.sdk.context.ContextHolder;

public class SdkInitializer {

    public static synchronized void ensureInit() {
        if (ContextHolder.context == null && AppContext.context != null) {
            ContextHolder.setContext(AppContext.context.getApplicationContext());
        }
    }
}
