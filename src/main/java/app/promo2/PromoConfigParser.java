/*
 * Builds a PromoItemList from the "item" rows of a config file. getConfig gets the parsed sections
 * from the base class and passes the rows to buildItemList. buildItemList keeps only the rows
 * whose start/end window contains the current time, converts their fields and then sorts them by
 * position. A conversion failure in any row discards the whole result, not just that row.
 */
package app.promo2;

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

public class PromoConfigParser extends AbsConfigFileParserV2 {

    private static final String TAG = "b";

    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
        Map<String, List<Map<String, String>>> map = super.parseConfigFile2(fileId);
        // A null map, an empty map, or a missing or empty "item" section all give null.
        if (map != null && map.size() > 0 && map.get("item") != null && map.get("item").size() > 0) {
            return buildItemList(map.get("item"));
        }
        return null;
    }

    private PromoItemList buildItemList(List<Map<String, String>> maplist) {
        PromoItemList list = new PromoItemList();
        list.items = new ArrayList<PromoItem>();
        try {
            for (Map<String, String> map : maplist) {
                long startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
                long endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
                long now = System.currentTimeMillis();
                // The window includes both ends. A row outside it is logged and skipped, and
                // parsing goes on with the next row.
                if (now >= startTime && now <= endTime) {
                    PromoItem item = new PromoItem();
                    item.title = map.get("title");
                    item.desc = map.get("desc");
                    item.iconUrl = map.get("iconUrl");
                    item.picListUrls = map.get("picListUrls");
                    item.btnTxt = map.get("btnTxt");
                    // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                    // value. The catch below turns that into a null result for the entire list.
                    item.position = Integer.valueOf(map.get("position"));
                    item.weight = Integer.valueOf(map.get("weight"));

                    item.showCondition = Integer.valueOf(map.get("showCondition"));

                    item.isAd = Boolean.valueOf(map.get("isAd"));
                    item.type = Integer.valueOf(map.get("type"));
                    item.tag = map.get("tag");

                    // Passes the whole row, so the jump data is read from the same keys the rest
                    // of the item uses.
                    item.extra = JumpChecker.parseJumpInfo(map);
                    list.items.add(item);
                } else {
                    FileLog.logError(TAG, ("expired 过期 !!!"));
                }
            }

        } catch (Exception e) {
            FileLog.logInfo(TAG, (e.getMessage()));
            // Returns null rather than the items parsed before the failure, so callers see no
            // partial list.
            return null;
        }
        this.sortItems(list);
        return list;
    }


    /**
     * 对PromoItemList按position排序
     */
    private void sortItems(PromoItemList itemList) {
        // Sorts the list in place, in ascending order of position.
        Collections.sort(itemList.items, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByPosition((PromoItem) lhs, (PromoItem) rhs);
            }

            public int compareByPosition(PromoItem lhs, PromoItem rhs) {
                if (lhs == null && rhs != null) {
                    return -1;
                }

                if (lhs != null && rhs == null) {
                    return 1;
                }

                // Subtracting positions gives ascending order, e.g. positions 3 and 1 give 2, so
                // the item at 1 comes first. Null entries sort before non-null ones.
                return lhs == null ? 0 : lhs.position - rhs.position;
            }
        });
    }
}
