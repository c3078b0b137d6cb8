/*
 * Process-wide singleton that binds a SecureInstallImpl once, in its constructor, and forwards
 * per-install results to a single Listener. A map from file path to package name records installs
 * in flight. Entries are added before each install and removed on its success or failure, and a
 * binding error fails every remaining entry.
 */
package com.tencent.belnonor.apps.obterel.install.thirdinstall.qqpimsecureinstall;

import android.content.ComponentName;

import java.util.LinkedHashMap;
import java.util.Map;

import app.AppContext;

/**
 * Convenience class for Secure Install.
 *
 */
public class SecureInstallManager {
    private static volatile SecureInstallManager instance;

    /**
     * Holds bind's immediate result only; a later watchdog error or disconnect does not change it.
     */
    private boolean bound;

    private SecureInstaller installer;

    private Listener listener;

    /**
     * Keyed by file path, so installing the same path twice keeps one entry with the latest
     * package name. Access is guarded by synchronizing on the map itself.
     */
    private final Map<String, String> pending = new LinkedHashMap<>();

    private SecureInstallManager() {
        bound = false;

        installer = new SecureInstallImpl();
        bound = installer.bind(AppContext.context, new SecureInstaller.Callback() {
            @Override
            public void onSuccess(String pkgName, String filePath) {
                synchronized (pending) {
                    pending.remove(filePath);
                }
                if (listener != null) {
                    listener.onSuccess(pkgName, filePath);
                }
            }

            @Override
            public void onFailure(String pkgName, String filePath, String errorCode) {
                synchronized (pending) {
                    pending.remove(filePath);
                }
                if (listener != null) {
                    listener.onFailure(pkgName, filePath, errorCode);
                }
            }

            @Override
            public void onConnected(ComponentName name) {
                // ignore
            }

            @Override
            public void onError(String errorCode) {
                Map<String, String> failed;
                synchronized (pending) {
                    // Copied and cleared under the lock so the listener calls run outside it.
                    failed = new LinkedHashMap<>(pending);
                    pending.clear();
                }
                if (listener != null) {
                    for (Map.Entry<String, String> entry : failed.entrySet()) {
                        // The map value is the package name and the key is the path, matching the
                        // listener's argument order.
                        listener.onFailure(entry.getValue(), entry.getKey(), errorCode);
                    }
                }
            }
        });
    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed instance visible to
     * other threads.
     */
    public static SecureInstallManager getInstance() {
        if (instance == null) {
            synchronized (SecureInstallManager.class) {
                if (instance == null) {
                    instance = new SecureInstallManager();
                }
            }
        }

        return instance;
    }

    /**
     * Results that arrive before a listener is set are dropped.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void install(String pkgName, String filePath) {
        // If bindService failed, the listener gets a failure at once and nothing is recorded.
        if (!bound) {
            if (listener != null) {
                if (listener != null) {
                    listener.onFailure(pkgName, filePath, "bind service fail");
                }
            }
            return;
        } else {
            synchronized (pending) {
                pending.put(filePath, pkgName);
            }
            installer.install(pkgName, filePath);
        }
    }

    public interface Listener {
        void onSuccess(final String pkgName, final String filePath);  //安装成功

        void onFailure(final String pkgName, final String filePath, final String errorCode); //安装失败
    }
}
