package com.tencent.wscl.wslib.common;

import android.app.Activity;
import android.view.Window;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;

/**
 * 界面基类的公共初始化操作，在 super.onCreate 之前调用（与 PimBaseActivity 相同）：
 * 不要标题栏，并记录当天的启动。
 */
public final class ActivityInitializer {

    private ActivityInitializer() {
    }

    public static void beforeCreate(Activity activity) {
        // A window feature can only be requested before the content is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        BgCmdAccessor.onDailyStartup(28311552, 3);
    }
}
