// Stand-in for com.tencent.tddiag.protocol.LoggerAdapter of the tddiag diagnosis SDK (not served by
// any registry): the app's logger as the SDK uses it.
package com.tencent.tddiag.protocol;

import java.io.File;
import java.util.List;

public interface LoggerAdapter {

    void flushLog();

    void setColorLevel(int level);

    void printDiagnoseLog(String tag, String message, Throwable throwable);

    List<File> getLogFiles(long startTime, long endTime);
}
