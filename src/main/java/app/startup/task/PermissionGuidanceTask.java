/*
 * When contact permission has been checked, starts a ContactCleanupRedDot run whose callback may
 * light the main-left red dot.
 */
package app.startup.task;

import app.AppContext;
import app.reddot.ContactCleanupRedDot;
import app.reddot.RedDotManager;
import app.device.DeviceInfoFacade;
import prefs.SharedPrefsSettings;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;

public class PermissionGuidanceTask implements Runnable {

    @Override
    public void run() {
        if (ContactPermissionHelper.isContactPermissionChecked()) {
            requestGuidance();
        }
    }

    private void requestGuidance() {
        new ContactCleanupRedDot().start(true, new ContactCleanupRedDot.FinishCallback() {
            @Override
            public void onFinished(boolean success) {
                // The dot is set only if C_M_L_M_V, default 0, differs from the installed version
                // code and the run succeeded. For example, stored 0 against version 500 with
                // success sets it; stored 500 sets nothing.
                if (SharedPrefsSettings.getInstance().getInt("C_M_L_M_V", 0)
                        != DeviceInfoFacade.getVersionCode(AppContext.context)) {
                    if (success) {
                        RedDotManager.getInstance().setMainLeftRedDot(true);
                    }
                }
            }
        });
    }
}
