/*
 * Matches a crash to a registered monitored class. checkStackTrace scans the throwable's frames in
 * order and, for the first frame whose text contains a registered className followed by a dot,
 * reports one crash for that entry's key through EventMonitor and stops. previousHandler holds the
 * handler that ForwardingExceptionHandler calls afterwards.
 */
package app.monitor;

import android.text.TextUtils;

import java.util.ArrayList;

public class CrashDetector {
    Thread.UncaughtExceptionHandler previousHandler = null;

    final void checkStackTrace(Throwable e) {
        StackTraceElement[] stack = e.getStackTrace();
        if (stack == null) {
            return;
        }

        ArrayList<MonitorEntry> entries = EventMonitor.getInstance().getEntries();
        for (StackTraceElement elem : stack) {
            String s = elem.toString();
            for (MonitorEntry entry: entries) {
                // The trailing dot makes "a.B" match the frame "a.B.run(...)" but not
                // "a.BC.run(...)"; entries with an empty className are skipped.
                if (!TextUtils.isEmpty(entry.className) && s.contains(entry.className + ".")) {
                    EventMonitor.getInstance().reportCrash(entry.key);
                    return;
                }
            }
        }
    }
}
