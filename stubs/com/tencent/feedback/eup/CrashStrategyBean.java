// Stand-in for com.tencent.feedback.eup.CrashStrategyBean of the crash report SDK (not served by
// any registry): crash report settings.
package com.tencent.feedback.eup;

public class CrashStrategyBean {

    private boolean merged;

    public void setMerged(boolean merged) {
        this.merged = merged;
    }
}
