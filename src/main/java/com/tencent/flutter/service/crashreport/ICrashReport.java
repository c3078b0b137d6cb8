/*
 * Contract for taking a crash stack as text and reporting it.
 */
package com.tencent.flutter.service.crashreport;

public interface ICrashReport {

    void reportCrash(String stack);
}
