/*
 * One news entry sent to Flutter and built by wrapToVecItems, where dataDistributeRuleId is always
 * 0, categoryId holds the item's sceneId and itemContentJson holds its description.
 */
package com.tencent.belnonor.flutter.service.news;

/**
 * 新闻列表的某条新闻
 */

public class VecItem {

    long dataDistributeRuleId;
    String itemEventReportContext;
    int itemType;
    int categoryId;
    String itemId;
    String itemContentJson;

    public VecItem(long dataDistributeRuleId, String itemEventReportContext, int itemType, int categoryId, String itemId, String itemContentJson) {
        this.dataDistributeRuleId = dataDistributeRuleId;
        this.itemEventReportContext = itemEventReportContext;
        this.itemType = itemType;
        this.categoryId = categoryId;
        this.itemId = itemId;
        this.itemContentJson = itemContentJson;
    }
}
