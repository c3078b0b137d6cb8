/*
 * Turns a config file's "item" section into a RecommendParam of currently live recommend items.
 * getConfig reads the file as named sections of key-value maps. parseItems keeps only type-0
 * entries and hands each to parseItem, which checks the switch and the time window and copies the
 * optional fields onto a RecommendItem. Item ids are derived from the file version. Null is
 * returned whenever nothing usable remains.
 */
package sync.recommend;

import android.text.TextUtils;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import configfile.util.ConfigFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 业务线配置解析类
 */
public class RecommendConfigParser extends AbsConfigFileParserV2 {
    private static final String TAG = "b";

    @Override
    public ConfigResult getConfig(int fileID) {
        FileLog.logInfo(TAG, "parseConfigFile fileId = " + fileID);
        Map<String, List<Map<String, String>>> itemMap = parseConfigFile2(fileID);
        // No sections at all, or a missing or empty "item" section, yields null rather than an
        // empty result.
        if (null == itemMap || itemMap.size() <= 0) {
            return null;
        }

        if (itemMap.get("item") == null || itemMap.get("item").size() <= 0) {
            return null;
        }

        return parseItems(itemMap.get("item"), getFileVersion(fileID));
    }

    private RecommendParam parseItems(List<Map<String, String>> itemList, int version) {
        RecommendParam result = new RecommendParam();
        result.items = new ArrayList<>();
        try {
            // An id is version*100 plus the count of items accepted so far; version 3 gives 300,
            // 301, 302 in order, and skipped entries take no number.
            long idBase = 100 * version;
            int i = 0;
            for (Map<String, String> item : itemList) {
                if (item == null) {
                    continue;
                }

                // 检查业务线类型
                int type = Integer.valueOf(item.get("type"));
                if (type != 0) {
                    continue;
                }

                long id = idBase + i;
                RecommendItem recommendItem = parseItem(item, id);
                if (recommendItem != null) {
                    result.items.add(recommendItem);
                    i++;
                }
            }
        } catch (Exception ex) {
            FileLog.logInfo(TAG, "parseData error");
        }

        // An empty list, whether from filtering or an early exception, is turned into null.
        if (result.items.size() == 0) {
            return null;
        }
        return result;
    }

    private RecommendItem parseItem(Map<String, String> map, long id) {
        try {
            // 关闭状态
            int enable = Integer.valueOf(map.get("switch"));
            if (enable != 1) {
                return null;
            }
            // 检查生效期
            long curTime = System.currentTimeMillis();
            long start = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
            long end = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
            // Both ends of the window are inclusive: an item is live when start <= now <= end.
            if (curTime < start || curTime > end) {
                FileLog.logError(TAG, "business config expired !!!");
                return null;
            }
            RecommendItem aDate = new RecommendItem();
            aDate.startTime = start;
            aDate.endTime = end;
            // Optional numeric fields keep RecommendItem's defaults when empty; a non-numeric
            // value throws and discards the whole item.
            if (!TextUtils.isEmpty(map.get("closable"))) {
                aDate.closable = Integer.valueOf(map.get("closable")) == 1;
            }
            if (!TextUtils.isEmpty(map.get("weight"))) {
                aDate.effectiveWeight = Integer.valueOf(map.get("weight"));
            }
            if (!TextUtils.isEmpty(map.get("frequency"))) {
                aDate.frequency = Integer.valueOf(map.get("frequency"));
            }
            if (!TextUtils.isEmpty(map.get("maxDisplayTimes"))) {
                aDate.maxDisplayTimes = Integer.valueOf(map.get("maxDisplayTimes"));
            }
            if (!TextUtils.isEmpty(map.get("maxClickTimes"))) {
                aDate.maxClickTimes = Integer.valueOf(map.get("maxClickTimes"));
            }
            aDate.desc = map.get("desc");
            aDate.icon = map.get("icon");
            // 跳转配置
            if (!TextUtils.isEmpty(map.get("jumpType"))) {
                aDate.jumpType = Integer.valueOf(map.get("jumpType"));
                aDate.jumpTo = map.get("jumpTo");
                if (!TextUtils.isEmpty(map.get("jumpParm"))) {
                    aDate.jumpParamKeyValue = JumpUriBuilder.parseSemicolonParams(map.get("jumpParm"));
                }
            }
            aDate.itemId = id;
            return aDate;
        } catch (Exception ex) {
            FileLog.logInfo(TAG, "ITEM parse wrong : " + map.toString());
            return null;
        }
    }

}
