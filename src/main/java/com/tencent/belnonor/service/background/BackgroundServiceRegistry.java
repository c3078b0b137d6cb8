/*
 * Binds numeric service types to the factories that build their background servers, so a server
 * can be created for a type when one is needed. registerServices runs the framework's service
 * configuration first and then registers nineteen factories, one per type.
 */
package com.tencent.belnonor.service.background;

import com.tencent.qqpim.service.background.DispatchHandlerFactory;
import com.tencent.qqpim.service.background.DownloadRequestHandlerFactory;
import com.tencent.qqpim.service.background.FriendMapServerFactory;
import com.tencent.qqpim.service.background.LocateHandlerFactory;
import com.tencent.qqpim.service.background.NetworkChangeHandlerFactory;
import com.tencent.qqpim.service.background.TaskRunHandlerFactory;
import com.tencent.wscl.wsframework.access.WsServiceConfig;
import com.tencent.wscl.wsframework.access.WsServiceException;
import com.tencent.wscl.wsframework.services.sys.background.ServerRegistry;

/**
 * 服务注册
 */
public class BackgroundServiceRegistry extends ServerRegistry {

    void registerServices() {
        try {
            // A configuration failure only prints its stack trace, and the registrations below
            // still run.
            new WsServiceConfig().onConfig();
        } catch (WsServiceException e) {
            e.printStackTrace();
        }
        // Each type must match the msg.what its server tests: ContactNoticeServer answers 8197,
        // SoftwareDownloadServer 8200 and CurrentAppCheckServer 8209, the same numbers their
        // factories get here.
        register(8213, new TaskServiceProvider());
        register(8196, new TaskRunHandlerFactory());
        register(8197, new ContactNoticeServerFactory());
        register(8198, new FriendMapServerFactory());
        register(8200, new SoftwareDownloadServerFactory());
        register(8205, new ObterelServerFactory());
        register(8206, new PreDownloadTaskFactory());
        register(8207, new ObteRelUsageUploadServiceFactory());
        register(8209, new CurrentAppCheckServerFactory());
        register(8210, new NetworkChangeHandlerFactory());
        register(8211, new SelnoNoInfoSaveServiceFactory());
        register(8212, new BackgroundServiceFactory2());
        register(8214, new BackgroundServiceFactory());
        register(8216, new BgServiceFactory());
        register(8217, new BooleanEventServerFactory());
        register(8218, new DispatchHandlerFactory());
        register(8219, new LocateHandlerFactory());
        register(8220, new ObterelUpdateServerFactory());
        register(8221, new DownloadRequestHandlerFactory());
    }
}
