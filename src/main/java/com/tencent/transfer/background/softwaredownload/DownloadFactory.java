/*
 * Supplies the background framework with a new DownloadClient and DownloadServer on each call,
 * pairing the request side with the side that talks to the download service.
 */
package com.tencent.transfer.background.softwaredownload;

import com.tencent.wscl.wsframework.services.sys.background.BackgroundClient;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundFactory;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 *
 * 下载进程管理类
 *
 */
public class DownloadFactory extends BackgroundFactory {

    @Override
    public BackgroundClient getClient() {
        return new DownloadClient();
    }

    @Override
    public BackgroundServer getServer() {
        return new DownloadServer();
    }

}
