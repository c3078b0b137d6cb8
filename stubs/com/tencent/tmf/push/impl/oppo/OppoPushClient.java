// Stand-in for com.tencent.tmf.push.impl.oppo.OppoPushClient of the TMF push SDK (not served by any
// registry): the OPPO push channel; the stand-in registers nothing, so no token comes.
package com.tencent.tmf.push.impl.oppo;

import android.app.Activity;
import android.app.Application;

import com.tencent.tmf.push.impl.IManuPushClient;

public class OppoPushClient implements IManuPushClient {

    @Override
    public void manuInit(Application application) {
    }

    @Override
    public void initFirstActivity(Activity activity) {
    }
}
