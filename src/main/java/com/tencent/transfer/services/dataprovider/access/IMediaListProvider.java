package com.tencent.transfer.services.dataprovider.access;

import entity.MediaItem;

import java.util.List;

/**
 * 多媒体文件列表接口
 */
public interface IMediaListProvider extends IDataProvider {

    /**
     * 获取读写过程中需要被迁移的项
     */
    public List<MediaItem> getNeedShiftList();
}
