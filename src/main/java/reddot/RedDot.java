/*
 * Base for one badge view. Subclasses decide through needShowRedDot whether it should appear, and
 * showDot/hideDot switch the view between VISIBLE and GONE on the activity's UI thread. The
 * priority given to the constructor orders dots inside RedDotManager.
 */
package reddot;

import android.app.Activity;
import android.view.View;

import com.tencent.wscl.wslib.platform.FileLog;

public abstract class RedDot {

    Activity activity;
    int priority = 0;
    View view;

    /**
     * The activity is used only to post visibility changes, so it must be non-null whenever v is
     * non-null; showDot and hideDot call it right after the view null check.
     */
    public RedDot(Activity a, View v, int pri) {
        this.activity = a;
        this.priority = pri;
        this.view = v;
    }

    /**
     * 是否要显示红点
     */
    public abstract boolean needShowRedDot();

    public int getPriority() {
        return this.priority;
    }

    public void showDot() {
        FileLog.logInfo(TAG, "showRedDot");
        FileLog.logInfo(TAG, "mView=" + view);
        if (view == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Errors from setVisibility are logged instead of thrown, so a failing view cannot
                // crash the posted UI-thread runnable.
                try {
                    view.setVisibility(View.VISIBLE);
                    FileLog.logInfo(TAG, "showRedDot succ");
                } catch (Exception e) {
                    FileLog.logError(TAG, "showRedDot fail");
                    FileLog.logError(TAG, e.getMessage());
                }
            }
        });
    }

    public void hideDot() {
        if (view == null)
            return;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    view.setVisibility(View.GONE);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.getMessage());
                }
            }
        });
    }

    public static final String TAG = "d";
}
