/*
 * Reports whether the device appears to run MIUI, returning the answer as the enabled flag of a
 * new ToggleState.
 */
package com.tencent.belnonor.ui.controller;

import com.tencent.belnonor.ui.object.ToggleState;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class RomInfoProvider {
    public ToggleState getRomInfo() {
        ToggleState toggleState = new ToggleState();
        toggleState.setEnabled(isMiui());
        return toggleState;
    }

    /**
     * 是否是MIUI系统
     */
    private boolean isMiui() {
        String manufacturer = PlatformInfo.getManufacturer();
        // A null manufacturer gives false; otherwise an exact, case-sensitive "Xiaomi" match or a
        // display string containing "MIUI" counts.
        return manufacturer != null && (manufacturer.equals("Xiaomi") || getDisplayVersion().contains("MIUI"));
    }

    private String getDisplayVersion() {
        String result = null;
        try {
            result = android.os.Build.DISPLAY;
        } catch (Throwable e) {
        }
        // A null or failed read becomes an empty string, so the contains check in isMiui never
        // gets null.
        return result == null ? "" : result;
    }
}
