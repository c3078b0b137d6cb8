/*
 * Android service whose onBind returns one of several binders, chosen by the "service_type" int
 * extra and built by a ShareBinderFactory that is created on the first bind and dropped in
 * onDestroy.
 */
package com.tencent.belnonor.service.share;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

public class SeldaLinService extends Service {

    private ShareBinderFactory binderFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("SeldaLinService", "onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("SeldaLinService", "onBind()");
        // A missing extra gives 0, which matches no case in getBinder, so onBind then returns
        // null.
        int serviceType = intent.getIntExtra("service_type", 0);

        if (binderFactory == null) {
            binderFactory = new ShareBinderFactory(ContextHolder.context);
        }

        return binderFactory.getBinder(serviceType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binderFactory = null;
    }
}
