/*
 * Reports how long a news item was viewed, using the header most recently stored by setHeader.
 * That header lives in one static field shared by all callers, so each report describes the last
 * item set, and until a non-null header is set, reportNewsReadTime does nothing.
 */
package com.tencent.flutter.service.news;

import recommend.GuideInfo;
import recommend.ReportActionInfo;

import newsdata.NewsDataManager;

public class NativeNewReportHelper {
    /**
     * Action code sent for view-time reports, passed unchanged to NewsDataManager.
     */
    private final static int MobileIxreRixNewsActionViewTime = 10007010;
    private static MobileNewsHeader mNewsHeader;

    public static void setHeader(MobileNewsHeader newsHeader) {
        mNewsHeader = newsHeader;
    }

    public static void reportNewsReadTime(final long viewTime) {

        GuideInfo rcmdItem = new GuideInfo();

        if (mNewsHeader == null) {
            return;
        }
        rcmdItem.categoryId = mNewsHeader.categoryId;
        rcmdItem.itemType = mNewsHeader.itemType;
        rcmdItem.itemId = mNewsHeader.itemId;
        rcmdItem.itemEventReportContext = mNewsHeader.itemEventReportContext;
        ReportActionInfo report = new ReportActionInfo();
        report.action = MobileIxreRixNewsActionViewTime;
        // viewTime is passed through unscaled as the report value.
        report.value = viewTime;

        NewsDataManager.getInstance().reportAction(rcmdItem, report);
    }
}
