/*
 * Declares an asynchronous connect step: connect starts from a Context and reports success through
 * ConnectCallback.
 */
package com.tencent.wscl.wsframework.services.sys.background;

import android.content.Context;

public interface BackgroundConnector {
    public interface ConnectCallback {
        void onResult(boolean result);
    }

    boolean connect(Context context, ConnectCallback callback);
}
