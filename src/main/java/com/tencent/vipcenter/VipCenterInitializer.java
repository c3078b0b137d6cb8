package com.tencent.vipcenter;

import process.ProcessInfo2;
import app.device.ConfigFacade;
import app.vip.VipFacade;
import vipimpl.VipCallbackImpl;
import app.vip.info.VipManager;

public class VipCenterInitializer {
    public static void init() {

        VipFacade.init(ProcessInfo2.getProcessName(), new VipCenterConfig(), new VipCallbackImpl());
        VipManager.updateStatus(4822);
        VipFacade.setVerbose(!ConfigFacade.isReleaseBuild());
    }
}
