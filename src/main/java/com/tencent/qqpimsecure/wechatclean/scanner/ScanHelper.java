/*
 * Shared helpers for the soft-rubbish scan. They choose which rules to scan and encode them into
 * the engine's rule string, classify image files by name and pixel size, and build RubbishModel
 * objects from a matched rule and an APPState.
 */
package com.tencent.qqpimsecure.wechatclean.scanner;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqpimsecure.wechatclean.tcc.FileScanEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScanHelper {

    /**
     * True when the rule is in group 1001 or 1002; a null list counts as no group.
     */
    public static boolean shouldWechatDetail(List<Integer> Group) {
        if (Group == null) {
            return false;
        }
        return Group.contains(1001) || Group.contains(1002);
    }
    
    /**
     * When appState.mIsAllPkgDelete is true, every importance except
     * IMPORTANCE_INSTALL_CAN_NOT_DELETE_UNINSTALL_CAREFUL_DELETE is suggested; otherwise only
     * IMPORTANCE_CAN_DELETE is. For example, importance 2 is suggested only in the first case.
     */
    public static boolean shouldSuggest(SoftDetailPath detailPath, APPState appState) {
        boolean suggest = false;
        if (appState.mIsAllPkgDelete) {
            suggest = detailPath.mImportance != SoftDetailPath.IMPORTANCE_INSTALL_CAN_NOT_DELETE_UNINSTALL_CAREFUL_DELETE;
        }else {
            suggest = detailPath.mImportance == SoftDetailPath.IMPORTANCE_CAN_DELETE;
        }
        return suggest;
    }
    
    public static void scanStorageList(FileScanEngine engine, String rootPath, Cancelable cancelable) {
        engine.scanPath(Environment.getExternalStorageDirectory().getAbsolutePath(), rootPath);
  }
    
    /**
     * Writes "1;" or "0;" and then the entries from SoftDetailPath.toString. Without scanAll, only
     * importance 1 and 2 are flagged for scanning, and importance 2, or 1 in group 1001/1002, gets
     * a size override. For example, with scanAll false, an importance-2 image rule with id 7, path
     * /image2 and empty filters gives "0;07:71:1/image2:31,-;".
     */
    public static String buildToScanAll(SoftRootPath rootPath, boolean scanAll) {
        StringBuilder builder = new StringBuilder();
        builder.append(scanAll ? "1;" : "0;");
        if (null != rootPath.mDetailPaths) {
            for (SoftDetailPath detailPath : rootPath.mDetailPaths) {
                boolean shouldScan = scanAll;
                boolean shouldScanSingleFile = false;
                if (!scanAll) {
                    shouldScan = true;
                    if (detailPath.mImportance == SoftDetailPath.IMPORTANCE_CAN_DELETE) {
                        if (shouldWechatDetail(detailPath.mGroups)) {
                            shouldScanSingleFile = true;
                        }
                    } else if (detailPath.mImportance == SoftDetailPath.IMPORTANCE_INSTALL_CAREFUL_DELETE_UNINSTALL_DELETE) {
                        shouldScanSingleFile = true;
                    } else {
                        shouldScan = false;
                    }
                }
                HashMap<String, String> map = new HashMap<String, String>();
                if (shouldScanSingleFile) {
                    setToSingleFile(detailPath, map);
                }
                SoftDetailPath.toString(builder, detailPath, shouldScan, map);
            }
        }
        return builder.toString();
    }
    
    /**
     * Adds the size override "1,-" under key "3" only for data types 1 to 5 and only when the rule
     * has no mFileSize of its own. Other types get no entry.
     */
    private static void setToSingleFile(SoftDetailPath detailPath, HashMap<String, String> map) {
        //dataType
        switch (detailPath.mDataType) {
        case RubbishModel.DATATYPE_IMG:
        case RubbishModel.DATATYPE_VIDEO:
        case RubbishModel.DATATYPE_RADIO:
        case RubbishModel.DATATYPE_IMG_IMPORTABLE:
        case RubbishModel.DATATYPE_VIDEO_IMPORTABLE:
            if (TextUtils.isEmpty(detailPath.mFileSize)) {
                map.put("3", "1,-");
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Tests the name first; pixel size is checked only for the remaining th_ files. .jpg/.png
     * names and anything unmatched get 9502720, th_ names ending in hd get 9502722, and 13-digit
     * names get 9502721. Otherwise the engine bound [height, width] is used, with a bounds-only
     * decode when the width is 0 or 160. Width 451–749 with height 351–449 gives 9502721, so th_x
     * at 600x400 gets that code, and exactly 78x78 gives 9502723. A failed decode gives -1 sizes
     * and so the default.
     */
    public static int getWechatImageType(String path, FileScanEngine engine) {
        File file = new File(path);
        String name = file.getName();
        int type = 9502720;
        if (name.endsWith(".jpg") || name.endsWith(".png")) {
            return 9502720;
        }else if (name.startsWith("th_") && name.endsWith("hd")) {
            return 9502722;
        }else if (name.length() == 13 && isNumeric(name)) {
            return 9502721;
        }else if (name.startsWith("th_")) {
            int[] size = engine.getBound(path);
            int height = size[0];
            int width = size[1];
            if (width == 0 || width == 160) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);
                height = opt.outHeight;
                width = opt.outWidth;
            }
            if (450 < width && width < 750 && 350 < height && height < 450) {
                return 9502721;
            }else if (width == 78 && height == 78) {
                return 9502723;
            }
            return type;
        }
        return type;
    }
    
    /**
     * Accepts ASCII digits only; an empty string passes, but the caller's length-13 check excludes
     * it.
     */
    private static boolean isNumeric(String str) {
        if (str == null) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            if (chars[index] < '0' || chars[index] > '9') {
                return false;
            }
        }
        return true;
    }
    
    /**
     * size is the sum of File.length over all paths, and a missing file adds 0. md5 comes from the
     * rule, so every finding of one rule shares it.
     */
    public static RubbishModel createRubbishModel(SoftDetailPath detailPath, APPState appState, List<String> fileNames, long modifyTime) {
        RubbishModel model = new RubbishModel();
        model.paths = new ArrayList<String>();
        model.paths.addAll(fileNames);
        model.suggest = shouldSuggest(detailPath, appState);
        for (String fileName : fileNames) {
            model.size += new File(fileName).length();
        }
        model.appName = appState.mAppName;
        model.packageName = appState.mPkgName;
        model.description = detailPath.mDescription;
        model.md5 = detailPath.getMD5();
        model.dataType = detailPath.mDataType;
        model.cleanTips = detailPath.mCleanTips;
        model.selectedCond = detailPath.mSelectedCond;
        model.cleanPercent = detailPath.mCleanPercent;
        model.groups = detailPath.mGroups;
        model.type = 1;
        return model;
    }
    
    public static RubbishModel createRubbishModel(SoftDetailPath detailPath, APPState appState, String filePath, long modifyTime) {
        RubbishModel model = new RubbishModel();
        model.paths = new ArrayList<String>();
        model.paths.add(filePath);
        model.suggest = shouldSuggest(detailPath, appState);
        model.size = new File(filePath).length();
        model.appName = appState.mAppName;
        model.packageName = appState.mPkgName;
        model.description = detailPath.mDescription;
        model.md5 = detailPath.getMD5();
        model.dataType = detailPath.mDataType;
        model.cleanTips = detailPath.mCleanTips;
        model.selectedCond = detailPath.mSelectedCond;
        model.cleanPercent = detailPath.mCleanPercent;
        model.groups = detailPath.mGroups;
        model.type = 1;
        return model;
    }

}
