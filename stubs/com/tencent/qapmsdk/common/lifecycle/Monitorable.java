// Stand-in for com.tencent.qapmsdk.common.lifecycle.Monitorable of the QAPM performance SDK (not
// served by any registry): told of activity and foreground/background changes.
package com.tencent.qapmsdk.common.lifecycle;

import android.app.Activity;

public interface Monitorable {

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onForeground(Activity activity);

    void onBackground(Activity activity);

    void clearUp();
}
