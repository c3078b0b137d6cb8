/*
 * Declares two operations: listing running processes as ProcessInfo2 entries, and killing
 * processes given a string list and two boolean flags.
 */
package app.process.kill;

import com.tencent.belnonor.common.processkill.object.ProcessInfo2;

import java.util.ArrayList;
import java.util.List;

public interface ProcessKiller {
    public boolean killProcesses(List<String> whiteProcessList,
            boolean forceKill, boolean blockAutoStart);

    public ArrayList<ProcessInfo2> getProcessList(boolean includeSystem);
}
