/*
 * Post-login step that opens the home activity chosen by MiuiJumpUtil with CLEAR_TOP, which
 * removes activities above an existing home instance, and then closes the calling activity.
 */
package app.postlogin;

import android.app.Activity;
import android.content.Intent;

import app.ui.util.MiuiJumpUtil;

import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

public class MiuiFixTask implements ActivityCallback {
    private static final String TAG = "h";

    @Override
    public void run(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        FileLog.logInfo(TAG, "MIUI适配代码修改");
        Intent intent = new Intent();
        intent.setClass(activity, MiuiJumpUtil.getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}
