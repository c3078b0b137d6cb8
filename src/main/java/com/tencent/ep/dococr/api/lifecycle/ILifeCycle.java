package com.tencent.ep.dococr.api.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public interface ILifeCycle {

    /**
     * The declaration order drives isAtLeast. PAUSED, STOPPED and DESTROYED rank above RESUMED, so
     * isAtLeast(RESUMED) is still true after a pause or stop.
     */
    public enum State{
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED;

        /**
         * Compares ordinals, for example STOPPED.isAtLeast(STARTED) is true.
         */
        public boolean isAtLeast( State state)
        {
            return compareTo( state) >= 0;
        }
    };

    /**
     * 创建界面
     *
     * @param savedInstanceState Bundle 数据
     */
    void onCreate( Bundle savedInstanceState);
    /**
     * 开始显示界面
     */
    void onStart();

    /**
     * 恢复界面
     */
    void onResume();

    /**
     * 界面暂停，需要停止刷新如Camera的话就得在这个函数中处理
     */
    void onPause();

    /**
     * 界面隐藏
     */
    void onStop();

    /**
     * 销毁界面
     */
    void onDestroy();

    /**
     * 处理newIntent
     *
     * @param intent Intent 数据
     */
    void onNewIntent(Intent intent);

    /**
     * 处理keyDown事件
     *
     * @param keyCode  int 按键
     * @param event KeyEvent 事件
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * 处理Activity的结果
     *
     * @param requestCode int 请求码
     * @param resultCode  int 结果码
     * @param data        Intent 数据
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
