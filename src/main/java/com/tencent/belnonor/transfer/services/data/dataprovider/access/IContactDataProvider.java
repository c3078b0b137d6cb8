/*
 * Provider extension that adds a query for contacts that have photos, returned as a raw
 * LinkedList.
 */
package com.tencent.belnonor.transfer.services.data.dataprovider.access;

import java.util.LinkedList;

public interface IContactDataProvider extends IDataProvider {
    /**
     * 获取有头像联系人信息
     */
    LinkedList getPhotoMd52ContactIds();
}
