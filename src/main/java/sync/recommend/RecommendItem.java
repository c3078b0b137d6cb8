/*
 * Holds one recommend entry as parsed from config: its time window, display and click limits, and
 * the jump a click triggers. RecommendConfigParser fills most fields, RecommendClickHandler reads
 * itemId, and RecommendJumper receives jumpType, jumpTo and jumpParamKeyValue.
 */
package sync.recommend;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务线实体类
 */
public class RecommendItem {
    public static int TYPE_ID = 111;
    public long startTime;
    public long endTime;
    public int type;
    public long itemId = 0;                        // 用来标识配置项 ，解析器动态维护
    public int sequence = 0;
    public boolean closable = true;                    // 用来判断是否可以删除
    public int effectiveWeight = 100;            // 权重
    public int frequency = 0;                    // 频率
    public int maxDisplayTimes = 0;
    public int maxClickTimes = 0;
    public boolean pendingRecord = false;
    public int displayCount = 0;

    public String icon = "";
    public String desc = "";
    /**
     * -1 matches no case in RecommendJumper.dispatch, so an item without a configured jump does
     * nothing when clicked.
     */
    public int jumpType = -1;
    public String jumpTo = "";
    /**
     * Starts empty, so an item with no configured jump parameters passes an empty map rather than
     * null.
     */
    public Map<String, String> jumpParamKeyValue = new HashMap<>();     // 跳转属性

    @Override
    public String toString() {
        return "SyncMainRecommendItem{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", type=" + type +
                ", closable=" + closable +
                ", effectiveWeight=" + effectiveWeight +
                ", frequency=" + frequency +
                ", maxDisplayTimes=" + maxDisplayTimes +
                ", icon='" + icon + '\'' +
                ", desc='" + desc + '\'' +
                ", jumpType=" + jumpType +
                ", jumpTo='" + jumpTo + '\'' +
                ", jumpParamKeyValue=" + jumpParamKeyValue +
                '}';
    }
}
