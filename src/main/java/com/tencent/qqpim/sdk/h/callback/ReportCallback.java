/*
 * Callback contract with one wide report call of codes, texts, values, flags and a tag, plus a
 * begin notification.
 */
package com.tencent.qqpim.sdk.h.callback;

public interface ReportCallback {
    void onReport(int reportCode, int subCode, String firstText, String secondText, String thirdText, int value, String extraText, boolean firstFlag, boolean secondFlag, int extraValue, String tag);

    void onBegin();
}
