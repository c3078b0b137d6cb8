/*
 * Contract for an installer that binds to a service before installing: bind returns whether
 * binding started, and install reports its outcome both as its return value and through Callback,
 * which also signals connection and binding errors.
 */
package com.tencent.belnonor.apps.obterel.install.thirdinstall.qqpimsecureinstall;

import android.content.ComponentName;
import android.content.Context;

/**
 * Securely install the app.
 *
 */
public interface SecureInstaller {

    boolean bind(Context context, Callback callback);

    boolean install(final String pkgName, final String filePath);

    interface Callback {
        void onSuccess(final String pkgName, final String filePath);  //安装成功
        void onFailure(final String pkgName, final String filePath, final String errorCode); //安装失败
        void onConnected(ComponentName name);//绑定成功
        void onError(String errorCode);//绑定失败
    }
}
