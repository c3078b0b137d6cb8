/*
 * Runs a ProcessKiller pass and reports, once its callback fires, how many processes were killed.
 */
package app.pelberen.task;

import com.tencent.wscl.wslib.platform.FileLog;
import processkill.ProcessKiller;

/**
 * 进程查杀
 */
public class KillProcessDskTask extends DskTask {

    public KillProcessDskTask() {
        super(DskTaskIds.TASK_ID_PROCESS_UP);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("KillProcessDskTask listener is not Null");
        }
        listener.onStart(DskTaskIds.TASK_ID_PROCESS_UP);
        ProcessKiller processKiller = new ProcessKiller();
        processKiller.kill(new ProcessKiller.KillCallback() {
            @Override
            public void onKilled(int killNum) {
                FileLog.logInfo("KillProcessDskTask", "killRusult killNum = " + killNum);
                // The result code is always 0 whatever killNum is, so the count travels only as
                // data. Example: 5 kills give code 0 with data 5.
                listener.onResult(DskTaskIds.TASK_ID_PROCESS_UP, toResultCode(false), killNum);
            }
        });
    }
}
