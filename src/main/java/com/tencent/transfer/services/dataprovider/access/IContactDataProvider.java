package com.tencent.transfer.services.dataprovider.access;

import java.util.LinkedList;

/**
 * Contact provider: after a read it knows which contacts have a head photo, which the photo
 * provider then sends.
 */
public interface IContactDataProvider extends IDataProvider {
    /**
     * 获取有头像联系人信息
     */
    LinkedList<String> getPhotoMd52ContactIds();
}
