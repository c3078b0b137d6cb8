/*
 * Shows the str_debug_tip toast at startup only when ConfigFacade reports the debug switch on;
 * otherwise it does nothing.
 */
package app.startup.task;

import app.device.ConfigFacade;
import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.ToastUtil;

public class DebugTipTask implements Runnable {

    @Override
    public void run() {
        if (ConfigFacade.isDebugSwitch()) {
            ToastUtil.showToastByResId(R.string.str_debug_tip, 1);
        }
    }
}
