/*
 * Wraps a CloudFileInfo with a name and sort ranks, so list entries can be ordered by rank instead
 * of by the base comparison. The copy constructor pulls every base field in, toCloudFileInfo
 * copies them back out into a plain CloudFileInfo, and compareTo routes through the overridden
 * compareByTime.
 */
package com.tencent.belnonor.file.ui.adapter;

import com.tencent.protocol.CloudFileInfo;

public class CloudFileAdapterInfo extends CloudFileInfo {
    /**
     * name only acts as a switch in compareByTime: rank ordering is used when both entries have a
     * non-null name.
     */
    String name;
    int sortRank, sortOrder;

    @Override
    public int compareTo(Object another) {
        return compareByTime((CloudFileInfo) another);
    }

    /**
     * Copies every base field, while name, sortRank and sortOrder stay at null and 0, so a fresh
     * copy orders by the base comparison until name is set.
     */
    public CloudFileAdapterInfo (CloudFileInfo cloudFileInfo) {
        fileSize = cloudFileInfo.fileSize;
        filename = cloudFileInfo.filename;
        cosPath = cloudFileInfo.cosPath;
        localPrefix = cloudFileInfo.localPrefix;
        prefix = cloudFileInfo.prefix;
        modifyTime = cloudFileInfo.modifyTime;
        uploadTime = cloudFileInfo.uploadTime;
        operType = cloudFileInfo.operType;
        sha = cloudFileInfo.sha;
        opTimestamp = cloudFileInfo.opTimestamp;
        from = cloudFileInfo.from;
        uniqueID = cloudFileInfo.uniqueID;
        uploadedTencentFile = cloudFileInfo.uploadedTencentFile;
    }

    public CloudFileAdapterInfo () {
    }

    /**
     * name, sortRank and sortOrder are not carried into the returned object.
     */
    public CloudFileInfo toCloudFileInfo () {
        CloudFileInfo fileInfo = new CloudFileInfo();
        fileInfo.fileSize = fileSize;
        fileInfo.filename = filename;
        fileInfo.cosPath = cosPath;
        fileInfo.localPrefix = localPrefix;
        fileInfo.prefix = prefix;
        fileInfo.modifyTime = modifyTime;
        fileInfo.uploadTime = uploadTime;
        fileInfo.operType = operType;
        fileInfo.sha = sha;
        fileInfo.opTimestamp = opTimestamp;
        fileInfo.from = from;
        fileInfo.uniqueID = uniqueID;
        fileInfo.uploadedTencentFile = uploadedTencentFile;
        return fileInfo;
    }

    @Override
    public int compareByTime(CloudFileInfo compareWithMe) {
        // Rank ordering applies only when both sides are CloudFileAdapterInfo with non-null names.
        // Otherwise super.compareByTime decides.
        if (compareWithMe instanceof CloudFileAdapterInfo) {
            if (name != null && ((CloudFileAdapterInfo) compareWithMe).name != null) {
                // Higher sortRank sorts first: with ranks 5 and 3, the rank-5 entry returns -1
                // against the other, and equal ranks return 0.
                if (sortRank < ((CloudFileAdapterInfo) compareWithMe).sortRank) {
                    return 1;
                }
                if (sortRank == ((CloudFileAdapterInfo) compareWithMe).sortRank) {
                    return 0;
                }
                return -1;
            }
        }
        return super.compareByTime(compareWithMe);
    }
}
