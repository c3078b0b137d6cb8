/*
 * Handles a push that sends the user to one of four screens, chosen by the test_group_id extra in
 * the push content. onEvent reports each event and either opens the chosen screen or calls
 * refreshContent, which stamps the time under KY_LT_P_V_D and raises two daily counters when the
 * content has changed. onParamGet reads that stamp back as the start of a day count and reports
 * office-file counts since the later of the stamp and the helper's backup moment. getPendingIntent
 * repeats the screen choice made by openTestGroupPage, returning null when no screen matches.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.push.intent.PushEventCallback;
import app.pushview.CustomPushView;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.wscl.wslib.platform.FileLog;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;

public class TestGroupPushTask extends BadgePushHandler {

    // 上次的内容
    private String lastContent = "";

    public TestGroupPushTask() {
        super(13);
    }

    /**
     * Report 37502 is sent on every call, even when the content repeats. On a repeat, the method
     * returns before the timestamp and counters change.
     */
    private void refreshContent(PushData pData) {
        SoftUseUploadController.reportCount(37502, false);
        String str = "";

        try {
            str = pData.getContentInfo().content;
            if (lastContent.equals(str)) {
                return;
            }
        } catch (Exception e) {
            // On failure, str stays empty and the steps below still run, so lastContent becomes
            // empty.
            FileLog.logError(toString(), e.toString());
        }

        // onParamGet counts days from this stamp, so it restarts at each new content.
        SharedPrefsSettings.getInstance().putLong(
                "KY_LT_P_V_D",
                System.currentTimeMillis());
        PushReminderHelper.increaseFlPushCountToday();
        PushReminderHelper.increaseOnBkPushCountToday();
        lastContent = str;
    }

    @Override
    public void onEvent(int messageId, int content, PushData pushData) {
        super.onEvent(messageId, content, pushData);
        FileLog.logInfo(toString(), "handleEvent " + messageId + " " + content);
        SoftUseUploadController.reportCount(37497, false);

        // Codes 3 and 8 share the open branch; codes not listed get only the general report.
        switch (content) {
            case 3:
            case 8: {
                SoftUseUploadController.reportCount(37501, false);
                openTestGroupPage(pushData);
                break;
            }
            case 4: {
                SoftUseUploadController.reportCount(37500, false);
                refreshContent(pushData);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37498, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37499, false);
                break;
            }
        }
    }

    /**
     * Maps test_group_id values 1 to 4 to their intents; any other value opens nothing. For
     * example, "2" opens the second screen, while "7", "abc" or a missing key leave no intent and
     * the method returns.
     */
    private void openTestGroupPage(PushData pushData) {
        SoftUseUploadController.reportCount(37503, false);

        ContentInfoForPush.ContentInfo cf = pushData.getContentInfo().contentInfo;
        int testGroup_id = 0;
        try {
            // Integer.parseInt throws on null or non-numeric text, and a null extras map throws
            // here too. Every such case lands in the catch with the id left at 0.
            testGroup_id = Integer.parseInt(cf.extras.get("test_group_id"));

        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        Intent intent = null;

        switch (testGroup_id) {
            case 1:
                intent = PushIntentFactory.testGroupOneIntent();
                break;
            case 2: {
                intent = PushIntentFactory.testGroupTwoIntent();
                break;
            }
            case 3: {
                intent = PushIntentFactory
                        .testGroupThreeIntent();
                break;
            }
            case 4: {
                intent = PushIntentFactory.testGroupFourIntent();
                break;
            }
        }

        if (intent == null) {
            return;
        }

        AppContext.context.startActivity(intent);
    }

    @Override
    public void onParamGet(int param, PushEventCallback callback, Intent intent) {
        // On the first call no stamp exists yet (0L), so the current time is stored and the day
        // count below comes out as 1.
        long fileBackupMoment = SharedPrefsSettings.getInstance().getLong(
                "KY_LT_P_V_D", 0L);
        if (fileBackupMoment == 0L) {
            fileBackupMoment = System.currentTimeMillis();
            SharedPrefsSettings.getInstance().putLong(
                    "KY_LT_P_V_D",
                    fileBackupMoment);
        }

        long fileBackMoment = PushReminderHelper.getFileBackupOperationMoment();
        // Example: stamp 3.5 days ago and backup moment 1 day ago. latestMoment is 1 day ago, so
        // files are counted over the last day, while the day count from the stamp is 1 + 3 = 4.
        long latestMoment = Math.max(fileBackupMoment, fileBackMoment);

        // days are counted from the stored moment, the file counts from the later of both moments
        int fileBackupDays = 1 + (int) ((System.currentTimeMillis() - fileBackupMoment) / (24 * 60 * 60 * 1000));

        int wordFileCount = PushReminderHelper.countWordFilesSince(latestMoment);
        int pptFileCount = PushReminderHelper.countPptFilesSince(latestMoment);
        int pdfFileCount = PushReminderHelper.countPdfFilesSince(latestMoment);
        int excelFileCount = PushReminderHelper.countExcelFilesSince(latestMoment);
        // Read after the file counts; both values are the ones refreshContent raises.
        int onBkCountToday = PushReminderHelper.getOnBkPushCountToday();
        int flPushCountToday = PushReminderHelper.getFlPushCountToday();

        // Each value is handed over as a decimal string. param and intent are not read.
        callback.onActionWithData(1300006,
                String.valueOf(wordFileCount));
        callback.onActionWithData(1300007,
                String.valueOf(pptFileCount));
        callback.onActionWithData(1300008,
                String.valueOf(pdfFileCount));
        callback.onActionWithData(1300009,
                String.valueOf(excelFileCount));
        callback.onActionWithData(40002,
                String.valueOf(onBkCountToday));
        callback.onActionWithData(1300010,
                String.valueOf(fileBackupDays));
        callback.onActionWithData(40003,
                String.valueOf(flPushCountToday));

    }

    @Override
    public void onPrePush(PushData pushData) {
        super.onPrePush(pushData);
        // CustomPushView reads its title, text, button label and image from this push's content
        // info.
        pushData.setControlClass(CustomPushView.class);

    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        // Repeats the id parsing of openTestGroupPage, so a tap through the notification and the
        // event path open the same screen.
        ContentInfoForPush.ContentInfo cf = pushData.getContentInfo().contentInfo;
        int testGroup_id = 0;
        try {
            testGroup_id = Integer.parseInt(cf.extras.get("test_group_id"));

        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }

        Intent intent = null;

        switch (testGroup_id) {
            case 1:
                intent = PushIntentFactory.testGroupOneIntent();
                break;
            case 2: {
                intent = PushIntentFactory.testGroupTwoIntent();
                break;
            }
            case 3: {
                intent = PushIntentFactory
                        .testGroupThreeIntent();
                break;
            }
            case 4: {
                intent = PushIntentFactory.testGroupFourIntent();
                break;
            }
        }

        // With no matching id, null is returned instead of a PendingIntent.
        if (intent == null) {
            return null;
        }

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(AppContext.context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        return pi;
    }

}
