/*
 * Describes one cleanup rule: its directories under a root, filters on name, size and times, an
 * importance level, and display data. Each instance takes a sequential id at construction.
 * toString writes that id as the entry key, and SoftRootPath.findDetailPath matches reported keys
 * against it. getMD5 derives a cached key from the rule's content, and decideDeletable maps
 * importance to a deletion class.
 */
package com.tencent.qqpimsecure.wechatclean.scanner;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

public class SoftDetailPath {
    /**
     * Tags for the encoded rule string; each field is written as ':' followed by its tag and then
     * its value.
     */
    public static final char KEY = '0', DETAIL_PATH = '1', FILENAME = '2', FILESIZE = '3', CTIME = '4',
            MTIME = '5', ATIME = '6', IMPORTANT = '7';

    /**
     * The counter is pre-incremented, so the first rule gets id 1. Key 0 is handled separately by
     * findDetailPath, so no rule is ever looked up by id 0.
     */
    private static int S_ID = 0;

    /**
     * 删除类型
     */
    public static final int IMPORTANCE_CAN_DELETE = 1,
            IMPORTANCE_INSTALL_CAREFUL_DELETE_UNINSTALL_DELETE = 2,
            IMPORTANCE_INSTALL_CAN_NOT_DELETE_UNINSTALL_CAREFUL_DELETE = 3,
            IMPORTANCE_INSTALL_CAN_NOT_DELETE_UNINSTALL_CAN_DELETE = 4;

    /**
     * Results of decideDeletable.
     */
    public static final int INNER_CAN_DELETED = 0,
            INNER_OPTION_DELETED = 1,
            INNER_NOT_DELETED = 2;

    public int mID;
    public String mFileName;// 文件名
    public String mFileSize;// 文件大小
    public String mCTime;// 创建时间
    public String mMTime;// 修改时间
    public String mATime;// 最后访问时间
    public String mRootPath;
    public String mType;// 类型
    public String mDiffDay;// 判断每隔几天执行的
    public boolean isOtherRubbish = false;

    public int mOrginalImportance;// 原始值
    public int mImportance;// 删除建议
    public String mDescription;// 描述
    public List<String> mDetailPaths;

    public int mDataType;
    public String mSelectedCond;
    public String mCleanTips;
    public int mCleanPercent;
    public List<Integer> mGroups;
    private String mMD5;

    public SoftDetailPath() {
        mID = ++S_ID;
    }

    /**
     * Computed once and cached, so later field changes do not alter the key. Only other-rubbish
     * rules, keyed by root alone, or rules with mType set get a key; all others return null. For
     * typed rules the input is the type, each path lowercased after the root ("/" becoming just
     * the root), then the root and mOrginalImportance, plus extra fields for types 3 and 4. For
     * example, type 4 with root /r, path /A and empty filters gives "4/r/a/r0".
     */
    public String getMD5() {
        if (isOtherRubbish || null != mType) {
            if (null == mMD5) {
                StringBuilder builder = new StringBuilder();
                if (isOtherRubbish) {
                    builder.append(mRootPath);
                } else {
                    builder.append(mType);
                    for (String detailPath : mDetailPaths) {
                        if (detailPath.equals("/")) {
                            builder.append(mRootPath);
                        } else {
                            builder.append(mRootPath + detailPath.toLowerCase());
                        }
                    }
                    builder.append(mRootPath);
                    builder.append(mOrginalImportance);
                    // 依赖类型
                    if (mType.equals("3")) {
                        // 每隔{n}天
                        builder.append(mDiffDay);
                    } else if (mType.equals("4")) {
                        // 文件名
                        builder.append(mFileName);
                        // 文件大小
                        builder.append(mFileSize);
                        // 创建时间
                        builder.append(mCTime);
                        // 修改时间
                        builder.append(mMTime);
                        // 访问时间
                        builder.append(mATime);
                    }
                }
                mMD5 = MD5Util.encyptToSubHexString(builder.toString());
            }
            return mMD5;
        } else {
            return null;
        }
    }

    /**
     * Appends one ';'-terminated entry per detail path, all with the same id, in the order key,
     * scan flag, path, name, size, ctime, mtime, atime. Empty fields are omitted. The key is '0'
     * followed by the id, so id 12 gives "012".
     */
    public static void toString(StringBuilder builder, SoftDetailPath detailPath, boolean shouldScan, HashMap<String, String> map) {
        for (String path : detailPath.mDetailPaths) {
            builder.append(KEY);
            builder.append(detailPath.mID);
            builder.append(':');
            builder.append(IMPORTANT);
            builder.append(shouldScan ? '1' : '0');
            // String path
            if (!TextUtils.isEmpty(path)) {
                builder.append(':');
                builder.append(DETAIL_PATH);
                builder.append(path);
            }

            // 文件名过滤器
            if (!TextUtils.isEmpty(detailPath.mFileName)) {
                builder.append(':');
                builder.append(FILENAME);
                builder.append(detailPath.mFileName);
            }

            // 文件大小过滤器
            String fileSize = (map == null ? null : map.get(FILESIZE + ""));
            if (fileSize == null) {
                fileSize = detailPath.mFileSize;
            }
            if (!TextUtils.isEmpty(fileSize)) {
                builder.append(':');
                builder.append(FILESIZE);
                builder.append(fileSize);
            }

            // 创建时间过滤器
            if (!TextUtils.isEmpty(detailPath.mCTime)) {
                builder.append(':');
                builder.append(CTIME);
                builder.append(detailPath.mCTime);
            }

            // 修改时间过滤器
            if (!TextUtils.isEmpty(detailPath.mMTime)) {
                builder.append(':');
                builder.append(MTIME);
                builder.append(detailPath.mMTime);
            }

            // 访问时间过滤器
            if (!TextUtils.isEmpty(detailPath.mATime)) {
                builder.append(':');
                builder.append(ATIME);
                builder.append(detailPath.mATime);
            }
            builder.append(';');
        }
    }

    /**
     * Matches ScanHelper.shouldSuggest. When the app is fully deleted, only importance 3 is
     * optional. Otherwise 1 can be deleted, 2 is optional, and 3, 4 or any other value is kept.
     */
    public int decideDeletable(boolean appAllDeleted) {
        if (appAllDeleted) {
            // 已卸载
            if (mImportance == SoftDetailPath.IMPORTANCE_INSTALL_CAN_NOT_DELETE_UNINSTALL_CAREFUL_DELETE) {
                return INNER_OPTION_DELETED;
            } else {
                return INNER_CAN_DELETED;
            }
        } else {
            // 未卸载
            if (mImportance == SoftDetailPath.IMPORTANCE_CAN_DELETE) {
                return INNER_CAN_DELETED;
            } else if (mImportance == SoftDetailPath.IMPORTANCE_INSTALL_CAREFUL_DELETE_UNINSTALL_DELETE) {
                return INNER_OPTION_DELETED;
            } else {
                return INNER_NOT_DELETED;
            }
        }
        
    }
}
