/*
 * Turns package-install broadcasts into callbacks on registered InstallCallback objects. The
 * broadcast receiver is registered with the app context when the first callback arrives and
 * unregistered when the last one leaves. The class lock guards both this registration and the
 * callback list. When a package-added broadcast arrives, its package name is extracted and passed
 * to a snapshot of the callbacks.
 */
package app.install3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 监听应用的安装事件
 */
public class PackageInstallMonitor {

  private volatile static PackageInstallMonitor instance = null;

  /**
   * The synchronized list makes single calls atomic, but isEmpty followed by add or remove is
   * compound, so the methods below also hold the class lock.
   */
  private List<InstallCallback> callbacks = Collections.synchronizedList(new ArrayList<InstallCallback>());

  public static PackageInstallMonitor getInstance() {
    if (null == instance) {
      synchronized (PackageInstallMonitor.class) {
        if (null == instance) {
          instance = new PackageInstallMonitor();
        }
      }
    }
    return instance;
  }


  /**
   * 注册监听回调
   *
   * @param callback 回调对象
   */
  public void registerCallback(@NonNull InstallCallback callback) {
    FileLog.logInfo(this.toString(), "registerCallback " + callback);
    synchronized (PackageInstallMonitor.class) {
      // Registering only on the empty-to-one transition keeps a single receiver registration for
      // any number of callbacks.
      if (callbacks.isEmpty()) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        filter.addDataScheme("package");
        AppContext.context.registerReceiver(receiver, filter);
      }
      callbacks.add(callback);
    }
  }

  /**
   * 去注册回调
   *
   * @param callback 回调对象
   */
  public void unregisterCallback(@NonNull InstallCallback callback) {
    FileLog.logInfo(this.toString(), "unRegisterCallback " + callback);
    synchronized (PackageInstallMonitor.class) {
      callbacks.remove(callback);
      // If this call leaves the list empty when the receiver is not registered (for example,
      // removing a callback that was never added), unregisterReceiver throws
      // IllegalArgumentException.
      if (callbacks.isEmpty()) {
        AppContext.context.unregisterReceiver(receiver);
      }
    }
  }

  /**
   * 广播的接收器
   */
  InstallReceiver receiver = new InstallReceiver();

  /**
   * 通知安装完成
   *
   * @param packageName 安装后的包名
   */
  private void notifyPackageInstalled(String packageName) {
    FileLog.logInfo(this.toString(), "notifyPackageInstalled " + packageName);
    synchronized (PackageInstallMonitor.class) {
      // Iterating over a copy lets a callback unregister itself without a
      // ConcurrentModificationException. Callbacks run while the class lock is held.
      for (InstallCallback callback : new ArrayList<InstallCallback>(callbacks)) {
        callback.onPackageInstalled(packageName);
      }
    }
  }

  /**
   * 广播接收器，接受安装完成的广播，取出安装的包名并通知回调
   */
  private class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      FileLog.logInfo(PackageInstallMonitor.this.toString(), "onReceive:" + intent.getAction());
      // The filter also passes replaced, changed and install actions, but only
      // ACTION_PACKAGE_ADDED leads to a notification.
      if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
        String data = intent.getDataString();
        if (TextUtils.isEmpty(data)) {
          return;
        }
        // Example: "package:com.example.app" becomes "com.example.app". A bare "package:" becomes
        // empty and is dropped by the next check.
        if (data.startsWith("package:")) {
          data = data.substring("package:".length(), data.length());
        }
        if (TextUtils.isEmpty(data)) {
          return;
        }
        notifyPackageInstalled(data);
      }
    }
  }

  /**
   * 应用安装事件的回调函数
   */
  public interface InstallCallback {
    /**
     * 当应用安装后调用
     *
     * @param packageName 安装后的包名
     */
    void onPackageInstalled(String packageName);
  }
}
