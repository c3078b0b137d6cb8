/*
 * Identifies one news item. reportNews and reportNewsReadTime copy four of its fields into a
 * ReportData.
 */
package com.tencent.flutter_core.service.news;

public class MobileNewsHeader {
    public int itemType;
    public int categoryId;
    public String itemId;
    public String itemEventReportContext;
    public int dataDistributeRuleId;
}
