// Stand-in for com.tencent.tmf.push.impl.IManuPushClient of the TMF push SDK (not served by any
// registry): a manufacturer push channel.
package com.tencent.tmf.push.impl;

import android.app.Activity;
import android.app.Application;

public interface IManuPushClient {

    void manuInit(Application application);

    void initFirstActivity(Activity activity);
}
