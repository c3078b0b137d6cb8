/*
 * Forwards messages to the Handler of a JalteRioMainActivity or JalteRioListActivity. It holds the
 * Activity only through a weak reference, so this object does not keep a closed screen in memory.
 */
package app.jalterio;

import android.app.Activity;
import android.os.Message;

import com.tencent.belnonor.ui.packcontact.MessageHandler;
import com.tencent.belnonor.ui.jalterio.JalteRioListActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioMainActivity;

import java.lang.ref.WeakReference;

/**
 * 通过弱引用把消息转发给微信名片界面的 Handler
 */
public class ActivityMessageHandler implements MessageHandler {

    private WeakReference<Activity> mActivityRef = null;

    public ActivityMessageHandler(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onMessage(Message msg) {
        Activity activity = mActivityRef.get();
        // Once the Activity has been garbage-collected, the message is dropped.
        if (activity == null) {
            return;
        }
        // Messages are dropped silently for any other Activity type, and for a screen whose
        // getHandler() returns null.
        if (activity instanceof JalteRioMainActivity) {
            JalteRioMainActivity activityMain = (JalteRioMainActivity) activity;
            if (activityMain.getHandler() != null) {
                activityMain.getHandler().sendMessage(msg);
            }
        } else if (activity instanceof JalteRioListActivity) {
            JalteRioListActivity activityList = (JalteRioListActivity) activity;
            if (activityList.getHandler() != null) {
                activityList.getHandler().sendMessage(msg);
            }
        }
    }
}
