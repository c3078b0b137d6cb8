/*
 * Keeps one process-wide on/off switch, off by default, in a lazily built singleton; resetInstance
 * drops the shared object, so the next getInstance call builds a new one with the switch off
 * again.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

public class ReportSwitch {

    private static volatile ReportSwitch instance;

    public static ReportSwitch getInstance() {
        if (instance == null) {
            synchronized (ReportSwitch.class) {
                if (instance == null) {
                    instance = new ReportSwitch();
                }
            }
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    private boolean enabled = false;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
