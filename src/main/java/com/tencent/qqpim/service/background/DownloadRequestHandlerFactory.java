/*
 * createServer returns a new DownloadRequestHandler, which handles download, pause and cancel
 * messages by their arg1 value.
 */
package com.tencent.qqpim.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 *
 * 下载任务请求处理工厂
 *
 */
public class DownloadRequestHandlerFactory extends ServerProvider {

    public DownloadRequestHandlerFactory() {
    }

    @Override
    public BackgroundServer createServer() {
        return new DownloadRequestHandler();
    }
}
