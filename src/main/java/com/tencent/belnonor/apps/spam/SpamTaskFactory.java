/*
 * Builds the sync task for a numeric type: 1 gives SpamMsgStatisReporter, 3 gives
 * ContactStatisTask and 4 gives AppStatisTask.
 */
package com.tencent.belnonor.apps.spam;

import android.content.Context;

public class SpamTaskFactory {
    public static BaseSyncTask createTask(Context context, int type) {
        BaseSyncTask task = null;
        // Any other type, including 2, returns null, so callers must check the result before
        // running it.
        switch (type) {
            case 1:
                task = new SpamMsgStatisReporter(context);
                break;
            case 3:
                task = new ContactStatisTask(context);
                break;
            case 4:
                task = new AppStatisTask(context);
                break;
        }
        return task;
    }
}
