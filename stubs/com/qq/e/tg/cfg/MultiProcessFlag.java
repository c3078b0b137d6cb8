// Stand-in for com.qq.e.tg.cfg.MultiProcessFlag of the GDT ads SDK (not served by any registry).
package com.qq.e.tg.cfg;

public class MultiProcessFlag {

    private static volatile boolean multiProcess;

    public static void setMultiProcess(boolean value) {
        multiProcess = value;
    }
}
