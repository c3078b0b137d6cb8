/*
 * Callback contract for progress: codes, messages, text, a count, start and finish, and a getter
 * for the current text.
 */
package com.tencent.qqpim.sdk.h.callback;

public interface ProgressCallback {
    void onCode(int code);

   void onMessage(String message);

   void onProgressText(String progressText);

    void onStart();

   void  onFinish(int finishCode);

    String getProgressText();

    void onProgressCount(int progress);
}
