// Stand-in for com.xiaomi.mipush.sdk.v_2 of the Xiaomi push SDK (not served by any registry; name
// as the app uses it): registering sends nothing, so no token comes.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class v_2 {

    /** Registers the app for push: not sent. */
    public static void a(Context context, String appId, String appKey) {
    }
}
