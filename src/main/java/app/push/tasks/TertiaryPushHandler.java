/*
 * Reacts to push framework callbacks for one push type, passing 14 to the BadgePushHandler base,
 * whose onEvent and onPrePush run first. onEvent reports every event, opens the page from
 * createTertiaryPushIntent for events 3 and 8, and on event 4 counts the push through
 * updateLastContent. For new content, that method stores the moment under KY_LT_P_M_C. onParamGet
 * turns that moment into a day count and reads a stored count from KY_M_C_C, passing both to a
 * PushEventCallback. onPrePush sets CustomPushView as the control class and formats the KY_M_C_C
 * count into the summary template.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.pushview.CustomPushView;
import app.push.intent.PushEventCallback;
import app.report2.SoftUseUploadController;
import app.ui.util.MiuiJumpUtil;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;

import java.util.Locale;

public class TertiaryPushHandler extends BadgePushHandler {

    public TertiaryPushHandler() {
        super(14);
    }

    @Override
    public void onEvent(int scene, int event, PushData data) {
        super.onEvent(scene, event, data);

        // Reported for every event before the switch; this onEvent makes no uploadImmediately
        // call.
        SoftUseUploadController.reportCount(37489, false );
        switch (event) {
            case 3:
            case 8:
                SoftUseUploadController.reportCount(37493, false );
                SoftUseUploadController.reportCount(37495, false );
                // Reports are sent before the page is started, for both event 3 and event 8.
                AppContext.context.startActivity(createPushIntent());
                break;
            case 4:
                SoftUseUploadController.reportCount(37492, false );
                // This case reports before updateLastContent runs, and that method adds one more
                // report of its own.
                updateLastContent(data);
                break;
            case 5:
                SoftUseUploadController.reportCount(37490, false);
                break;
            case 6:
                SoftUseUploadController.reportCount(37491, false );
                SoftUseUploadController.reportCount(37495, false );
                break;
            default:
                break;
        }

    }

    private String lastContent = "";

    // Counts the push only once per distinct content.
    private void updateLastContent(PushData data){
        // Reported before the repeat check, so it counts every event 4, repeats included.
        SoftUseUploadController.reportCount(37494, false );
        String content = "";
        try {
            content = data.getContentInfo().content;
            if (lastContent.equals(content))
                return;
        }catch (Exception e){
            FileLog.logError(toString(), e.toString());
        }

        // KY_LT_P_M_C is the moment onParamGet measures days from, so new content restarts that
        // count at 1.
        SharedPrefsSettings.getInstance().putLong("KY_LT_P_M_C", System.currentTimeMillis());
        PushReminderHelper.increaseContactPushCountToday();
        PushReminderHelper.increaseOnBkPushCountToday();

        lastContent = content;
    }

    @Override
    public void onParamGet(int scene, PushEventCallback callback, Intent intent) {
        int mDayCount = 0;
        long mSetupTime = 0;

        SettingsStore sharedPrefsSettings = SharedPrefsSettings.getInstance();
        mDayCount = sharedPrefsSettings.getInt("KY_M_C_C", 0);
        // When MiuiJumpUtil.isMiuiVersion() returns true, the stored count is replaced by 0.
        if (MiuiJumpUtil.isMiuiVersion()){
            mDayCount = 0;
        }
        mSetupTime = sharedPrefsSettings.getLong("KY_LT_P_M_C", 0L);
        // With no stored moment, now is saved, so the first report gives 1 day.
        if(mSetupTime == 0){
            mSetupTime = System.currentTimeMillis();
            sharedPrefsSettings.putLong("KY_LT_P_M_C", mSetupTime);
        }
        // Whole days since the moment, plus one: 50 hours ago gives 2 + 1 = 3.
        int mDaysFromSetup = (int)((System.currentTimeMillis() - mSetupTime) / (1000 * 24 * 3600L)) + 1;

        callback.onActionWithData(1400006, String.valueOf(mDayCount));
        callback.onActionWithData(1400007, String.valueOf(mDaysFromSetup));
        callback.onActionWithData(40004, String.valueOf(PushReminderHelper.getContactPushCountToday()));
        callback.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));
    }

    @Override
    public void onPrePush(PushData data) {
        super.onPrePush(data);
        // Set after the base onPrePush has run, on every pre-push.
        data.setControlClass(CustomPushView.class);
        final ContentInfoForPush.ContentInfo contentInfo = data.getContentInfo().contentInfo;
        // The stored KY_M_C_C value is used as is here, without the replacement by 0 that
        // onParamGet applies.
        int mDayCount = SharedPrefsSettings.getInstance().getInt("KY_M_C_C", 0);
        // Overwrites the summary template in place with the count, formatted for the default
        // locale.
        contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, mDayCount);
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before a new one is made.
        return PendingIntent.getActivity(AppContext.context, 0, PushIntentFactory.createTertiaryPushIntent(), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private Intent createPushIntent(){
        // Used by onEvent; it builds its intent from the same factory method that getPendingIntent
        // uses.
        return PushIntentFactory.createTertiaryPushIntent();
    }
}
