/*
 * Lazily created singleton that keeps a list of LocateListener objects and calls onLocate on each
 * of them when notifyLocate runs. The list is a plain ArrayList without locking, so adding,
 * removing and notifying must be confined to one thread.
 */
package net.velmetor;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络地理位置更新的通知管理
 * 使用事件通知模式，向注册的监听者分发通知
 */
public class NetworkLocateManager {
  private volatile static NetworkLocateManager instance;
  private String TAG = "NetworkLocateManager";
  private List<LocateListener> listeners;
  private Handler handler;

  private NetworkLocateManager() {
    listeners = new ArrayList<>();
    FileLog.logInfo(TAG, "NetworkLocateManager");
    // The constructor starts a dedicated HandlerThread and binds the handler to its looper. The
    // thread keeps running for the life of the singleton.
    HandlerThread handlerThread = new HandlerThread("NetworkLocateManager");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  public static NetworkLocateManager getInstance() {
    if (null == instance) {
      synchronized (NetworkLocateManager.class) {
        if (null == instance) {
          instance = new NetworkLocateManager();
        }
      }
    }

    return instance;
  }

  /**
   * 添加地理位置获取回调
   *
   * @param listener 回调对象，已存在时不重复添加
   */
  public void addListener(LocateListener listener) {
    // contains uses equals, so a listener equal to one already present is not added a second time.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /**
   * 移除地理位置获取回调
   *
   * @param listener 之前添加的回调对象
   */
  public void removeListener(LocateListener listener) {
    // Must run on the same thread as addListener and notifyLocate.
    listeners.remove(listener);
  }

  /**
   * 通知网络地理位置更新
   */
  public void notifyLocate() {
    // Listeners are called on the caller's thread. Adding or removing a listener from inside
    // onLocate changes the list during iteration and throws ConcurrentModificationException.
    for (LocateListener listener : listeners) {
      if (null != listener) {
        listener.onLocate();
      }
    }
  }


}
