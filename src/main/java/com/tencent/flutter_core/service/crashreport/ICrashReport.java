/*
 * Contract for reporting a crash from its stack text.
 */
package com.tencent.flutter_core.service.crashreport;

public interface ICrashReport {

    /**
     * 上报错误
     */
    void reportCrash(String stack);
}
