/*
 * Logs and sends two analytics events for recommendation items, one when an item is shown and one
 * when it is clicked. Each event carries the item title as its only parameter.
 */
package doctor.report;

import androidx.annotation.NonNull;

import com.tencent.beacon.event.UserAction;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class RecommendReporter {
    private static final String TAG = "b";

    public static void reportExposed(@NonNull String title) {
        // A null title is logged and sent as an empty string.
        FileLog.logInfo(TAG, "reportExposed : " + StringUtil.nullToEmpty(title));
        Map<String, String> params = new HashMap<>();
        params.put("show_title", StringUtil.nullToEmpty(title));
        UserAction.onUserAction("BelnoNor_DOCTOR_RECOMMEND_ITEM_SHOW", true, -1L, -1L, params, true);
    }

    public static void reportClicked(@NonNull String title) {
        FileLog.logInfo(TAG, "reportClicked : " + StringUtil.nullToEmpty(title));
        Map<String, String> params = new HashMap<>();
        params.put("click_title", StringUtil.nullToEmpty(title));
        UserAction.onUserAction("BelnoNor_DOCTOR_RECOMMEND_ITEM_CLICK", true, -1L, -1L, params, true);
    }
}
