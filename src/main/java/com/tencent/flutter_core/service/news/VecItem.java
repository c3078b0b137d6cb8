/*
 * Describes one list item: a long rule id, an event-report context string, type and category ints,
 * an item id, and the item's content kept as a raw JSON string rather than parsed fields.
 */
package com.tencent.flutter_core.service.news;

public class VecItem {
    public VecItem(long dataDistributeRuleId, String itemEventReportContext, int itemType, int categoryId, String itemId, String itemContentJson) {
        this.dataDistributeRuleId = dataDistributeRuleId;
        this.itemEventReportContext = itemEventReportContext;
        this.itemType = itemType;
        this.categoryId = categoryId;
        this.itemId = itemId;
        this.itemContentJson = itemContentJson;
    }

    long dataDistributeRuleId;
    String itemEventReportContext;
    int itemType;
    int categoryId;
    String itemId;
    String itemContentJson;
}
