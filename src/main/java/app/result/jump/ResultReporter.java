/*
 * Reports sync result cards to analytics. reportJump picks an exposure counter using the same
 * field order ResultJumper uses for clicks: imageUrl, info, packageName, then cardHandler. For any
 * non-null card it ends with a counter keyed by the card's cache key. reportShow and reportClick
 * each send one UserAction event carrying the title, position and build number.
 */
package app.result.jump;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.HashMap;
import java.util.Map;

import app.device.DeviceInfoFacade;
import app.install3.StatReporter;
import app.sync2.AppData;
import app.sync2.ResultCard;

import app.report2.SoftUseUploadController;

/**
 * sync result 的数据上报
 */
public class ResultReporter {
    private static final String TAG = "b";

    /**
     * 同步卡片曝光统计
     */
    @Deprecated
    public static void reportJump(int position, ResultCard card) {
        // A null card records nothing.
        if (card == null) {
            return;
        }
        if (!TextUtils.isEmpty(card.imageUrl)) {
            // && binds tighter than ||, so "newscontent" always counts. "belnonor_home" counts only
            // when actionUrl contains "jump_tab=news".
            if (card.imageUrl.equals("newscontent")
                    || (card.imageUrl.equals("belnonor_home"))
                    && card.actionUrl != null && card.actionUrl.contains("jump_tab=news")) {
                SoftUseUploadController.reportCount(33861, false);
            }
            StatReporter.reportActivityShow(StatReporter.SyncType.SYNCCONTACT, card.imageUrl, position);
        } else if (!TextUtils.isEmpty(card.info)) {
            StatReporter.reportH5Show(StatReporter.SyncType.SYNCCONTACT, (card.styledText == null) ? "" : card.styledText.toString(), position);
        } else if (!TextUtils.isEmpty(card.packageName)) {
            // App cards report exposure only when they have a cardAction. The news counter also
            // needs actionType 4 and home module params that name the news tab.
            if (card.cardAction != null) {
                AppData appData = card.cardAction;
                if (appData != null && appData.actionType == 4
                        && appData.jumpParams != null && appData.jumpParams.startsWith("_module=belnonor_home")
                        && appData.jumpParams.contains("jump_tab=news")) {
                    SoftUseUploadController.reportCount(33861, false);
                }
                StatReporter.reportAppShow(StatReporter.SyncType.SYNCCONTACT, card.cardAction.packageName, position);
            }
        } else if (card.cardHandler != null) {
            StatReporter.reportWechatShow(StatReporter.SyncType.SYNCCONTACT, card.decorationUrl, position);
        }
        // Runs for every non-null card, matching the click counter that ResultJumper keys by the
        // same cache key.
        SoftUseUploadController.reportCountWithParam(31064, card.toCacheKey(), false);
    }

    public static void reportShow(int position, @NonNull String title) {
        Map<String, String> map = new HashMap<>();
        // title is marked non-null but still goes through nullToEmpty, so a null title is sent as
        // an empty string.
        map.put("report_title", StringUtil.nullToEmpty(title));
        map.put("report_type", "SHOW");
        map.put("report_position", Integer.toString(position));
        map.put("report_build_no", Integer.toString(DeviceInfoFacade.getBuildNo()));
        FileLog.logInfo(TAG, "SHOW  : " + map.toString());
        UserAction.onUserAction("BelnoNor_SYNC_RESULT_REPORT", true, -1L, -1L, map, true);
    }

    public static void reportClick(int position, @NonNull String title) {
        Map<String, String> map = new HashMap<>();
        map.put("report_title", StringUtil.nullToEmpty(title));
        // Same keys and event name as reportShow; only report_type tells a click from a show.
        map.put("report_type", "CLICK");
        map.put("report_position", Integer.toString(position));
        map.put("report_build_no", Integer.toString(DeviceInfoFacade.getBuildNo()));
        FileLog.logInfo(TAG, "CLICK  : " + map.toString());
        UserAction.onUserAction("BelnoNor_SYNC_RESULT_REPORT", true, -1L, -1L, map, true);
    }
}
