/*
 * Records a click on a recommend item and then performs its jump through RecommendJumper. The
 * click count is kept in shared preferences under the item id followed by KEY_MAX_CLICK_TIMES, so
 * item 301 is counted under "301MAX_CLICK_TIMES".
 */
package sync.recommend;

import prefs.SharedPrefsSettings;

public class RecommendClickHandler {

    public static String KEY_USER_EFFECTIVE = "USER_EFFECTIVE";
    // 点击记录
    public static String KEY_MAX_CLICK_TIMES = "MAX_CLICK_TIMES";
    // 展现记录
    public static String KEY_MAX_DISPLAY_TIMES = "MAX_DISPLAY_TIMES";
    // 展现频率
    public static String KEY_FREQUENCY = "FREQUENCY";
    public static final String TAG = "e";

    public static void handleClick(RecommendItem item) {

        // 统计点击
        if (item.itemId != 0) {
            int lastTime = SharedPrefsSettings.getInstance().getInt(Long.toString(item.itemId) + KEY_MAX_CLICK_TIMES, 0);
            SharedPrefsSettings.getInstance().putInt(Long.toString(item.itemId) + KEY_MAX_CLICK_TIMES, lastTime + 1);
        }

        // 跳转处理
        RecommendJumper.dispatch(item.jumpType, item.jumpTo, item.jumpParamKeyValue);
    }
}
