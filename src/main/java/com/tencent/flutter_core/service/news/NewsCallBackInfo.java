/*
 * Carries a cid, an error code, an item-list id and a list of items, with a null item list
 * replaced by an empty one so readers can iterate without a null check.
 */
package com.tencent.flutter_core.service.news;

import java.util.ArrayList;
import java.util.List;

public class NewsCallBackInfo {
    public NewsCallBackInfo(int cid, int errorCode, String itemListId, List<VecItem>  vecItem) {
        this.cid = cid;
        this.errorCode = errorCode;
        this.itemListId = itemListId;
        this.vecItem = vecItem;
        if (vecItem == null)
        {
            this.vecItem = new ArrayList<>();
        }
    }
    public int cid;
    public int errorCode;
    public String itemListId;
    List<VecItem> vecItem;
}
