/*
 * Describes one folder operation: old and new folder names with their prefixes, the operation time
 * and its code. FileOperateMerge creates these from an operation's LoginInfo. It finds them again
 * in its list through equals, which joins prefix and name with PathUtils.joinPath and compares the
 * resulting paths.
 */
package com.tencent.protocol;

import androidx.annotation.Nullable;

import app.cloud.model.LoginInfo;

public class CloudFolderInfo implements Comparable {

    public String newFolderName;
    public String oldFolderName;
    public long time;
    public int operType;
    public int count;
    public String newFolderNamePrefix = "";
    public String oldFolderNamePrefix = "";

    @Override
    public int compareTo(Object obj) {
        CloudFolderInfo applicationFolderEntry = (CloudFolderInfo) obj;
        return compareByTime(applicationFolderEntry);
    }

    /**
     * The field initializers run first, so the empty-string prefixes are then replaced by whatever
     * the LoginInfo holds, which may be null.
     */
    public CloudFolderInfo(LoginInfo loginInfo) {
        this.newFolderName = loginInfo.account;
        this.oldFolderName = loginInfo.password;
        this.newFolderNamePrefix = loginInfo.token;
        this.oldFolderNamePrefix = loginInfo.device;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof CloudFolderInfo)) {
            return false;
        }
        CloudFolderInfo cloudFolderInfo = (CloudFolderInfo) obj;
        // A null newFolderName on the argument means no match, even when code 6 would compare old
        // names.
        if (cloudFolderInfo.newFolderName == null) {
            return false;
        }
        // The path is picked by this object's operType, not the argument's: for 6 the old paths,
        // otherwise the new ones. ArrayList.contains and remove call equals on the object passed
        // in, so a code 6 rename in FileOperateMerge finds the stored entry whose old path
        // matches.
        if (this.operType == 6) {
            return PathUtils.joinPath(cloudFolderInfo.oldFolderNamePrefix, cloudFolderInfo.oldFolderName)
                    .equals(PathUtils.joinPath(this.oldFolderNamePrefix, this.oldFolderName));
        } else {
            return PathUtils.joinPath(cloudFolderInfo.newFolderNamePrefix, cloudFolderInfo.newFolderName)
                    .equals(PathUtils.joinPath(this.newFolderNamePrefix, this.newFolderName));
        }
    }

    /**
     * Later times sort first. Equal times give 0.
     */
    public int compareByTime(CloudFolderInfo cloudFolderInfo) {
        if (time < cloudFolderInfo.time) {
            return 1;
        }
        return time > cloudFolderInfo.time ? -1 : 0;
    }

    @Override
    public String toString() {
        return "CloudFolderInfo{" +
                "newFolderName='" + newFolderName + '\'' +
                ", oldFolderName='" + oldFolderName + '\'' +
                ", time=" + time +
                ", operType=" + operType +
                ", count=" + count +
                ", newFolderNamePrefix='" + newFolderNamePrefix + '\'' +
                ", oldFolderNamePrefix='" + oldFolderNamePrefix + '\'' +
                '}';
    }
}
