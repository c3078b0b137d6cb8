/*
 * Persists bindings between a gold task id and an app package as semicolon-joined strings in one
 * shared-preferences list, and picks a candidate app that is not yet bound. saveBinding replaces
 * the first entry with the same id and appends the new one, and removeBinding deletes that entry.
 * getBinding and getAllBindings parse entries back into BoundItem objects. pickUnboundSoftItem
 * checks candidates against getAllBindings, installed packages and existing download tasks. Every
 * write rewrites the whole list.
 */
package com.tencent.belnonor.apps.goldscore;

import app.AppContext;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import prefs.SharedPrefsSettings;

import app.pridano.SoftwareUtils;

public class GoldScoreItemStore {

    private static final String TAG = "b";

    /**
     * 绑定类
     */
    public static class BoundItem {

        /**
         * flag is the number stored as the fifth field. fromInt maps any unknown number, such as
         * 5, to NORMAL, so every stored integer yields a status.
         */
        public enum BindStatus {
            NORMAL(0),//正常
            FINISH(1),//绑定完成
            RECEIVR(2);//领取

            public int flag;

            BindStatus(int forFlag) {
                this.flag = forFlag;
            }

            public int toInt() {
                return flag;
            }

            public static BindStatus fromInt(int flag) {
                switch (flag) {
                    case 0:
                        return NORMAL;
                    case 1:
                        return FINISH;
                    case 2:
                        return RECEIVR;
                    default:
                        return NORMAL;
                }
            }
        }

        public int scoreId;//任务id
        public String packageName;
        public String name;
        public String url;//下载地址
        /**
         * Defaults to NORMAL; the parsers overwrite it with the status decoded from the stored
         * flag.
         */
        public BindStatus status = BindStatus.NORMAL;
        public String signature;
        public int versionCode;
        /**
         * extraData and extraInfo stay null when an entry splits into fewer than nine fields.
         */
        public String extraData;
        public String extraInfo;

        @Override
        public String toString() {
            return "[" + packageName + "]";
        }
    }


    /**
     * Writes nine fields: id;package;name;url;flag;signature;versionCode;extraData;extraInfo.
     * status must be non-null. Null strings become the text "null", and a ';' inside a value
     * shifts every later field when the entry is read back. Example: saveBinding(7, "p", "n", "u",
     * FINISH, "s", 3, "d", "i") stores "7;p;n;u;1;s;3;d;i".
     */
    public static void saveBinding(int scoreId, String packageName,
                                   String name, String url,
                                   BoundItem.BindStatus status,
                                   String signature, int versionCode,
                                   String extraData,
                                   String extraInfo) {
        FileLog.logInfo(TAG, "save:" + scoreId + ":" + packageName);
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList("GOLD_SCORE_ID_ITEM_BIND");
        if (null == list) {
            list = new ArrayList<String>();
        }
        String old = "";
        boolean isFind = false;
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String value = iterator.next();
            FileLog.logInfo(TAG, value);
            // Entries with fewer than six fields are kept but never matched. Integer.valueOf
            // throws NumberFormatException for a non-numeric id, and nothing here catches it.
            String[] valueArray = value.split(";");

            if (null == valueArray || valueArray.length < 6) {
                continue;
            }
            int packageScoreId = Integer.valueOf(valueArray[0]);
            if (packageScoreId == scoreId) {
                isFind = true;
                old = value;
                break;
            }
        }
        // Only the first entry with this id is removed before the new one is appended.
        if (isFind) {
            FileLog.logInfo(TAG, "had found");
            list.remove(old);
        }
        StringBuilder info = new
                StringBuilder("").
                append(scoreId).
                append(";").
                append(packageName).
                append(";").
                append(name).
                append(";").
                append(url).
                append(";").
                append(status.toInt()).
                append(";").
                append(signature).
                append(";").
                append(versionCode).
                append(";").
                append(extraData).
                append(";").
                append(extraInfo);
        list.add(info.toString());
        SharedPrefsSettings.getInstance().putStringList("GOLD_SCORE_ID_ITEM_BIND", list);
    }

    /**
     * Removes the first entry whose id matches and writes the list back even when nothing matched.
     * A non-numeric id field throws, as in saveBinding.
     */
    public static void removeBinding(int scoreId) {

        FileLog.logInfo(TAG, "save:" + scoreId);
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList("GOLD_SCORE_ID_ITEM_BIND");
        if (null == list) {
            list = new ArrayList<String>();
        }
        String old = "";
        boolean isFind = false;
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String value = iterator.next();
            FileLog.logInfo(TAG, value);
            String[] valueArray = value.split(";");

            if (null == valueArray || valueArray.length < 6) {
                continue;
            }
            int packageScoreId = Integer.valueOf(valueArray[0]);
            if (packageScoreId == scoreId) {
                isFind = true;
                old = value;
                break;
            }
        }
        if (isFind) {
            FileLog.logInfo(TAG, "had found");
            list.remove(old);
        }
        SharedPrefsSettings.getInstance().putStringList("GOLD_SCORE_ID_ITEM_BIND", list);
    }


    /**
     * Returns the first entry with this id that parses, or null when none does. Entries need seven
     * fields here, so a six-field entry that saveBinding would match is never returned. The id is
     * parsed outside the try, so a non-numeric id field throws out of the method, while any later
     * parse failure skips the entry and the search goes on.
     */
    public static BoundItem getBinding(int scoreId) {
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList("GOLD_SCORE_ID_ITEM_BIND");
        if (null == list) {
            list = new ArrayList<String>();
        }
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String value = iterator.next();
            String[] valueArray = value.split(";");
            if (null == valueArray || valueArray.length < 7) {
                continue;
            }
            int packageScoreId = Integer.valueOf(valueArray[0]);
            if (packageScoreId == scoreId) {
                try {
                    BoundItem item = new BoundItem();
                    item.scoreId = scoreId;
                    item.packageName = StringUtil.nullToEmpty(valueArray[1]);
                    item.name = StringUtil.nullToEmpty(valueArray[2]);
                    item.url = StringUtil.nullToEmpty(valueArray[3]);
                    item.status = BoundItem.BindStatus.fromInt(Integer.valueOf(valueArray[4]));
                    item.signature = StringUtil.nullToEmpty(valueArray[5]);
                    item.versionCode = Integer.valueOf(valueArray[6]);
                    // String.split drops trailing empty strings, so an entry saved with empty
                    // extraData and extraInfo, such as "7;p;n;u;1;s;3;;", splits into seven parts
                    // and both fields stay null.
                    if (valueArray.length >= 9) {
                        item.extraData = StringUtil.nullToEmpty(valueArray[7]);
                        item.extraInfo = StringUtil.nullToEmpty(valueArray[8]);
                    }
                    return item;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Parses every entry with at least seven fields, in stored order. Here the id is parsed inside
     * the try, so an entry with any bad number is skipped instead of failing the whole call.
     */
    public static List<BoundItem> getAllBindings() {
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList("GOLD_SCORE_ID_ITEM_BIND");
        if (null == list) {
            list = new ArrayList<String>();
        }
        List<BoundItem> boundItemList = new ArrayList<BoundItem>();
        for (String value : list) {
            String[] valueArray = value.split(";");
            if (null == valueArray || valueArray.length < 7) {
                continue;
            }
            try {
                BoundItem item = new BoundItem();
                item.scoreId = Integer.valueOf(valueArray[0]);
                item.packageName = StringUtil.nullToEmpty(valueArray[1]);
                item.name = StringUtil.nullToEmpty(valueArray[2]);
                item.url = StringUtil.nullToEmpty(valueArray[3]);
                item.status = BoundItem.BindStatus.fromInt(Integer.valueOf(valueArray[4]));
                item.signature = StringUtil.nullToEmpty(valueArray[5]);
                item.versionCode = Integer.valueOf(valueArray[6]);
                if (valueArray.length >= 9) {
                    item.extraData = StringUtil.nullToEmpty(valueArray[7]);
                    item.extraInfo = StringUtil.nullToEmpty(valueArray[8]);
                }
                boundItemList.add(item);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        return boundItemList;
    }

    /**
     * Picks the first item whose package is not installed, has no stored binding and has no
     * download task under its uniqueKey. The pick is removed from softItems, so the caller's list shrinks. Returns null
     * for a null or empty list, or when no item qualifies.
     */
    public static SoftItem pickUnboundSoftItem(List<SoftItem> softItems) {
        if (null == softItems || softItems.size() == 0)
            return null;
        SoftItem toReturn = null;
        List<BoundItem> boundItems = getAllBindings();
        if (null == boundItems)
            boundItems = new ArrayList<BoundItem>();
        for (SoftItem softItem : softItems) {
            // softItem.name is used as the package name for both the installed check and the
            // binding comparison, while the download lookup uses uniqueKey. name must be non-null
            // for the equals call below.
            if (SoftwareUtils.isPackageInstalled(AppContext.context, softItem.name)) {
                continue;
            }
            boolean isItemUnbound = true;
            for (BoundItem boundItem : boundItems) {
                if (softItem.name.equals(boundItem.packageName)) {
                    isItemUnbound = false;
                    break;
                }
            }
            // Any existing download task under uniqueKey disqualifies the item, whatever state
            // that task is in.
            if (DownloadCenter.getInstance().findTaskByName(softItem.uniqueKey) != null) {
                isItemUnbound = false;
            }
            if (isItemUnbound) {
                toReturn = softItem;
                break;
            }
        }
        if (null != toReturn)
            softItems.remove(toReturn);
        return toReturn;
    }
}
