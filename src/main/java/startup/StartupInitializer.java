package startup;

import com.tencent.transfer.logic.LogicFactory;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import app.AppContext;

/**
 * Starts the transfer's services and background (BackgroundServiceLogic.initForSdk) once a
 * process, when its choose screen opens.
 */
public class StartupInitializer {

    public static void init() {
        WsBackground background = (WsBackground) WsServiceContext.getService("WsBackground");
        if (background != null && background.isStarted()) {
            return;
        }
        LogicFactory.getInstance().getBackgroundServiceLogic().initForSdk(AppContext.context, true);
    }
}
