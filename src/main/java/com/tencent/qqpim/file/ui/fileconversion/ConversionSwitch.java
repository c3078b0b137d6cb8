/*
 * Keeps one process-wide enabled flag in a lazily created singleton, and setEnabled is the only
 * way the flag changes.
 */
package com.tencent.qqpim.file.ui.fileconversion;

public class ConversionSwitch {
    private static volatile ConversionSwitch instance;
    private boolean enabled;
    private ConversionSwitch(){
    }
    public static ConversionSwitch getInstance() {
        // The volatile field and the second check under the lock make racing first callers share
        // one instance.
        if (instance == null) {
            synchronized (ConversionSwitch.class) {
                if (instance == null) {
                    instance = new ConversionSwitch();
                }
            }
        }
        return instance;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
