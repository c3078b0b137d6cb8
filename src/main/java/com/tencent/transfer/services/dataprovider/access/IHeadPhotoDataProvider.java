package com.tencent.transfer.services.dataprovider.access;

import java.util.LinkedList;

/**
 * Head photo provider: takes the photo md5 / contact id list the contact provider collected.
 */
public interface IHeadPhotoDataProvider extends IDataProvider {
    /**
     * 设置有头像联系人信息
     */
    void setPhotoMd5IdMap(LinkedList<String> photoIds);
}
