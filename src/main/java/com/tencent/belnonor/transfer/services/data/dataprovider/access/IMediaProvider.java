package com.tencent.belnonor.transfer.services.data.dataprovider.access;

import java.util.List;

/**
 * Media provider variant that can be told, by MD5 tag, which items it should return.
 */
public interface IMediaProvider extends IDataProvider {

    /**
     * 设置需要返回数据的md5标签
     * @param listMd5 需要返回的md5标签
     */
    void setMediaMd5(List listMd5);

}
