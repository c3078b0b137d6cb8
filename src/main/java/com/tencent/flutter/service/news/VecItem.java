/*
 * One news item as sent back to Flutter, built from a GuideInfo in MobileNewsService, where
 * dataDistributeRuleId is always 0 and itemContentJson carries the item's content string
 * unchanged.
 */
package com.tencent.flutter.service.news;

public class VecItem {
    long dataDistributeRuleId;
    String itemEventReportContext;
    int itemType;
    int categoryId;
    String itemId;
    String itemContentJson;

    public VecItem(long dataDistributeRuleId, String itemEventReportContext, int itemType, int categoryId, String itemId, String itemContentJson ) {
        this.dataDistributeRuleId = dataDistributeRuleId;
        this.itemEventReportContext = itemEventReportContext;
        this.itemType = itemType;
        this.categoryId = categoryId;
        this.itemId = itemId;
        this.itemContentJson = itemContentJson;
    }
}
