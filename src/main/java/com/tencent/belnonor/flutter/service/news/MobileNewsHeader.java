/*
 * Flutter-supplied item fields that are copied into an RcmdItem when news events are reported.
 */
package com.tencent.belnonor.flutter.service.news;

/**
 * 新闻条目的header，上报事件时用到
 */

public class MobileNewsHeader {
    public int categoryId;
    public String itemId;
    public int itemType;
    public String itemEventReportContext;
    public int dataDistributeRuleId;
}
