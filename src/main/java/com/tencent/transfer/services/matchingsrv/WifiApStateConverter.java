package com.tencent.transfer.services.matchingsrv;

/**
 * Hotspot state codes of WIFI_AP_STATE_CHANGED onto one range: older platforms sent 0 to 4
 * (disabling, disabled, enabling, enabled, failed), newer ones send 10 to 14 for the same states.
 */
public class WifiApStateConverter {

    public static int convert(int state) {
        if (state >= 0 && state < 10) {
            return state + 10;
        }
        return state;
    }
}
