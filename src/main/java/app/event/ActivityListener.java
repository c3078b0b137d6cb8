package app.event;

import android.app.Activity;

/**
 * Activity 引用接口 — 接收宿主 Activity
 */
public interface ActivityListener {

    /**
     * Activity 附加回调
     *
     * @param activity 宿主 Activity
     */
    void onAttach(Activity activity);
}
