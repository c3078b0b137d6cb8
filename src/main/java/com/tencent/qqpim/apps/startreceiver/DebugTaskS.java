/*
 * A background task that only logs its start, sleeps a random 1 to 4 seconds, then logs its end;
 * it refuses to be discarded while other tasks wait.
 */
package com.tencent.qqpim.apps.startreceiver;

import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Random;

public class DebugTaskS extends BgTaskBase {
    public static final String TAG = "DebugTaskS";

    public DebugTaskS(int id, Object param) {
        super(id, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "nofityTaskStart");

        // nextInt(3000) returns 0 to 2999, so the sleep is 1000 to 3999 ms; a draw of 2500 gives
        // 3500 ms.
        long sleep = 1000 + new Random().nextInt(3000);
        FileLog.logInfo(TAG, "sleep=" + sleep);
        try {
            // An interrupt is logged and not rethrown, so the end message is still written.
            Thread.sleep(sleep);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }

        FileLog.logInfo(TAG, "nofityTaskEnd");
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }
}
