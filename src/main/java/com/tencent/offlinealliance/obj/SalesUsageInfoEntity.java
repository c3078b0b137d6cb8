package com.tencent.offlinealliance.obj;

import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;

/**
 * One channel-package (sales) usage record: the app usage fields, plus the download task's
 * details it was built from and its row id in the sales log table.
 */
public class SalesUsageInfoEntity extends BSDKObteRelUsageInfoEntity {

    /** Row id in the sales log table; set when read back from it. */
    public long id;
    /** Ordinal of the entry scene the download started from. */
    public int scene;
    public String pageTitle;
    public String sourceName;
    public boolean paused;
    public boolean withSource;
    public String iconUrl;
    public String recommendId;
    public String traceId;
    public String extraInfo;
    public String reportInfo;
}
