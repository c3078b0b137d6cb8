/*
 * Turns a config file's "item" section into a MoreDataConfig of MoreDataItem entries. getConfig
 * fetches the file as sections of key/value rows, parseItems dispatches each row on its numeric
 * type, and one of three add methods keeps the row only if the current time lies within its
 * startTime..endTime window, copying its fields into the shared result list. The three add methods
 * differ only in which key supplies jumpParam. Any parse exception in any row makes the whole
 * result null rather than partial.
 */
package app.moredata;

import android.text.TextUtils;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParserV2;
import com.tencent.wscl.wslib.platform.FileLog;
import configfile.util.ConfigFileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreDataConfigParserV2 extends AbsConfigFileParserV2 {
    private static final String LOG_TAG = "MoreDataV2ConfigFileParserV2";

    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo(LOG_TAG, "MoreDataV2ConfigFileParserV2.parseConfigFile() fileId = " + fileId);
        // Sections map to lists of rows; only the "item" section is read, and a missing or empty
        // one yields null.
        Map<String, List<Map<String, String>>> map = parseConfigFile2(fileId);
        if (map != null && map.size() > 0 &&
                map.get("item") != null &&
                map.get("item").size() > 0) {
            return parseItems(map.get("item"));
        }
        return null;
    }


    private MoreDataConfig parseItems(List<Map<String, String>> items) {
        MoreDataConfig result = new MoreDataConfig();
        if (result.items == null) {
            result.items = new ArrayList<MoreDataItem>();
        }
        try {
            // A null row is skipped; the result keeps row order, not position order.
            for(Map<String, String> item : items) {
                if(item == null) {
                    continue;
                }
                // A missing or non-numeric type throws here, and the catch below then drops every
                // row already added and returns null. Example: rows with types "0", "0", "x" give
                // null, not two items.
                int type = Integer.valueOf(item.get("type"));
                // Types other than 0, 2 and 5 are dropped without any log.
                switch(type) {
                    case 0:
                        addSimpleItem(item, result);
                        break;
                    case 2:
                        addItemWithJumpParam(item, result);
                        break;
                    case 5:
                        addItemWithJumpParm(item, result);
                        break;
                }
            }
            return result;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 不带跳转参数
     */
    private void addSimpleItem(Map<String, String> item, MoreDataConfig config) {
        // Both bounds are inclusive: with startTime 1000 and endTime 2000, a now of 2000 keeps the
        // item and 2001 skips it.
        long now = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateToMillis(item.get("endTime"));
        if(now < startTime || now > endTime) {
            return;
        }
        MoreDataItem i = new MoreDataItem();
        i.startTime = startTime;
        i.endTime = endTime;
        i.iconUrl = item.get("iconUrl");
        i.rightIconUrl = item.get("rightIconUrl");
        i.title = item.get("title");
        i.desc = item.get("desc");
        i.jumpTo = item.get("jumpTo");
        // Empty or absent numeric fields keep their default of 0; a non-numeric value throws out
        // to parseItems and voids the whole config.
        if(!TextUtils.isEmpty(item.get("direction"))) {
            i.direction = Integer.valueOf(item.get("direction"));
        }
        if(!TextUtils.isEmpty(item.get("position"))) {
            i.position = Integer.valueOf(item.get("position"));
        }
        if(!TextUtils.isEmpty(item.get("type"))) {
            // type is re-read from the same string parseItems switched on, so it equals 0 here.
            i.type = Integer.valueOf(item.get("type"));
        }
        try {
            // Boolean.valueOf gives true only for "true" in any letter case; an absent key or
            // other text gives false.
            i.redDot = Boolean.valueOf(item.get("reddot"));
        } catch (Exception e) {
            i.redDot = false;
        }
        config.items.add(i);
    }

    /**
     * 跳转参数取自"jumpParam"
     */
    private void addItemWithJumpParam(Map<String, String> item, MoreDataConfig config) {
        long now = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateToMillis(item.get("endTime"));
        if(now < startTime || now > endTime) {
            return;
        }
        MoreDataItem i = new MoreDataItem();
        i.startTime = startTime;
        i.endTime = endTime;
        i.iconUrl = item.get("iconUrl");
        i.rightIconUrl = item.get("rightIconUrl");
        i.title = item.get("title");
        i.desc = item.get("desc");
        i.jumpTo = item.get("jumpTo");
        // An absent key leaves jumpParam null, the same as the field default.
        i.jumpParam = item.get("jumpParam");
        if(!TextUtils.isEmpty(item.get("direction"))) {
            i.direction = Integer.valueOf(item.get("direction"));
        }
        if(!TextUtils.isEmpty(item.get("position"))) {
            i.position = Integer.valueOf(item.get("position"));
        }
        if(!TextUtils.isEmpty(item.get("type"))) {
            i.type = Integer.valueOf(item.get("type"));
        }
        try {
            i.redDot = Boolean.valueOf(item.get("reddot"));
        } catch (Exception e) {
            i.redDot = false;
        }
        config.items.add(i);

    }

    /**
     * 跳转参数取自"jumpParm"
     */
    private void addItemWithJumpParm(Map<String, String> item, MoreDataConfig config) {
        long now = System.currentTimeMillis();
        long startTime = ConfigFileUtil.parseDateToMillis(item.get("startTime"));
        long endTime = ConfigFileUtil.parseDateToMillis(item.get("endTime"));
        if(now < startTime || now > endTime) {
            return;
        }
        MoreDataItem i = new MoreDataItem();
        i.startTime = startTime;
        i.endTime = endTime;
        i.iconUrl = item.get("iconUrl");
        i.rightIconUrl = item.get("rightIconUrl");
        i.title = item.get("title");
        i.desc = item.get("desc");
        i.jumpTo = item.get("jumpTo");
        // Stored in the same jumpParam field as type 2 rows, so readers of the item can't tell
        // which key it came from.
        i.jumpParam = item.get("jumpParm");
        if(!TextUtils.isEmpty(item.get("direction"))) {
            i.direction = Integer.valueOf(item.get("direction"));
        }
        if(!TextUtils.isEmpty(item.get("position"))) {
            i.position = Integer.valueOf(item.get("position"));
        }
        if(!TextUtils.isEmpty(item.get("type"))) {
            i.type = Integer.valueOf(item.get("type"));
        }
        try {
            i.redDot = Boolean.valueOf(item.get("reddot"));
        } catch (Exception e) {
            i.redDot = false;
        }
        config.items.add(i);
    }


}
