/*
 * Reply body placed in RequestNewsMethod.callbackInfo: errorCode is the scheduler recode or -1
 * from emptyCallback, and itemListId is empty on failure.
 */
package com.tencent.belnonor.flutter.service.news;

import java.util.List;

/**
 * 请求新闻列表的返回，callbackInfo的内容
 */

public class NewsCallBackInfo {

    public int cid;
    public int errorCode;
    public String itemListId;
    List<VecItem> vecItem;

    public NewsCallBackInfo(int cid, int errorCode, String itemListId, List<VecItem> vecItem){
        this.cid = cid;
        this.errorCode = errorCode;
        this.itemListId = itemListId;
        this.vecItem = vecItem;
    }
}
