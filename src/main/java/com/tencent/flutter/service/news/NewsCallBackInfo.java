/*
 * Result payload of a news request: the category id, the error code (-1 when no item list was
 * found), the item list id as a string and the converted items.
 */
package com.tencent.flutter.service.news;

import java.util.List;

public class NewsCallBackInfo {
    public int cid;
    public int errorCode;
    public String itemListId;
    List<VecItem> vecItem;

    public NewsCallBackInfo(int cid, int errorCode, String itemListId, List<VecItem> vecItem) {
        this.cid = cid;
        this.errorCode = errorCode;
        this.itemListId = itemListId;
        this.vecItem = vecItem;
    }
}
