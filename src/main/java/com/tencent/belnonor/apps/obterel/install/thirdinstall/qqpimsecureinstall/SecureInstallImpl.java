/*
 * Installs APKs through a bound external service. bind issues bindService and starts an 8-second
 * watchdog that reports onError if no service object arrives. onServiceConnected stores the
 * interface and drains, on a new thread, any installs queued before connection. installAndWait
 * sends the file path and package name in a Bundle, then blocks on a latch for up to waitTime
 * seconds while the service callback reports success or failure. The binder callbacks, the
 * watchdog and the installing threads share the service reference, the connected flag and the
 * pending queue.
 */
package com.tencent.belnonor.apps.obterel.install.thirdinstall.qqpimsecureinstall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.tmsecurelite.base.ITmsConnection;
import com.tencent.tmsecurelite.base.TmsCallbackExStub;
import com.tencent.tmsecurelite.commom.TmsServiceHelper;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SecureInstallImpl implements SecureInstaller {
    private String TAG = "BELNONORSecureInstallImp";

    private AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Set by bind and needed for any result to reach the caller; each null check below silently
     * drops the event otherwise.
     */
    private Callback callback = null;

    // 服务对象
    private ITmsConnection service;
    /**
     * Distinguishes not-yet-connected, where installs are queued, from connected-but-no-service,
     * where installs fail. onServiceDisconnected resets it, so later installs queue again.
     */
    private boolean connected = false;

    @Override
    public boolean bind(Context context, Callback callback) {

        // A null callback returns false without binding.
        if (callback == null) {
            FileLog.logError(TAG, "bindservice::callback == null");
            return false;
        }

        this.callback = callback;

        // 绑定服务
        Intent intent = TmsServiceHelper.createBindIntent(14);
        boolean isSuccess = false;
        try {
            // The result is bindService's own; an exception is printed and leaves it false.
            isSuccess = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            FileLog.logVerbose(TAG, "bindService::" + isSuccess);

            if (isSuccess) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Watchdog: after 8000 ms a still-null service means the connection
                            // never arrived, and the callback gets onError.
                            Thread.sleep(8000);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        if (service == null && SecureInstallImpl.this.callback != null) {
                            SecureInstallImpl.this.callback.onError("bindeFaided");
                            FileLog.logVerbose(TAG, "mCallback::onError::bindeFaided");
                            System.out.println("mCallback::onError::bindeFaided");
                        }

                    }
                }).start();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    private void disconnect(Context context, String message) {
        FileLog.logVerbose(TAG, "exit");
        // unbindService runs only when a context is given and a service is held;
        // onServiceDisconnected passes null and has already cleared the service.
        if (service != null && context != null) {
            context.unbindService(connection);
            service = null;
        }
        // The callback gets onError with the message, so a disconnect is reported like a bind
        // failure.
        running.set(false);
        if (callback != null) {
            callback.onError(message);
        }

        FileLog.logVerbose(TAG, "mCallback::onError::" + message);
    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            FileLog.logVerbose(TAG, "onServiceDisconnected");
            service = null;
            connected = false;
            // Queued installs are discarded without per-item failure callbacks.
            pendingInstalls.clear();
            disconnect(null, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 服务初始化
            try {
                // A throwing conversion leaves the service null, so nothing is drained, yet
                // onConnected is still delivered below.
                SecureInstallImpl.this.service = TmsServiceHelper.asInterface(service);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (SecureInstallImpl.this.service != null) {
                connected = true;
                if (pendingInstalls.size() > 0) {
                    // Draining on a separate thread keeps the blocking install waits off the
                    // thread delivering this callback; queued items go through install in FIFO
                    // order.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PendingInstall item;
                            while ((item = pendingInstalls.poll()) != null) {
                                install(item.packageName, item.filePath);
                            }
                        }
                    }).start();
                }
            }

            FileLog.logVerbose(TAG, "onServiceConnected");
            if (callback != null) {
                callback.onConnected(name);
            }

            FileLog.logVerbose(TAG, "mCallback::onServiceConnected::");
        }
    };

    @Override
    public boolean install(final String packageName, final String filePath) {
        FileLog.logVerbose(TAG, "install::pkgName=" + packageName + " filePath=" + filePath);
        // Waits at most 2 seconds; parallel is false.
        boolean isSuccess = installAndWait(packageName, filePath, false, 2);
        FileLog.logVerbose(TAG, "install::pkgName=" + packageName + " filePath=" + filePath + " ret=" + isSuccess);
        return isSuccess;
    }

    public boolean installAndWait(final String pkgName, final String filePath, boolean parallel, int waitTime) {
        FileLog.logVerbose(TAG, "nativeInstall::pkgName=" + pkgName + " appVersion=" + filePath);

        // Guard clauses are tested in order, so an empty package name takes precedence over an
        // empty path or a missing service.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(filePath) || service == null) {
            if (TextUtils.isEmpty(pkgName)) {
                if (callback != null) {
                    callback.onFailure(pkgName, filePath, "pkgName empty");
                }
            } else if (TextUtils.isEmpty(filePath)) {
                if (callback != null) {
                    callback.onFailure(pkgName, filePath, "filePath empty");
                }
            } else if (service == null && connected) {
                if (callback != null) {
                    callback.onFailure(pkgName, filePath, "mService == null");
                }
            } else if (service == null && !connected) {
                // not connected yet, leave it pending
                PendingInstall item = new PendingInstall();
                item.filePath = filePath;
                item.packageName = pkgName;
                // Queued items return false now and are retried when onServiceConnected runs; no
                // failure callback is sent.
                pendingInstalls.add(item);
            } else if (callback != null) {
                callback.onFailure(pkgName, filePath, "others");
            }
            return false;
        }

        final AtomicBoolean isSuccess = new AtomicBoolean(false);
        // The service callback counts this down once on either outcome, which releases the await
        // below.
        final CountDownLatch latch = new CountDownLatch(1);

        // Stays -99 if sendTmsCallback throws, which leads to the onFailure branch below.
        int errorCode = -99;
        try {
            // ask the service to install the apk
            Bundle data = new Bundle();
            data.putString("key_apk_path", filePath);
            data.putString("key_pkg_name", pkgName);
            // 917506 is passed to the service as the request code, as-is.
            errorCode = this.service.sendTmsCallback(917506,
                    data, new TmsCallbackExStub() {

                        @Override
                        public void onCallback(Message msg) throws RemoteException {
                            FileLog.logVerbose(TAG, "nativeInstall::onCallback::");
                            Bundle data = msg.getData();
                            // A message with no data counts as a failure.
                            if (data == null) {
                                latch.countDown();
                                if (callback != null) {
                                    callback.onFailure(pkgName, filePath, "bundle data null");
                                }
                                System.out.println("nativeInstall::onCallback::error!!! data == null");
                                return;
                            }
                            int tmsErr = data.getInt("ret_result");
                            // A ret_result of 0 is success; any other value is forwarded in the
                            // failure message.
                            if (tmsErr != 0) {
                                latch.countDown();
                                FileLog.logError(TAG, "nativeInstall::onCallback::error!!! tmsErr != ErrorCode.ERR_NONE");
                                System.out.println("nativeInstall::onCallback::error!!! tmsErr != ErrorCode.ERR_NONE");
                                if (callback != null) {
                                    callback.onFailure(pkgName, filePath, "errorCode:" + tmsErr);
                                }
                                return;
                            }

                            // These returned values are only logged; the callback reports the
                            // request's own package and path.
                            String retAppName = data.getString("key_pkg_name");
                            String retAppVersion = data.getString("key_apk_path");

                            System.out.println("nativeInstall::onCallback::pkg=" + retAppName + " verName=" + retAppVersion + " success");
                            isSuccess.set(true);
                            latch.countDown();
                            if (callback != null) {
                                callback.onSuccess(pkgName, filePath);
                            }
                        }
                    });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (errorCode == 0) {
            try {
                // Returns after the callback or after waitTime seconds, whichever comes first. On
                // timeout the method returns false even if success later arrives through
                // onSuccess.
                latch.await(waitTime, TimeUnit.SECONDS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // A non-zero result from sendTmsCallback means no callback is awaited, and failure is
            // reported at once.
            if (callback != null) {
                callback.onFailure(pkgName, filePath, "sendTmsCallback errorcode:" + errorCode);
            }
        }

        FileLog.logVerbose(TAG, "nativeInstall::pkgName=" + pkgName + " filePath=" + filePath + " ret=" + isSuccess.get());
        return isSuccess.get();
    }

    private class PendingInstall {
        String packageName;
        String filePath;
    }

    /**
     * Thread-safe FIFO shared by the installing threads and the drain thread started in
     * onServiceConnected.
     */
    private volatile LinkedBlockingQueue<PendingInstall> pendingInstalls = new LinkedBlockingQueue<>();
}
