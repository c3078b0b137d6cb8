/*
 * Turns the "item" rows of a config file into a SyncInitResult of promotion entries. getConfig
 * gets the sections from the base parser. parseItems sends each row, by its numeric "type", to one
 * of five builders. Each builder drops rows outside their start/end window and appends a typed
 * SyncInitParam with a DetailEntry holding title, description, icon, weight and position. After
 * all rows are added, resolvePositionConflicts sorts the list by position. For each position
 * shared by several entries, it keeps one entry picked at random in proportion to weight and
 * removes the others from the same list.
 */
package app.syncinit;

import android.text.TextUtils;
import android.util.SparseArray;

import app.config.items.BannerItem;
import app.config.items.LinkItem;
import app.config.items.ParamItem;
import app.config.items.TextItem;
import app.config.items.WapItem;
import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;
import app.jump.JumpChecker;
import com.tencent.wscl.wslib.platform.FileLog;
import configfile.util.ConfigFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SyncInitConfigParser extends AbsConfigFileParserV2 {

    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo("SyncInitResultConfigFileParserV2", "parseConfigFile() fileId = " + fileId);
        Map<String, List<Map<String, String>>> map = super.parseConfigFile2(fileId);
        // Returns null when the map is null or empty, or when the "item" section is missing or
        // empty.
        if (map != null && map.size() > 0 && map.get("item") != null && map.get("item").size() > 0) {
            return parseItems(map.get("item"));
        }
        return null;
    }

    private SyncInitResult parseItems(List<Map<String, String>> maplist) {
        SyncInitResult result = new SyncInitResult();
        result.items = new ArrayList<SyncInitParam>();
        for (Map<String, String> itemMap : maplist) {
            // Rows with no type are skipped. A non-numeric type makes Integer.valueOf throw, and
            // nothing here catches it, so the exception leaves getConfig.
            if (itemMap == null || itemMap.get("type") == null) {
                continue;
            }
            int type = Integer.valueOf(itemMap.get("type"));
            // 按配置项类型分别解析
            switch (type) {
                case 0:
                    addJumpItem(itemMap, result);
                    break;
                case 1:
                    addWapItem(itemMap, result);
                    break;
                case 2:
                    addWxShareItem(itemMap, result);
                    break;
                case 3:
                    addWapUrlItem(itemMap, result);
                    break;
                case 4:
                    addDownloadItem(itemMap, result);
                    break;
            }
        }
        // Must run after every row is added, because conflicts are found across the full list.
        resolvePositionConflicts(result);
        return result;
    }

    /**
     * 处理配置文件中position一样的情况：同位置的配置项按权重随机保留一项，其他的删除。
     * 特别注意：逻辑中会修改 入参result
     */
    private void resolvePositionConflicts(SyncInitResult result) {
        // Maps each position to the entries that share it. The map is filled only as a side effect
        // of the comparator below.
        final SparseArray<List<SyncInitParam>> groups = new SparseArray<List<SyncInitParam>>();

        // The comparator both orders the entries and records every pair of equal-position entries
        // it is asked to compare. A list with a single entry is never compared, so groups stays
        // empty.
        Collections.sort(result.items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPosition((SyncInitParam) lhs, (SyncInitParam) rhs);
            }

            public int compareByPosition(SyncInitParam lhs, SyncInitParam rhs) {
                if (lhs == null && rhs != null) {
                    return -1;
                }

                if (lhs != null && rhs == null) {
                    return 1;
                }

                if (lhs != null && rhs != null) {
                    //按position对结果分组
                    if (lhs.promote.position == rhs.promote.position) {
                        // Reuses the group already stored for this position, or starts a new one.
                        List<SyncInitParam> list = groups.get(lhs.promote.position);
                        if (list == null) {
                            list = new ArrayList<SyncInitParam>();
                        }
                        // The sort may compare the same entries more than once, so the contains
                        // checks stop one entry from being added twice.
                        if (!list.contains(lhs)) {
                            list.add(lhs);
                        }
                        if (!list.contains(rhs)) {
                            list.add(rhs);
                        }
                        groups.put(lhs.promote.position, list);
                    }
                    // Ascending by position, e.g. positions 2 and 5 give -3, so position 2 comes
                    // first.
                    return lhs.promote.position - rhs.promote.position;
                }

                // Reached only when both entries are null, which count as equal.
                return 0;
            }
        });

        int size = groups.size();
        // Zero groups means no position was shared, and the list stays as sorted.
        if (size > 0) {
            //对每一个分组进行加权选优
            for (int i = 0; i < size; i++) {
                List<SyncInitParam> list = groups.valueAt(i);
                // pickWeighted returns null for a group of one or fewer entries, or for a weight
                // sum of zero or less. In those cases every entry at that position stays.
                SyncInitParam selected = this.pickWeighted(list);
                if (selected != null && list != null) {
                    //剔除未被选中项
                    list.remove(selected);
                    result.items.removeAll(list);
                }
            }
        }
    }

    /**
     * Weighted random choice: each entry wins with probability weight / weightSum. Returns null
     * when no pick is made.
     */
    private SyncInitParam pickWeighted(List<SyncInitParam> list) {
        if (list == null || list.size() <= 1) {
            return null;
        }

        // Sums the raw weights, e.g. weights 1 and 3 give 4.
        int weightSum = 0;
        for (SyncInitParam polParam : list) {
            weightSum += polParam.promote.weight;
        }

        if (weightSum <= 0) {
            return null;
        }

        //计算每项的选择概率，并用Random函数随机选中1项
        float choice = (float) Math.random();
        FileLog.logDebug("SyncInitResultConfigFileParserV2", "choice=" + choice + ", weightSum=" + weightSum);
        for (SyncInitParam polParam : list) {
            // Traced example: weights 1 and 3 give shares 0.25 and 0.75. With choice 0.6, the
            // first entry fails, choice drops to 0.35, and the second entry wins, so it wins 75%
            // of the time.
            float currentWeight = 1.0f * polParam.promote.weight / weightSum;
            if (choice <= currentWeight) {
                return polParam;
            } else {
                choice = choice - currentWeight;
            }
        }
        // If the loop ends without a pick, for example when float rounding leaves choice just
        // above the last share, null keeps the whole group.
        return null;
    }

    /**
     * Type 0: builds a jump entry from "jumpTo" and the optional "jumpParam". Any exception drops
     * only this row, since the add is the last step.
     */
    private void addJumpItem(Map<String, String> map, SyncInitResult result) {
        try {
            long startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
            long endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
            long now = System.currentTimeMillis();
            if (now >= startTime && now <= endTime) {
                if (result.items == null) {
                    result.items = new ArrayList<SyncInitParam>();
                }
                SyncInitJumpParam param = new SyncInitJumpParam();
                param.jumpItem = new ParamItem();
                param.jumpItem.key = map.get("jumpTo");
                String jumpParam = map.get("jumpParam");
                // A null or empty jumpParam leaves params null instead of being parsed.
                if (TextUtils.isEmpty(jumpParam)) {
                    param.jumpItem.params = null;
                } else {
                    param.jumpItem.params = ConfigFileUtil.parsePipeKeyValues(jumpParam);
                }
                param.jumpItem.startTime = startTime;
                param.jumpItem.endTime = endTime;
                param.promote = new DetailEntry();
                param.promote.title = map.get("title");
                param.promote.desc = map.get("desc");
                param.promote.iconUrl = map.get("icon");
                // Weight must be numeric, or the row is dropped. Position is optional: when
                // absent, the value DetailEntry gives it is kept, so such rows can collide with
                // each other.
                param.promote.weight = Integer.valueOf(map.get("weight"));
                if (map.get("position") != null) {
                    param.promote.position = Integer.valueOf(map.get("position"));
                }
                param.extra = JumpChecker.parseJumpInfo(map);
                result.items.add(param);
            } else {
                FileLog.logError("SyncInitResultConfigFileParserV2", ("expired 过期 !!!"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1: builds a wap entry whose URL comes from "jumpTo". It has the same window, weight and
     * position rules as the jump entry.
     */
    private void addWapItem(Map<String, String> map, SyncInitResult result) {
        try {
            long now = System.currentTimeMillis();
            long startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
            long endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
            if (now >= startTime && now <= endTime) {
                SyncInitWapParam param = new SyncInitWapParam();
                param.wapItem = new WapItem();
                param.promote = new DetailEntry();

                param.wapItem.wapUrl = map.get("jumpTo");
                param.wapItem.startTime = startTime;
                param.wapItem.endTime = endTime;

                param.promote.title = map.get("title");
                param.promote.desc = map.get("desc");
                param.promote.iconUrl = map.get("icon");
                param.promote.weight = Integer.valueOf(map.get("weight"));
                if (map.get("position") != null) {
                    param.promote.position = Integer.valueOf(map.get("position"));
                }
                if (result.items == null) {
                    result.items = new ArrayList<SyncInitParam>();
                }
                param.extra = JumpChecker.parseJumpInfo(map);
                result.items.add(param);
            } else {
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("expired 过期 !!!"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 2: builds a share entry. shareTitle, shareDesc, shareUrl and shareIcon are stored in
     * the LinkItem's url, title, iconUrl and tag fields, in that order. Readers of wxShareItem
     * must follow this mapping.
     */
    private void addWxShareItem(Map<String, String> map, SyncInitResult result) {
        try {
            long now = System.currentTimeMillis();
            long startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
            long endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
            if (now >= startTime && now <= endTime) {
                SyncInitWxShareParam param = new SyncInitWxShareParam();
                param.wxShareItem = new LinkItem();
                param.wxShareItem.url = map.get("shareTitle");
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("wapWxItem.title =  " + param.wxShareItem.url));
                param.wxShareItem.title = map.get("shareDesc");
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("wapWxItem.description =  " + param.wxShareItem.title));
                param.wxShareItem.iconUrl = map.get("shareUrl");
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("wapWxItem.shareUrl =  " + param.wxShareItem.iconUrl));
                param.wxShareItem.tag = map.get("shareIcon");
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("wapWxItem.shareIcon =  " + param.wxShareItem.tag));
                param.wxShareItem.startTime = startTime;
                param.wxShareItem.endTime = endTime;
                param.promote = new DetailEntry();
                param.promote.title = map.get("title");
                param.promote.desc = map.get("desc");
                param.promote.iconUrl = map.get("icon");
                param.promote.weight = Integer.valueOf(map.get("weight"));
                if (map.get("position") != null) {
                    param.promote.position = Integer.valueOf(map.get("position"));
                }
                if (result.items == null) {
                    result.items = new ArrayList<SyncInitParam>();
                }
                param.extra = JumpChecker.parseJumpInfo(map);
                result.items.add(param);
            } else {
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("expired !!!"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 3: builds an entry whose "jumpTo" value is stored as TextItem text.
     */
    private void addWapUrlItem(Map<String, String> map, SyncInitResult result) {
        try {
            long now = System.currentTimeMillis();
            long startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
            long endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
            if (now >= startTime && now <= endTime) {
                SyncInitWapUrlParam param = new SyncInitWapUrlParam();
                param.wapUrlItem = new TextItem();
                param.wapUrlItem.text = map.get("jumpTo");
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("param.wxWapUrlItem.wapUrl = " + param.wapUrlItem.text));
                param.wapUrlItem.startTime = startTime;
                param.wapUrlItem.endTime = endTime;
                param.promote = new DetailEntry();
                param.promote.title = map.get("title");
                param.promote.desc = map.get("desc");
                param.promote.iconUrl = map.get("icon");
                param.promote.weight = Integer.valueOf(map.get("weight"));
                if (map.get("position") != null) {
                    param.promote.position = Integer.valueOf(map.get("position"));
                }
                if (result.items == null) {
                    result.items = new ArrayList<SyncInitParam>();
                }
                param.extra = JumpChecker.parseJumpInfo(map);
                result.items.add(param);
            } else {
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("expired !!!"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 4: builds a download entry with the app details from the row, and a download URL taken
     * from "jumpTo".
     */
    private void addDownloadItem(Map<String, String> map, SyncInitResult result) {
        try {
            long now = System.currentTimeMillis();
            long startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
            long endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
            if (now >= startTime && now <= endTime) {
                SyncInitDownloadParam param = new SyncInitDownloadParam();
                param.downloadItem = new BannerItem();

                param.downloadItem.downloadUrl = map.get("jumpTo");
                param.downloadItem.startTime = startTime;
                param.downloadItem.endTime = endTime;
                param.downloadItem.logoUrl = map.get("logo");
                param.downloadItem.appName = map.get("appName");
                param.downloadItem.versionName = map.get("versionName");
                param.downloadItem.packageName = map.get("pkgName");
                param.downloadItem.cid = map.get("cid");
                param.downloadItem.businessStream = map.get("businessStream");
                param.downloadItem.certMd5 = map.get("certMd5");
                // When "isDownloadNow" is absent, BannerItem's own value is kept. When present,
                // Boolean.valueOf is true only for "true", ignoring case.
                if (map.get("isDownloadNow") != null) {
                    param.downloadItem.isDownloadNow = Boolean.valueOf(map.get("isDownloadNow"));
                }
                param.downloadItem.desIcon = map.get("desIcon");

                param.promote = new DetailEntry();
                param.promote.title = map.get("title");
                param.promote.desc = map.get("desc");
                param.promote.iconUrl = map.get("icon");
                param.promote.weight = Integer.valueOf(map.get("weight"));
                if (map.get("position") != null) {
                    param.promote.position = Integer.valueOf(map.get("position"));
                }
                if (result.items == null) {
                    result.items = new ArrayList<SyncInitParam>();
                }
                param.extra = JumpChecker.parseJumpInfo(map);
                result.items.add(param);
            } else {
                FileLog.logInfo("SyncInitResultConfigFileParserV2", ("expired !!!"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
