/*
 * Contract for fetching config files by a set of ids and for reporting how the update of one file
 * went.
 */
package com.tencent.belnonor.common.configfile.protocol;

import app.sync.protocol.MessageStruct;

import java.util.Set;

/**
 * 根据云端下发id拉配置表文件
 */

public interface ConfigFileRequester {

    void requestConfigFiles(Set<Integer> ids);
    
    void reportConfigUpdate(MessageStruct confInfo, boolean isSuccess, int status);


}
