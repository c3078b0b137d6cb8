package app.nordebex.hook;

import android.app.Activity;

/**
 * Activity 启动通知接口
 */
interface ActivityCallback {

    /**
     * Activity Resumed 时调用
     */
    void onActivityResumed(Activity activity);

    /**
     * Activity Paused 时调用
     */
    void onActivityPaused(Activity activity);

    /**
     * Activity Destroyed 时调用
     */
    void onActivityDestroyed();

    /**
     * Activity 启动时被调用
     */
    void onStartActivity(Object[] args);

}
