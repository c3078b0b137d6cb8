package com.tencent.flutter_core.service.account;

/**
 * Popup notice settings, copied as given; the constructor does no checks, so null strings and any
 * interval value pass through.
 */
public class OfflineNotice {

    boolean switchOpen;

    /**
     * Time between popup displays; no unit or range is enforced here.
     */
    int tipTimeInterval;

    String refundUrl;

    String tipTitle;

    String tipContent;

    String downloadIntroduceUrl;

    String highlightWord;

    /**
     * 构造器。
     * @param switchInfo                 开关
     * @param tipTimeIntervalInfo        弹窗显示时间间隔
     * @param refundUrlInfo              退款URL
     * @param tipTitleInfo               弹窗 标题
     * @param tipContentInfo             弹窗 内容
     * @param downloadIntroduceUrlInfo   弹窗 详情url
     * @param highlightWordInfo          弹窗 高亮字符
     */
    public OfflineNotice(boolean switchInfo,
                         int tipTimeIntervalInfo,
                         String refundUrlInfo,
                         String tipTitleInfo,
                         String tipContentInfo,
                         String downloadIntroduceUrlInfo,
                         String highlightWordInfo) {
        switchOpen = switchInfo;
        tipTimeInterval = tipTimeIntervalInfo;
        refundUrl = refundUrlInfo;
        tipTitle = tipTitleInfo;
        tipContent = tipContentInfo;
        downloadIntroduceUrl = downloadIntroduceUrlInfo;
        highlightWord = highlightWordInfo;
    }
}
