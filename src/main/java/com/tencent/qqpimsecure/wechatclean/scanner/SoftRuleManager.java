/*
 * Loads cleanup rules from the soft.rule asset into a map of SoftRootPath objects keyed by root
 * path, and looks them up for the scanner. Every line becomes a SoftDetailPath under the one fixed
 * root /tencent/micromsg, so the map holds at most one entry.
 */
package com.tencent.qqpimsecure.wechatclean.scanner;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SoftRuleManager {
    public Map<String, SoftRootPath> mSoftRootPathMap;
    
    /**
     * Errors are printed and swallowed. After a failure the map is empty, or it holds the rules
     * read before the bad line.
     */
    public void loadScanRule(Context context) {
        try {
            loadDebugSoftRule(context);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void loadDebugSoftRule(Context context) throws Exception {
        mSoftRootPathMap = new HashMap<String, SoftRootPath>();
        InputStream is = context.getAssets().open("soft.rule");
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
        try {
        String line;
        // Reading stops at end of file or at the first empty line, so rules after a blank line are
        // never loaded.
        while (!TextUtils.isEmpty(line = reader.readLine())) {
            // A limit of -1 keeps trailing empty columns, so each line needs all 11 tab-separated
            // columns even when the last are blank. A shorter line throws and ends the load, as
            // does a non-numeric importance column.
            String[] strs = line.split("\t", -1);
            //凑配置
            SoftRootPath softRootPath = mSoftRootPathMap.get("/tencent/micromsg");
            if (softRootPath == null) {
                softRootPath = new SoftRootPath();
                softRootPath.mRootPath = "/tencent/micromsg";
                softRootPath.mAppName = new ArrayList<String>();
                softRootPath.mPkgName = new ArrayList<String>();
                softRootPath.mDetailPaths = new ArrayList<SoftDetailPath>();
                addTo(softRootPath.mAppName, "微信");
                addTo(softRootPath.mPkgName, "com.tencent.mm");
                
                mSoftRootPathMap.put("/tencent/micromsg", softRootPath);
            }
            SoftDetailPath rule = new SoftDetailPath();
            softRootPath.mDetailPaths.add(rule);
            rule.mRootPath = "/tencent/micromsg";
            rule.mType = "4";
            rule.mDetailPaths = new ArrayList<String>();
            rule.mDetailPaths.add(strs[0]);
            rule.mImportance = Integer.parseInt(strs[1]);
            rule.mDescription = strs[2];
            rule.mFileName = strs[3];
            rule.mFileSize = strs[4];
            rule.mCTime = strs[5];
            rule.mMTime = strs[6];
            rule.mATime = strs[7];
            rule.mDataType = TextUtils.isEmpty(strs[8]) ? 0 : Integer.parseInt(strs[8]);
            rule.mSelectedCond = strs[9];
            rule.mGroups = convert2GroupArray(strs[10]);
        }
        } finally {
            reader.close();
        }
    }
    
    /**
     * Splits on '|' and keeps only the parts that parse as integers: "1001|x|1002" gives [1001,
     * 1002]. An empty string gives an empty list, and only null gives null.
     */
    public static List<Integer> convert2GroupArray(String group) {
        if (group == null) {
            return null;
        }
        List<Integer> list = new ArrayList<Integer>();
        String[] items = group.split("\\|");
        for (String item : items) {
            try {
                int i = Integer.valueOf(item);
                list.add(i);
            }catch (Exception e) {
                //ignore
            }
        }
        return list;
    }
    
    private void addTo(List<String> list, String value) {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (next.equals(value)) {
                break;
            }
        }
        list.add(value);
    }
    
    /**
     * Lowercases the query, so /Tencent/MicroMsg finds /tencent/micromsg. A null path, or rules
     * not yet loaded, gives null.
     */
    public SoftRootPath getMatchRootPath(String rootPath) {
        if (rootPath == null || mSoftRootPathMap == null) {
            return null;
        }
        String key = rootPath.toLowerCase();
        return mSoftRootPathMap.get(key);
    }
}
