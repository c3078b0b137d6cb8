/*
 * Supplies the SMS row. execute starts an SMS cleanup detection unless
 * PermissionCheckLimit.shouldNotCheckAndRunLimit returns true, and notifies the listener when
 * detection finishes. buildItem shows the count from PushReminderHelper, with a click target built
 * by PushIntentFactory.
 */
package app.notification.task;

import android.app.PendingIntent;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permanentntf.ui.PermanentNtfEntry;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

import app.report2.SoftUseUploadController;
import app.AppContext;
import prefs.SharedPrefsSettings;
import sms.cleanup.SmsCleanupHelper;
import sms.cleanup.SmsRecord;

public class SmsCleanTask extends NotificationTask {

    private final String tag = SmsCleanTask.class.getSimpleName();

    public SmsCleanTask(TaskListener listener) {
        super(listener);
    }

    @Override
    public void execute() {
        // When detection is skipped, only a log line is written and the stored run time is left
        // unchanged.
        if (!PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
            SharedPrefsSettings.getInstance().putLong("K_P_N_S_R_T", System.currentTimeMillis());
            FileLog.logDebug("SmsNtfController", "updateData()");
            SmsCleanupHelper.onStart().start(AppContext.context, new SmsCleanupHelper.CleanupListener() {
                @Override
                public void onFinish() {
                    // Only a finished detection triggers a refresh. Start, progress and delete callbacks do
                    // nothing here.
                    FileLog.logError("SmsCleanBusiness", "onDetectFinish: 垃圾短信已经扫描成功");
                    // This cached count is only logged; buildItem takes its number from
                    // PushReminderHelper instead.
                    int cacheCount = SmsCleanupHelper.onStart().getCacheCount(AppContext.context);
                    FileLog.logError("SmsCleanBusiness", "count:" + cacheCount);
                    if (listener != null) {
                        listener.onDataUpdate(SmsCleanTask.this);
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSmsDelete(SmsRecord record) {

                }

                @Override
                public void onProgress(int current, int total) {

                }
            });
        } else {
            FileLog.logError(tag, "onParamGet: 无短信权限");
        }
    }

    @Override
    public PermanentNtfEntry buildItem() {
        PermanentNtfEntry item = new PermanentNtfEntry();
        item.title = AppContext.context.getString(R.string.perm_ntf_title_sms);
        int targetCount = PushReminderHelper.getPermissionCheckCount();
        // The subtitle shows for a nonzero count. Example: a count of 3 shows the subtitle and
        // reports 37865 on click, while a count of 0 shows none and reports 37864.
        if (targetCount != 0) {
            item.subtitle = AppContext.context.getString(R.string.perm_ntf_subtitle_sms, targetCount);
            SoftUseUploadController.reportCount(37863, false);
            SoftUseUploadController.reportCount(37873, false);
        } else {
            item.subtitle = "";
        }

        item.iconRes = R.drawable.perm_ntf_sms;
        Intent i = PushIntentFactory.createIntent(1);
        ArrayList<Integer> reportIds = new ArrayList<>();
        if (targetCount > 0) {
            reportIds.add(37865);
        } else {
            reportIds.add(37864);
        }
        reportIds.add(37872);
        i.putExtra("ids_to_report", reportIds);
        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild replace the extras of a
        // matching earlier pending intent.
        item.clickIntent = PendingIntent.getActivity(AppContext.context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return item;
    }

    @Override
    public long getLastRunTime() {
        // Defaults to the current time, so a task that never ran waits one full interval before
        // its first scheduled run instead of running at once.
        return SharedPrefsSettings.getInstance().getLong("K_P_N_S_R_T",
                System.currentTimeMillis());
    }
}
