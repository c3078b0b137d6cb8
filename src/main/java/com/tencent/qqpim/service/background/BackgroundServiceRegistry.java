/*
 * Builds the background service table by pairing integer message codes with server factories and
 * providers through the registry's register method. registerServices runs the framework
 * configuration step first and then registers each code. For the servers whose code is shown, the
 * registered code is the same value that server checks in msg.what: 8193 for
 * SoftwareInfoUploadServer, 8195 for TransferServer and 8200 for SoftwareUpdateServer.
 */
package com.tencent.qqpim.service.background;

import com.tencent.qqpim.service.background.task.BackgroundTaskProvider;
import com.tencent.wscl.wsframework.access.WsServiceConfig;
import com.tencent.wscl.wsframework.access.WsServiceException;
import com.tencent.wscl.wsframework.services.sys.background.ServerFactoryRegistry;

/**
 * BackgroundServiceRegistry is used to register all services is background service module.
 */
public class BackgroundServiceRegistry extends ServerFactoryRegistry {

    public void registerServices() {
        try {
            // A configuration failure is only printed, so the register calls below still run
            // whether or not onConfig succeeded.
            new WsServiceConfig().onConfig();
        } catch (WsServiceException e) {
            e.printStackTrace();
        }

        // SoftwareInfoUploadServer
        register(8193, new SoftwareInfoUploadServerFactory());

        // GalroDorServer
        register(8194, new GalroDorServerFactory());

        register(8213, new BackgroundTaskProvider());


        // TransferServer
        register(8195,new TransferServerFactory());

        // UiTaskServer
        register(8196, new UiTaskServerFactory());

        // ContactNoticeServer
        register(8197, new ContactNoticeServerFactory());

        // FriendMapServer
        register(8198, new FriendMapServerFactory());

        // DataServer
        register(8199, new DataServerFactory());

        // SoftwareUpdate
        register(8200, new SoftwareUpdateServerFactory());

        // SyncServer
        register(8201, new SyncServerFactory());

        register(8203, new ObteRelUsageUploadServerFactory());

        register(8204, new ObterelRecoverServerFactory());

        //应用中心：软件更新
        register(8205, new ObterelUpdateServerFactory());

        // 8206 is also the channel ObterelUpdateServer listens on for local scan results.
        register(8206, new PreDownloadTaskProvider());

        register(8207, new AppUsageUploadServerFactory());

        register(8209, new CurrentAppCheckServerFactory());

        register(8210, new NetworkStateServerFactory());


        register(8211, new SelnoNoInfoSaveServerFactory());

        register(8212, new BackgroundServerFactory());

        register(8214, new ObterelLocalSoftServerFactory());

        register(8215, new ObterelRecoverInitServerFactory());
    }

}
