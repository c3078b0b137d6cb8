package app.push;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM state checks for the push requests.
 */
public class SimUtils {

    /**
     * True when the default SIM is ready (a switch to mobile data can work).
     */
    public static boolean isSimReady(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable t) {
            return false;
        }
    }
}
