/*
 * Handles app-update reminder pushes in two styles chosen by the "test_style_id" extra: style 2
 * lists several updatable apps, and any other value features one. onParamGet loads the updatable
 * app list from JsonListCache into updateItems and reports counts to the callback. onPrePush then
 * uses that same list to fill the text, tags and extras and to choose the view class, so it
 * depends on onParamGet having run first. createIntent is shared by onEvent and getPendingIntent,
 * so the tap target matches the style. Each lifecycle event records usage counters and then forces
 * an immediate upload.
 */
package app.push.tasks;

import android.app.PendingIntent;
import android.content.Intent;

import app.AppContext;
import app.push.intent.PushEventCallback;
import app.pushview.MultiAppPushView;
import app.pushview.SoftUpdatePushView;
import app.report2.SoftUseUploadController;
import cache.json.JsonListCache;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.common.push.PushIntentFactory;
import com.tencent.belnonor.common.push.PushReminderHelper;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpimsecure.pushcore.api.handle.PushData;
import com.tencent.qqpimsecure.pushcore.common.ContentInfoForPush;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;
import push.core2.BadgePushHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SoftUpdatePush extends BadgePushHandler {
    String tag = SoftUpdatePush.class.getSimpleName();

    /**
     * Set by onParamGet and read by onPrePush. Until the first load it is an empty list, which in
     * the multi-app style formats a count of 0.
     */
    private List<RecoverSoftItem> updateItems = new ArrayList<>();

    @Override
    public void onEvent(int uniqueId, int actionType, PushData pushData) {
        FileLog.logInfo(tag, "handleEvent " + uniqueId + " " + actionType);
        super.onEvent(uniqueId, actionType, pushData);

        // 37721 counts every event, and each branch below adds a pair of counters. Action types 3
        // and 8 also open the screen from createIntent, when it returns non-null.
        SoftUseUploadController.reportCount(37721, false);
        switch (actionType) {
            case 3:
            case 8: {
                SoftUseUploadController.reportCount(37717, false);
                SoftUseUploadController.reportCount(37719, false);
                Intent intent = createIntent(pushData);
                if (intent != null) {
                    AppContext.context.startActivity(intent);
                }
                break;
            }
            case 4: {
                // Repeated type-4 events with the same content bump the daily counts only once,
                // but the two report counters below are added every time.
                refreshLastKey(pushData);
                SoftUseUploadController.reportCount(37716, false);
                SoftUseUploadController.reportCount(37718, false);
                break;
            }
            case 5: {
                SoftUseUploadController.reportCount(37714, false);
                SoftUseUploadController.reportCount(37718, false);
                break;
            }
            case 6: {
                SoftUseUploadController.reportCount(37715, false);
                SoftUseUploadController.reportCount(37719, false);
                break;
            }
            default: {
                break;
            }
        }
        //触发立即上报
        SoftUseUploadManager.uploadImmediately();
    }

    private String lastKey = "";

    /**
     * Compares the content with lastKey, and a different content bumps today's background and
     * app-update push counts. If reading the content throws, the error is logged and counting
     * proceeds with an empty key.
     */
    private void refreshLastKey(PushData pushData) {
        String pushContent = "";
        try {
            pushContent = pushData.getContentInfo().content;
            //同一条推送内容只计数一次
            if (lastKey.equals(pushContent)) {
                return;
            }
        } catch (Exception e) {
            FileLog.logError(toString(), e.toString());
        }
        PushReminderHelper.increaseOnBkPushCountToday();   //后台总推送数+1
        PushReminderHelper.increaseSePushCountToday();    //当日应用更新推送数量+1
        lastKey = pushContent;
    }

    @Override
    public void onParamGet(int pushId, PushEventCallback callBack, Intent jsonData) {
        FileLog.logInfo(this.toString(), "onParamGet " + pushId);
        // Replaces updateItems on every call, so onPrePush sees the list from the latest parameter
        // request.
        updateItems = JsonListCache.loadList("KEY_CAN_UPDATE_SOFT_DATA", RecoverSoftItem.class);

        // The number of updatable apps is sent next to the daily counts, and every value goes to
        // the callback as a string.
        callBack.onActionWithData(1900007, String.valueOf(updateItems.size()));
        callBack.onActionWithData(40002, String.valueOf(PushReminderHelper.getOnBkPushCountToday()));    //后台推送总数
        callBack.onActionWithData(1900006, String.valueOf(PushReminderHelper.getDaysSinceSoftUpdatePush()));    //软件项推荐推送数量
        callBack.onActionWithData(40006, String.valueOf(PushReminderHelper.getSePushCountToday()));    //应用推送数量
    }

    @Override
    public void onPrePush(PushData pushData) {
        FileLog.logInfo(tag, "onPrePush");
        super.onPrePush(pushData);
        //记录本次推送的时刻
        SharedPrefsSettings.getInstance().putLong("LAST_TIME_SOFT_UPDATE_PUSH_MOMENT", System.currentTimeMillis());
        // Parsing matches createIntent: a missing or non-numeric "test_style_id" leaves 0 and
        // selects the single-app style.
        int styleGroup = 0;
        ContentInfoForPush.ContentInfo contentInfo = pushData.getContentInfo().contentInfo;

        try {
            String styleStr = contentInfo.extras.get("test_style_id");
            styleGroup = Integer.parseInt(styleStr);
        } catch (Exception e) {
            FileLog.logError(tag, e.toString());
        }


        if (styleGroup != 2) {
            // pickRecommendSoftItem chooses one entry from updateItems. When it returns null, the
            // summary, tags, extras and view class keep whatever they had before this branch.
            RecoverSoftItem item = PushReminderHelper.pickRecommendSoftItem(updateItems);
            if (item != null) {
                // The template gets packageName and iconUrl as its two arguments. The same two
                // fields also fill the "appname" and "versionname" extras below.
                contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, item.packageName, item.iconUrl);
                // tags is created when absent so the insert at index 0 cannot fail; the item's
                // summary becomes the first tag.
                if (pushData.getContentInfo().contentInfo.tags == null) {
                    pushData.getContentInfo().contentInfo.tags = new ArrayList<>();
                }
                pushData.getContentInfo().contentInfo.tags.add(0, item.summary);
                pushData.getContentInfo().contentInfo.extras.put("desc", item.signature);
                //软件名称
                pushData.getContentInfo().contentInfo.extras.put("appname", item.packageName);
                //软件相关信息
                pushData.getContentInfo().contentInfo.extras.put("versionname", item.iconUrl);
                pushData.setControlClass(SoftUpdatePushView.class);
            }
        } else {
            //进行多应用推送
            contentInfo.summary = String.format(Locale.getDefault(), contentInfo.summary, updateItems.size());
            // Existing tags are cleared, so the view shows only the entries returned by
            // listRecommendSoftItems, one tag per item summary.
            if (pushData.getContentInfo().contentInfo.tags == null) {
                pushData.getContentInfo().contentInfo.tags = new ArrayList<>();
            } else {
                pushData.getContentInfo().contentInfo.tags.clear();
            }
            List<RecoverSoftItem> items = PushReminderHelper.listRecommendSoftItems(updateItems);
            for (int i = 0; i < items.size(); i++) {
                pushData.getContentInfo().contentInfo.tags.add(items.get(i).summary);
            }
            // "appnum" is the size of updateItems, not of the list the tags were taken from.
            pushData.getContentInfo().contentInfo.extras.put("appnum", String.valueOf(updateItems.size()));
            pushData.setControlClass(MultiAppPushView.class);
        }
    }

    @Override
    public PendingIntent getPendingIntent(PushData pushData) {
        Intent intent = createIntent(pushData);
        // A null from createIntent means no PendingIntent. Otherwise request code 0 with
        // FLAG_CANCEL_CURRENT replaces any matching earlier one.
        if (intent == null) {
            return null;
        } else {
            return PendingIntent.getActivity(AppContext.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

    }

    /**
     * Uses the same "test_style_id" rule as onPrePush. Style 2 opens the multi-app update screen;
     * 0, any other number, or an unparsable value opens the single-app screen.
     */
    private Intent createIntent(PushData pushData) {
        Intent intent = null;
        int styleGroup = 0;
        ContentInfoForPush.ContentInfo contentInfo = pushData.getContentInfo().contentInfo;

        try {
            String styleStr = contentInfo.extras.get("test_style_id");
            styleGroup = Integer.parseInt(styleStr);
        } catch (Exception e) {
            FileLog.logError(tag, e.toString());
        }

        if (styleGroup == 2) {
            intent = PushIntentFactory.getMultiSoftUpdateIntent();
        } else {
            intent = PushIntentFactory.getSoftUpdateIntent();
        }
        return intent;
    }

    public SoftUpdatePush() {
        super(19);
    }
}
