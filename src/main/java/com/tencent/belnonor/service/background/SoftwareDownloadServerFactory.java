/*
 * Builds a new SoftwareDownloadServer per request; the registry binds it to type 8200, the what
 * value that server handles.
 */
package com.tencent.belnonor.service.background;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;
import com.tencent.wscl.wsframework.services.sys.background.ServerProvider;

/**
 * 下载软件服务工厂
 */
public class SoftwareDownloadServerFactory extends ServerProvider {
    @Override
    public BackgroundServer createServer() {
        return new SoftwareDownloadServer();
    }
}
