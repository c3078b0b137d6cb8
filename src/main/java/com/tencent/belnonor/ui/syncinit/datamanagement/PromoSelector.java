/*
 * Builds the promotion list for a card from the parsed update config. loadPromos keeps the items
 * whose show condition fits the card and groups them by position. pickWeighted draws one item per
 * position at random, in proportion to its weight, and toPromo turns the winner into a PromoItem
 * or rejects it. toPromo drops items whose package is installed and items whose picture list does
 * not hold four entries, and falls back to four camera JPEG files (or to type 0) when the config
 * lists none. The survivors are sorted by order, which is copied from the position; all methods
 * are static and share no state.
 */
package com.tencent.belnonor.ui.syncinit.datamanagement;

import android.os.Environment;
import android.text.TextUtils;

import app.AppContext;
import app.configfile.parse.ConfigParserManager;
import app.promo2.PromoItemList;
import app.pridano.SoftwareUtils;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Promo 功能推广 配置服务
 */
public class PromoSelector {
    public static final String TAG = "f";

    /**
     * Returns null, not an empty list, when the config or its item list is missing or empty;
     * otherwise it returns a list that may be empty. A card of 0 accepts every item, and an item
     * with showCondition 0 fits every card: for card 2, items with conditions 0, 1 and 2 keep the
     * first and the third.
     */
    public static List<PromoItem> loadPromos(int card) {
        PromoItemList list = ConfigParserManager.getUpdateConfig();
        if (list == null || list.items == null
            || list.items.size() == 0) {
            return null;
        }

        Map<Integer, List<app.promo2.PromoItem>> map = new HashMap<>();

        for (app.promo2.PromoItem item : list.items) {
            if ((card == 0 || item.showCondition == 0 ||  card == item.showCondition)) {
                // Grouping by position means each position shows at most one promotion.
                if (map.get(item.position) == null) {
                    List<app.promo2.PromoItem> l = new ArrayList<>();
                    l.add(item);
                    map.put(item.position, l);
                } else {
                    map.get(item.position).add(item);
                }
            }
        }

        FileLog.logInfo(TAG, "map " + map.toString());

        List<PromoItem> out = new ArrayList<>();
        // HashMap iteration order is unspecified, hence the sort below. A position whose draw or
        // conversion fails yields no entry, and no second draw is made.
        for (Integer key : map.keySet()) {
            PromoItem newItem = pickWeighted(map.get(key));
            if (newItem != null) {
                out.add(newItem);
            }
        }

        sortByOrder(out);
        return out;
    }

    /**
     * Roulette-wheel pick: each item's share is its weight over the group total, and the random
     * value in [0, 1) is walked down the shares until it falls within one. With weights 1 and 3
     * (sum 4) and choice 0.5, the first share 0.25 is passed, leaving 0.25, which falls within the
     * second share 0.75, so the second item wins.
     */
    private static PromoItem pickWeighted(List<app.promo2.PromoItem> promos) {
        if (promos == null || promos.size() == 0) {
            return null;
        }

        int weightSum = 0;
        for (app.promo2.PromoItem p : promos) {
            weightSum += p.weight;
        }

        // A group whose weights add up to zero or less yields nothing, which also keeps the
        // division below away from zero.
        if (weightSum <= 0) {
            return null;
        }

        float choice = (float) Math.random();
        FileLog.logDebug(TAG, "choice=" + choice + ", weightSum=" + weightSum);

        for (app.promo2.PromoItem p : promos) {
            float w = 1.0f * p.weight / weightSum;
            if (choice <= w) {
                return toPromo(p);
            } else {
                choice -= w;
            }
        }

        // If float rounding leaves choice above the final share, the loop ends here and the
        // position gets no item.
        return null;
    }

    /**
     * Returns null to drop the promotion when the item or its extra payload is missing, when its
     * PACKAGENAME parameter names an installed package, or when its picture list cannot be made to
     * hold four entries.
     */
    private static PromoItem toPromo(app.promo2.PromoItem item) {
        if (item == null || item.extra == null) {
            return null;
        }
        // 如果是应用推广，则判断是否已安装
        if (item.extra.params != null) {
            // Only items carrying a non-empty PACKAGENAME parameter are checked against installed
            // packages.
            String packageName = item.extra.params.get("PACKAGENAME");
            if (!TextUtils.isEmpty(packageName) && (SoftwareUtils.isPackageInstalled(AppContext.context, packageName))) {
                // 已安装，则不显示
                return null;
            }
        }
        PromoItem promo = new PromoItem();
        promo.name = StringUtil.nullToEmpty(item.title);
        promo.iconUrl = StringUtil.nullToEmpty(item.btnTxt);
        promo.desc = StringUtil.nullToEmpty(item.desc);
        promo.url = StringUtil.nullToEmpty(item.iconUrl);
        promo.type = item.type;
        promo.isSelected = item.isAd;
        // parsePicUrlList gives null for a blank string and otherwise at most four non-blank
        // entries. A null result leads to the camera-folder fallback, while a list of any size
        // other than four drops the item.
        promo.picUrls = parsePicUrlList(StringUtil.nullToEmpty(item.picListUrls));
        if (promo.picUrls == null) {   // 如果广告中没有返回推荐照片内容，则使用相机目录中的四张照片
            String permission = "android.permission.READ_EXTERNAL_STORAGE";
            String[] permissions = {permission};
            // Without read permission the item keeps null pictures and takes type 0.
            if (PermissionChecker.checkPermission(permissions)) {

                String picSaveDirectory = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM) + File.separator + "Camera";
                File directory = new File(picSaveDirectory);
                if ((directory.exists()) && (directory.isDirectory())) {  //1、判断照片路径存在
                    //2、读取相机目录中的照片
                    File[] files = directory.listFiles(new FilenameFilter() {
                        int count;

                        @Override
                        public boolean accept(File dir, String filename) { //3、最多取四张 jpg 照片
                            if (count < 4 && filename.endsWith(".jpg")) {
                                count++;
                                return true;
                            }
                            return false;
                        }
                    });
                    // Exactly four photos are required; with fewer, or with a failed listing, the
                    // item is dropped.
                    if (files != null && files.length == 4) {    //4、正好有四张照片时使用它们的路径
                        List<String> picUrlList = new ArrayList<>(4);
                        for (int i = 0; i < 4; i++) {
                            picUrlList.add(files[i].getAbsolutePath());
                        }

                        promo.picUrls = picUrlList;
                    } else { //5、files 为空 或者不满四张 不显示
                        return null;
                    }
                } else { //6、路径不存在 show默认 自动生成的照片内容就行
                    promo.type = 0;
                }
            } else {
                promo.type = 0;  //7 无读sdcard权限  show默认 自动生成的照片内容就行
            }
        } else if (promo.picUrls.size() != 4){ // 后台内容不是4 张时不显示
            return null;

        }

        // order takes the position, which sortByOrder uses to arrange the list; payload keeps the
        // original extra object.
        promo.order = item.position;
        promo.weight = item.showCondition;
        promo.extra = StringUtil.nullToEmpty(item.tag);
        promo.payload = item.extra;

        return promo;
    }

    /**
     * Splits on the pipe character, skips blank pieces and stops at four: "a||b|c|d|e" gives a, b,
     * c, d. A non-blank string made only of separators gives an empty list, which toPromo then
     * drops because it does not hold four entries.
     */
    private static List<String> parsePicUrlList(String picUrlList) { //广告中默认有推荐的照片 url 解析
        if (StringUtil.isBlank(picUrlList)) {
            return null;
        }
        FileLog.logInfo(TAG, "parsePicUrlList  " + picUrlList);
        List<String> picUrls = new ArrayList<>();
        String[] urls = picUrlList.split("\\|");
        for (String item : urls) {
            if (!StringUtil.isBlank(item)) {
                picUrls.add(item);
            }

            if (picUrls.size() >= 4) {
                break;
            }
        }

        return picUrls;
    }

    /**
     * Sorts in place by ascending order. Null entries would go first, though loadPromos never adds
     * null.
     */
    private static void sortByOrder(List<PromoItem> data) {
        Collections.sort(data, new Comparator<PromoItem>() {
            @Override
            public int compare(PromoItem item, PromoItem item1) {
                if (item == null && item1 != null) {
                    return -1;
                } else if (item != null && item1 == null) {
                    return 1;
                } else if (item != null && item1 != null) {
                    return item.order - item1.order;
                } else {
                    return 0;
                }
            }
        });
    }
}
