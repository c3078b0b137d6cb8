package startuptask;

import com.tencent.vipcenter.VipCenterInitializer;

import app.startup3.StartupTask;

/**
 * The VIP module's startup task: StartupManager runs it once the other modules are wired, and it
 * initialises the VIP module (its config, UI provider and VIP status).
 */
public class StartupTaskImpl implements StartupTask {

    @Override
    public void run() {
        VipCenterInitializer.init();
    }
}
