/*
 * Singleton that forwards VIP checks to a handler registered through setHandler; the handler
 * decides when and how the callback is called.
 */
package file;

import android.app.Activity;

/**
 * vip状态检测
 */
public class VipCheckManager {

    private VipCheckHandler handler;

    public interface VipCheckCallback {
        void onResult(boolean isVip);
        void onPass();
    }

    private VipCheckManager() {
        // 单例
    }

    private volatile static VipCheckManager instance;

    public static VipCheckManager getInstance() {
        if (instance == null) {
            synchronized (VipCheckManager.class) {
                if (instance == null) {
                    instance = new VipCheckManager();
                }
            }
        }
        return instance;
    }

    /**
     * With no handler, the callback gets onResult(false) at once on the calling thread; onPass is
     * not called from here.
     */
    public void checkVip(VipCheckCallback callback, Activity activity) {
        if (handler != null) {
            handler.handle(callback, activity);
        } else {
            callback.onResult(false);
        }
    }

    /**
     * Replaces any earlier handler; null brings back the non-VIP default.
     */
    public void setHandler(VipCheckHandler handler) {
        this.handler = handler;
    }

    public interface VipCheckHandler {
        void handle(VipCheckCallback callback, Activity activity);
    }
}
