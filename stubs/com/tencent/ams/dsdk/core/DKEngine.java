// Stand-in for com.tencent.ams.dsdk.core.DKEngine of the ads dynamic SDK (not served by any
// registry). The stand-in is never initialised with a context, so it has none.
package com.tencent.ams.dsdk.core;

import android.content.Context;

public class DKEngine {

    public static Context getApplicationContext() {
        return null;
    }
}
