/*
 * Receives the results of a config file request: each received file's message, or an integer error
 * code.
 */
package com.tencent.belnonor.common.configfile.protocol;

import app.sync.protocol.MessageStruct;

public interface ConfigFileCallback {

    /**
     * 收到配置文件
     * @param configFile 配置文件信息
     */
    void onConfigFileReceived(MessageStruct configFile);

    /**
     * 请求出错
     */
    void onError(int code);
}
