// One GDT SDK event for AdManager.report of the discovery ad module. Ads are not rebuilt: no ad is
// ever loaded and reports are not sent, so it only carries the fields the app sets.
package com.tencent.qqpim.discovery.internal.protocol;

public class GDTSDKReportItem {

    public long adPullTimestamp;

    public String gdtPositionId;

    public String positionId;

    public String appId;

    public int reportState;

    public boolean isSuccess;

    public String errMsg;

    public int sdkType;

    public int subProductId;

    @Override
    public String toString() {
        return "GDTSDKReportItem{positionId=" + positionId + ", gdtPositionId=" + gdtPositionId + ", appId=" + appId
                + ", reportState=" + reportState + ", isSuccess=" + isSuccess + ", errMsg=" + errMsg
                + ", sdkType=" + sdkType + ", subProductId=" + subProductId + "}";
    }
}
