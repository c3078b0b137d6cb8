/*
 * Item header whose identifying fields are copied into a GuideInfo when an action on a news item
 * is reported.
 */
package com.tencent.flutter.service.news;

public class MobileNewsHeader {
    public int categoryId;
    public int itemType;
    public String itemId;
    public String itemEventReportContext;

    public int dataDistributeRuleId;
}
