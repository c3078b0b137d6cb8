/*
 * Starts the VIP module with this app's VipCenterConfig and callback, updates the VIP status, and
 * turns on verbose module output outside the release environment.
 */
package com.tencent.vipcenter;

import app.AppContext;
import app.device.ConfigFacade;
import app.vip.VipFacade;
import vipimpl.VipCallbackImpl;
import app.vip.info.VipManager;

public class VipCenterInitializer {
    public static void init() {

        VipFacade.init(AppContext.context, new VipCenterConfig(), new VipCallbackImpl());
        VipManager.updateStatus(4822);
        VipFacade.setVerbose(!ConfigFacade.isReleaseEnv());
    }
}
