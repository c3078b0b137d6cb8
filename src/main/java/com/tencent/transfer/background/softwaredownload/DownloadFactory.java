package com.tencent.transfer.background.softwaredownload;

import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BaseBackgroundServer;

/**
 *
 * 下载进程管理类
 *
 */
public class DownloadFactory extends BaseBackgroundFactory {

    @Override
    public BaseBackgroundClient getClient() {
        // Each getter returns a new instance, so no client or server is shared between calls.
        return new DownloadClient();
    }

    @Override
    public BaseBackgroundServer getServer() {
        return new DownloadServer();
    }

}
