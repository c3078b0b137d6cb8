/*
 * Holds one process-wide on/off flag in a lazily created singleton; the flag starts false and
 * changes only through setEnabled.
 */
package com.tencent.belnonor.sdk.h.usage;

public class SoftUseSwitch {

    /**
     * Volatile so the double-checked lock in getInstance does not publish a partly built object to
     * another thread.
     */
    private static volatile SoftUseSwitch instance = null;

    private volatile boolean enabled = false;

    /**
     * 获取实例
     */
    public static SoftUseSwitch getInstance() {
        if (instance == null) {
            synchronized (SoftUseSwitch.class) {
                if (instance == null) {
                    instance = new SoftUseSwitch();
                }
            }
        }
        return instance;
    }

    /**
     * 置空实例
     */
    public static void resetInstance() {
        // The next getInstance builds a fresh object whose flag reads false again until set; code
        // still holding the old reference keeps seeing the old flag.
        instance = null;
    }

    /**
     * 是否开启
     *
     * @return 若开启了返回true，否则返回false
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置是否开启
     *
     * @param enabled 是否开启
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
