/*
 * Starts the push core, registers the push handlers and then runs push triggers one at a time.
 * triggerEvent queues an id and starts it only when the queue was empty. runTrigger hands the id
 * to the receiver service with a stats callback; that callback reports screen state, removes the
 * finished id and starts the next queued one. The pendingTriggers queue and the initialized flag
 * are static and shared by all callers, and triggerEvent is ignored until init has run.
 */
package push.core2;

import android.app.Application;
import android.content.Intent;

import java.util.LinkedList;

import app.push.client.PushStatCallback;
import app.push.intent.PushIntentReceiver;
import app.push.service.PushServiceRegistry;
import abs.PushRuleService;
import push.core3.PushInitializer;
import push.core3.PushService;
import app.push.tasks.ApkCleanPushHandler;
import app.push.tasks.BackupPushHandler;
import app.push.tasks.CallIdentPushHandler;
import app.push.tasks.CleanRubbishPushHandler;
import app.push.tasks.CleanSmsPushHandler;
import app.push.tasks.CleanupPushTask;
import app.push.tasks.ContactBackupPush;
import app.push.tasks.ContactExportPushHandler;
import app.push.tasks.GreetingPushHandler;
import app.push.tasks.PrimaryPushHandler;
import app.push.tasks.SecondaryPushHandler;
import app.push.tasks.SoftUpdatePush;
import app.push.tasks.TertiaryPushHandler;
import app.push.tasks.TestGroupPushTask;
import app.push.tasks.ToolPushHandler;
import app.push.tasks.VipActivityPush;
import app.push.tasks.VipExpirePush;
import app.push.tasks.VipFarExpirePush;
import app.push.tasks.VipRenewalPush;
import app.push.tasks.WechatCleanPushTask;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.common.ScreenStatus;
import com.tencent.wscl.wslib.platform.FileLog;

public class PushManager {
    static String TAG = "d";
    private static boolean initialized;
    /**
     * Holds the ids waiting or running, in arrival order, with the head being the one in progress.
     * Every change to it happens under the PushService.class lock.
     */
    private static LinkedList<Integer> pendingTriggers = new LinkedList<Integer>();

    /**
     * Initializes the push core with the application before registering handlers, then marks the
     * manager ready.
     */
    public static void init(Application application) {
        PushInitializer.init(application);
        initialized = true;
        registerHandlers();
    }

    private static void registerHandlers() {
        PushService.getInstance().register(new ApkCleanPushHandler());
        PushService.getInstance().register(new CallIdentPushHandler());
        PushService.getInstance().register(new SecondaryPushHandler());
        PushService.getInstance().register(new PrimaryPushHandler());
        PushService.getInstance().register(new BackupPushHandler());
        PushService.getInstance().register(new GreetingPushHandler());
        PushService.getInstance().register(new TestGroupPushTask());

        PushService.getInstance().register(new TertiaryPushHandler());

        PushService.getInstance().register(new ContactBackupPush());
        PushService.getInstance().register(new SoftUpdatePush());
        PushService.getInstance().register(new CleanSmsPushHandler());
        PushService.getInstance().register(new CleanRubbishPushHandler());
        PushService.getInstance().register(new WechatCleanPushTask());
        PushService.getInstance().register(new ToolPushHandler());
        PushService.getInstance().register(new ContactExportPushHandler());
        PushService.getInstance().register(new VipExpirePush());
        PushService.getInstance().register(new VipFarExpirePush());
        PushService.getInstance().register(new VipRenewalPush());

        PushService.getInstance().register(new CleanupPushTask());
        PushService.getInstance().register(new VipActivityPush());
    }

    public static void triggerEvent(int triggerId) {
        FileLog.logInfo(TAG, "triggerEvent "+triggerId);
        if (!initialized) {
            FileLog.logError(TAG, "NOT initialized!");
            return;
        }
        // A trigger that is already waiting or running is dropped, so calling 5 twice before it
        // finishes runs it only once.
        if (pendingTriggers.contains(triggerId)) {
            FileLog.logError(TAG, "Already contain triggerid:"+triggerId);
            return;
        }
        synchronized(PushService.class) {
            pendingTriggers.add(triggerId);
            // Only the caller that made the queue non-empty starts work. With 5 running, adding 7
            // gives size 2 and returns, and 7 is started later from 5's stat callback.
            if (pendingTriggers.size() != 1) {
                return;
            }
        }
        runTrigger(triggerId);
    }

    private static void runTrigger(int triggerId) {
        SoftUseUploadController.reportCount(37519, false);

        // The receiver gets an empty Intent, with the trigger id passed as a separate argument.
        Intent intent = new Intent();
        // Service 10001 must be a PushIntentReceiver or the cast throws.
        PushIntentReceiver receiver = (PushIntentReceiver)
                PushServiceRegistry.getInstance().getService(10001);
        receiver.handleIntentWithStats(triggerId, intent, new PushStatCallback() {
            @Override
            public void onStat(int statType, int triggerId, int actionId) {
                SoftUseUploadController.reportStringParams(37520, false,
                        String.valueOf(statType), String.valueOf(triggerId), String.valueOf(actionId));

                boolean st1 = ScreenStatus.getInstance().isScreenActive();
                boolean st2 = ScreenStatus.getInstance().isLandscape();
                boolean st3 = ScreenStatus.getInstance().isUnlockedScreen();
                SoftUseUploadController.reportStringParams(37538, false,
                        String.valueOf(statType), String.valueOf(triggerId), String.valueOf(actionId),
                        String.valueOf(st1), String.valueOf(st2), String.valueOf(st3));

                // This counts as 37537 only when the screen is on, not landscape and unlocked. A
                // screen that is on and unlocked but landscape goes to 37536.
                if (ScreenStatus.getInstance().isScreenActive()
                        && !ScreenStatus.getInstance().isLandscape()
                        && ScreenStatus.getInstance().isUnlockedScreen()) {
                    SoftUseUploadController.reportCount(37537, false);
                } else {
                    SoftUseUploadController.reportCount(37536, false);
                }

                SoftUseUploadManager.uploadImmediately();

                // The callback's own triggerId parameter shadows the outer one, so the id removed
                // is the one the receiver reports. The Integer cast selects remove(Object);
                // without it, remove(int) would treat 7 as an index. After removal, the oldest
                // waiting id is started.
                synchronized (PushService.class) {
                    pendingTriggers.remove((Integer)triggerId);
                    if (pendingTriggers.isEmpty()) {
                        return;
                    }
                }
                // 继续处理排队中的下一个触发
                runTrigger(pendingTriggers.peek());
            }
        });

        // This runs right after handleIntentWithStats returns, so 37519 is uploaded whether or not
        // onStat has fired.
        SoftUseUploadManager.uploadImmediately();
    }

    public static int getCloseCount(int pushId) {
        // Looks up service 10004 as a PushRuleService and returns its rule state for the given
        // push id. GreetingPushHandler uses this value as its close count.
        PushRuleService pushRuleService = (PushRuleService)
                PushServiceRegistry.getInstance().getService(10004);
        return pushRuleService.getRuleState(pushId);
    }

}
