// Stands in for com.root.shell.exec.RootChecker of a root shell library (no registry serves it).
// Root is not available in this build, so asking for root permission is refused.
package com.root.shell.exec;

public class RootChecker {

    public boolean requestRootPermission(boolean showPrompt) {
        return false;
    }
}
