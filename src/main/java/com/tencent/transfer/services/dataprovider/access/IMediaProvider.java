/*
 * Declares a data provider that can fill in MD5 values for a list of media items.
 */
package com.tencent.transfer.services.dataprovider.access;

import entity.MediaItem;

import java.util.List;

public interface IMediaProvider extends IDataProvider {
    /**
     * 给MediaItem写md5
     * 
     * @param mediaList
     */
    public void setMediaMd5(List<MediaItem> mediaList);
}
