/*
 * Runs home-screen work posted as Messages against a BelnoNorHomeActivity held only weakly, so
 * pending messages don't keep a finished activity alive. Each message is dropped if the activity
 * is gone or finishing. Otherwise msg.what picks the action: 1 lazily loads the fragment at index
 * arg1, 2 switches to the fragment at arg1, 3 opens SyvaTraActivity, and 4 records a usage count.
 */
package home.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.syvatra.ui.SyvaTraActivity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;

import java.lang.ref.WeakReference;

import app.report2.SoftUseUploadController;

/**
 * 主界面消息handler
 */
public class HomeMessageHandler extends Handler {
    /**
     * A weak reference, because queued messages can outlive the activity.
     */
    private final WeakReference<BelnoNorHomeActivity> activityRef;

    public HomeMessageHandler(BelnoNorHomeActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        BelnoNorHomeActivity homeActivity = activityRef.get();
        // A collected or finishing activity means the message is silently discarded.
        if (homeActivity == null || homeActivity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            case 1:
                // arg1 carries the fragment index, and the same holds for case 2.
                homeActivity.loadLazyFragment(msg.arg1);
                break;
            case 2:
                homeActivity.jump2TargetFragment(msg.arg1);
                break;
            case 3:
                homeActivity.startActivity(new Intent(homeActivity, SyvaTraActivity.class));
                break;
            case 4:
                // The counter that gets bumped depends on whether the accessibility service is
                // connected at the moment the message runs.
                if (AccessibilityGuideLogic.getServiceConnected()) {
                    SoftUseUploadController.reportCount(35062, true);
                } else {
                    SoftUseUploadController.reportCount(35063, true);
                }
                break;
            default:
                break;
        }
    }
}
