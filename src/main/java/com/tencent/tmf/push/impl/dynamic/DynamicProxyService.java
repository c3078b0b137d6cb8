/*
 * Base for services that stand in for a real service shipped in the loaded dex. Once loading is
 * done, the constructor checks that the class named by getRealServiceName can be found.
 * onStartCommand queues intents while loading and lets the subclass consume each intent through
 * doOnStartCommand. Otherwise it retargets the intent at the real service class and starts it. If
 * the load failed or the class is missing, onNotificationMsgClicked receives -1, -1 and an error
 * string instead, and every start that is not queued ends with stopSelf and START_NOT_STICKY.
 */
package com.tencent.tmf.push.impl.dynamic;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.tmf.push.api.PushCenter;

import java.util.ArrayList;

import support.ErrorLogger;

/**
 * 代理服务
 */

public abstract class DynamicProxyService extends Service {
    private static final String TAG = "TMF_PUSH_SERVICE";
    private boolean mReflectResult;
    private String mRealServiceName;

    private ArrayList<Intent> intentDelayedList;

    public DynamicProxyService() {
        intentDelayedList = new ArrayList<>();
        mRealServiceName = getRealServiceName();

        if (!TextUtils.isEmpty(mRealServiceName)) {

            if (DynamicLoader.getInstance().isLoading()) {
                //dex还在加载中
                DynamicReadyListener listener = new DynamicReadyListener() {
                    @Override
                    public void onReady(int result) {

                        if (result == 0) {
                            //加载成功

                            mReflectResult = reflectRealService(mRealServiceName);

                            for (int i = 0 ; i < intentDelayedList.size() ; ++i) {
                                // Replayed intents get start ids 1, 2 and so on in queue order,
                                // with flags 0. A failed load clears the queue without replaying
                                // it.
                                onStartCommand(intentDelayedList.get(i), 0, i + 1);
                            }
                        }

                        intentDelayedList.clear();
                    }
                };
                DynamicLoader.getInstance().addReadyListener(listener);
                if (!DynamicLoader.getInstance().isLoading()) {
                    listener.onReady(0);
                }
            } else {
                mReflectResult = reflectRealService(mRealServiceName);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DynamicLoader.getInstance().isLoading()) {
            if (!intentDelayedList.contains(intent)) {
                intentDelayedList.add(intent);
            }
            return START_NOT_STICKY;
        }

        int errorCode = DynamicLoader.getInstance().getLoadResult();
        // Forwarding needs both a successful load and a class that resolved. A null intent just
        // stops the service.
        if (errorCode == 0 && mReflectResult) {
            if (intent == null) {
                stopSelf();
                return START_NOT_STICKY;
            }

            if (doOnStartCommand(intent, flags, startId)) {
                stopSelf();
                return START_NOT_STICKY;
            }

            try {
                if (mReflectResult) {
                    intent.setClassName(getPackageName(), mRealServiceName);
                    startService(intent);
                }
            } catch (Throwable e) {
                ErrorLogger.report(e);
            }

        } else {
            if (errorCode == 0) {
                // A successful load with an unresolved class is reported as -96, giving
                // errorCode=-96. Otherwise the loader's own code is passed, for example
                // errorCode=-99 for a missing jar.
                errorCode = -96;
            }
            PushCenter.getTMFPushServiceImpl().onNotificationMsgClicked(-1, -1, "errorCode=" + errorCode);
        }
        stopSelf();

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Only checks that the class can be loaded. No instance is created here, since the real
     * service is started through an Intent.
     */
    private boolean reflectRealService(String realServiceName) {
        try {
            Class.forName(realServiceName);
            return true;
        } catch (Throwable e) {
            ErrorLogger.report(e);
        }
        return false;
    }

    /**
     * 子类可在此处理service对输入数据的逻辑
     *
     * @param intent
     * @param flags
     * @param startId
     * @return 返回true：处理结果不需要发送给真实service，返回false：需要真实service继续处理
     */
    protected abstract boolean doOnStartCommand(Intent intent, int flags, int startId);

    protected abstract String getRealServiceName();
}
