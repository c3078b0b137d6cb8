/*
 * Connects one push handler to the push core. register takes the PushManager and the intent
 * receiver from PushServiceRegistry and installs callbacks that gate, prepare and track each push
 * for that handler. Gating combines the handler's own checks with a FrequencyLimiter, and the
 * limiter's record is updated when a push is prepared. Content loads, push results and permission
 * state are counted through SoftUseUploadController. One lazily created instance holds the
 * limiter, so every registered handler shares a single daily count and interval.
 */
package push.core3;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.ContentListCallback;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.api.handle.PushManager;
import com.tencent.qqpimsecure.pushcore.api.handle.ResultCallback;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.qqpimsecure.pushcore.common.PushCore;
import com.tencent.qqpimsecure.pushcore.common.ScreenStatus;
import com.tencent.qqpimsecure.pushcore.service.record.PushRecordManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import androidx.core.app.NotificationManagerCompat;

import pelmelix.common.module.pgsdk.PermissionGuide;

import app.push.intent.IntentCallback;
import app.push.intent.PushEventCallback;
import app.push.intent.PushIdProvider;
import app.push.intent.PushIntentReceiver;
import app.push.service.PushServiceRegistry;
import app.report2.SoftUseUploadController;
import feature.flags.FeatureFlags;
import service.ServiceLocator;
import permission.PermissionService;
import protocol.PushCondition;
import push.core.NotifyDataCache;
import push.core2.AbstractPushHandler;

public class PushService {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private volatile static PushService instance;

    private String tag = PushService.class.getSimpleName();

    private PushCallbackAdapter callbackAdapter = new PushCallbackAdapter();

    /**
     * This limiter is shared by every handler passed to register, because only one PushService
     * exists.
     */
    private FrequencyLimiter frequencyLimiter = new FrequencyLimiter();

    private PushService() {

    }

    public static PushService getInstance() {
        if (instance == null) {
            synchronized (PushService.class) {
                if (instance == null) {
                    instance = new PushService();
                }
            }
        }
        return instance;
    }

    public void register(final AbstractPushHandler handler) {
        PushManager pushManager = (PushManager) PushServiceRegistry.getInstance().getService(10003);

        ResultCallback resultCallback = new ResultCallback() {

            // This is the gate before content of contentType is submitted. The early branch
            // reports the type with false, counts 37535 and refuses. Otherwise handler.canPush
            // alone decides: it counts 37534 on yes or 37535 on no, and the type is reported with
            // that outcome.
            @Override
            public boolean isSupported(int contentType) {
                // 提交数据前，进行判断，如果返回true，则进行下一步提交数据。
                // 拒绝则返回false
                if (!handler.isEnabled() && !frequencyLimiter.shouldShow(contentType)) {
                    SoftUseUploadController.reportStringParams(37533, false, String.valueOf(contentType), String.valueOf(false));
                    SoftUseUploadController.reportCount(37535, false);
                    return false;
                }
                boolean canPush = handler.canPush();
                if (canPush) {
                    SoftUseUploadController.reportCount(37534, false);
                } else {
                    SoftUseUploadController.reportCount(37535, false);
                }
                SoftUseUploadController.reportStringParams(37533, false, String.valueOf(contentType), String.valueOf(canPush));
                return canPush;
            }

            @Override
            public void onError(PushData pushData) {
                if (Build.VERSION.SDK_INT >= 29) {
                    pushData.setNormalToastUsable(false);
                }
                PendingIntent pi = handler.getPendingIntent(pushData);
                if (pi != null) {
                    pushData.setNotificationPendingIntent(pi);
                }
                Class cls = handler.getActivityClass();
                if (cls != null) {
                    pushData.setControlClass(cls);
                }
                handler.onPrePush(pushData);
                frequencyLimiter.recordShow();
            }

            @Override
            public void onResult(int operationId, int result, PushData pushData) {
                SoftUseUploadController.reportStringParams(37532, false, String.valueOf(operationId), String.valueOf(result));
                switch (result) {
                    case 3:
                        SoftUseUploadController.reportCount(37530, false);
                        SoftUseUploadController.reportCount(37479, false);
                        break;
                    case 4:
                        SoftUseUploadController.reportCount(37528, false);
                        SoftUseUploadController.reportCount(37478, false);
                        break;
                    case 6:
                        SoftUseUploadController.reportCount(37529, false);
                        SoftUseUploadController.reportCount(37479, false);
                        break;
                    case 5:
                        SoftUseUploadController.reportCount(37527, false);
                        SoftUseUploadController.reportCount(37478, false);
                        break;
                    case 7:
                        SoftUseUploadController.reportCount(37531, false);
                        break;
                    case 8:
                        SoftUseUploadController.reportCount(37479, false);
                        SoftUseUploadController.reportCount(37480, false);
                        break;
                    default:
                        break;
                }
                handler.onEvent(operationId, result, pushData);
            }
        };
        pushManager.registerCallback(handler.getId(), resultCallback);

        ContentListCallback contentListCallback = new ContentListCallback() {
            @Override
            public void onContentsLoaded(List<ContentInfoForPush> payload) {
                // Gathers notification, floating-window, screen and permission state and reports
                // it. A failing window-permission check is logged and treated as false.
                boolean hasNotifyPermission = NotificationManagerCompat.from(app.AppContext.context).areNotificationsEnabled();
                boolean hasWindowPermission = false;
                try {
                    hasWindowPermission = 0 == PermissionGuide.checkPermission(5);
                } catch (Exception e) {
                    FileLog.logError(tag, e + "");
                }
                FileLog.logInfo(tag, "handleContentList "
                        + " isScreenOn=" + PushCore.isScreenOn()
                        + " notification=" + hasNotifyPermission
                        + " floatWindow=" + hasWindowPermission
                );

                PermissionService managedPermissionService = ServiceLocator.get(PermissionService.class);
                boolean isHarassmentBlocked = false;
                PushCondition conditions = NotifyDataCache.getInstance().getExtras();
                // isHarassmentBlocked is true while the record count of type 3 is below the limit
                // in condition 45, which defaults to 10 when absent. For example, a limit of 10
                // with 7 records gives true. It stays false when no conditions are cached.
                if (conditions != null) {
                    Integer n = conditions.values.get(45);
                    android.util.Log.i("HandleService", "judgePermission" + "| timeValue=" + n);
                    int maxBarrierInHourAppRoot = (n != null) ? n : 10;
                    int barrierInHourAppRoot = PushRecordManager.getInstance().getRecordCount(3);
                    isHarassmentBlocked = (barrierInHourAppRoot < maxBarrierInHourAppRoot);
                }
                boolean isAutoStartPermissionGrant = false;
                boolean isMaxPerDayBlocked = false;
                // Without a PermissionService both flags stay false; with one, each flag is true
                // when its check returns 0.
                if (managedPermissionService != null) {
                    isAutoStartPermissionGrant = managedPermissionService.checkPermission(5) == 0;
                    isMaxPerDayBlocked = managedPermissionService.checkPermission(37) == 0;
                }
                // 37475 counts every load. 37476 needs the screen on and isLandscape false.
                // 37477 also needs at least one permission flag.
                SoftUseUploadController.reportCount(37475, false);
                boolean isScreenOn = PushCore.isScreenOn();
                boolean isLandscape = ScreenStatus.getInstance().isLandscape();
                if (isScreenOn && !isLandscape) {
                    SoftUseUploadController.reportCount(37476, false);
                    if (hasNotifyPermission || hasWindowPermission || isHarassmentBlocked || isAutoStartPermissionGrant || isMaxPerDayBlocked) {
                        SoftUseUploadController.reportCount(37477, false);
                    }
                }
                // The fourth value ORs the harassment, auto-start and per-day flags only; the
                // notification and window permissions are reported separately.
                SoftUseUploadController.reportStringParams(
                        37539
                        , false
                        , String.valueOf(isScreenOn)
                        , String.valueOf(isLandscape)
                        , String.valueOf(hasNotifyPermission)
                        , String.valueOf(isHarassmentBlocked || isAutoStartPermissionGrant || isMaxPerDayBlocked)
                        , String.valueOf(isHarassmentBlocked)
                        , String.valueOf(isAutoStartPermissionGrant)
                        , String.valueOf(isMaxPerDayBlocked)
                        , String.valueOf(hasWindowPermission)
                );
                // Forces the counters and parameters reported above to upload now.
                SoftUseUploadManager.uploadImmediately();
            }
        };
        pushManager.loadContents(contentListCallback);

        IntentCallback intentCallback = new IntentCallback() {
            @Override
            public void onIntentAction(int which, PushEventCallback callback, Intent payload) {
                android.util.Log.i(PushService.this.toString(), "onParamGet " + which);
                callback.onAction(handler.getId());
                handler.onParamGet(which, callback, payload);

                callback.onActionWithData(40009,
                        String.valueOf(PushReminderHelper.getDaysSinceLastActiveTime()));
                callback.onActionWithData(40010,
                        String.valueOf(PushReminderHelper.getDaysSinceInstall()));
            }
        };
        // Service 10001 is cast to the intent receiver, which gets this handler's callback and the
        // ID provider below.
        PushIntentReceiver intentReceiver = (PushIntentReceiver) PushServiceRegistry.getInstance().getService(10001);
        intentReceiver.setCallback(intentCallback);

        intentReceiver.setIdProvider(new PushIdProvider() {
            @Override
            public int nextId(int type, int op, long nextTaskId) {
                android.util.Log.i(tag, "onTrigger " + type + " " + op + " " + nextTaskId);
                switch (type) {
                    case 30013: {
                        return FeatureFlags.enabled ? 1 : 0;
                    }
                    default: {
                        return 1;
                    }
                }
            }
        });

        callbackAdapter.onPushResult(handler, resultCallback);
    }
}
