/*
 * Contract for reporting a crash that is described only by its text.
 */
package com.tencent.belnonor.flutter.service.crashreport;

public interface ICrashReport {

    void reportCrash(String crashInfo);

}
