package com.tencent.belnonor.transfer.services.data.dataprovider.access;

import java.util.List;

/**
 * Provider variant that also returns the raw list of items to be transferred.
 */
public interface IMediaListProvider extends IDataProvider {

    /**
     * 获取需要转移的列表
     */
    List getNeedShiftList();

}
