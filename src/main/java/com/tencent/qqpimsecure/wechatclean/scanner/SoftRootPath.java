/*
 * Groups the cleanup rules that share one root directory and maps a key reported by the scan
 * engine back to the matching rule, creating a catch-all rule for key 0 on first use.
 */
package com.tencent.qqpimsecure.wechatclean.scanner;

import java.util.ArrayList;
import java.util.List;

public class SoftRootPath {
    public String mRootPath;
    public List<SoftDetailPath> mDetailPaths;

    public List<String> mAppName;// 名称，比如 QQ,微信
    public List<String> mPkgName;// 包名

    public SoftDetailPath mOtherDetailPath;
    
    public List<Pair> mEncryptList;
    public boolean mHaveStatRootPath = false;
    private String mRandomAppName;
    
    public static class Pair {
        public byte[] mPkgByte;
        public byte[] mAppByte;
    }
    
    public List<String> getPkgNames() {
        if (mPkgName == null && mEncryptList != null) {
            try {
                List<String> pkgNames = new ArrayList<String>();
                for (Pair p: mEncryptList) {
                }
                mPkgName = pkgNames;
            }catch (Exception e) {
                //ignore
            }
        }  
        return mPkgName;
    }
    
    /**
     * Key 0, or any key that ConvertUtil.stringToInt turns into 0, returns the other-rubbish rule.
     * That rule is built once and reused, is deletable, and has an MD5 that depends on the root
     * only. Other keys are matched against mID by linear search, which needs mDetailPaths set. A
     * key with no match yields null.
     */
    public SoftDetailPath findDetailPath(String key) {
        int id = ConvertUtil.stringToInt(key);
        if (id == 0) {
            if (mOtherDetailPath == null) {
                mOtherDetailPath = new SoftDetailPath();
                mOtherDetailPath.mRootPath = mRootPath;
                mOtherDetailPath.mType = "4";
                mOtherDetailPath.isOtherRubbish = true;
                mOtherDetailPath.mDescription = "其它垃圾";
                mOtherDetailPath.mImportance = SoftDetailPath.IMPORTANCE_CAN_DELETE;
            }
            return mOtherDetailPath;
        }
        for (SoftDetailPath detailPath : mDetailPaths) {
            if (detailPath.mID == id) {
                return detailPath;
            }
        }
        return null;
    }
}
