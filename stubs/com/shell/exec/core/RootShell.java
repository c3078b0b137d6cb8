// Stands in for com.shell.exec.core.RootShell of a root shell library (no registry serves it). Root
// is not available in this build: the app never has root permission, asking for it is refused, and
// no command is run as root (the result is exit code -1).
package com.shell.exec.core;

public class RootShell {

    private static final RootShell INSTANCE = new RootShell();

    public static RootShell getInstance() {
        return INSTANCE;
    }

    public boolean hasRootPermission() {
        return false;
    }

    public boolean requestRootPermission(boolean showPrompt) {
        return false;
    }

    public CommandResult execute(String command) {
        return new CommandResult(-1, "", "root is not available");
    }
}
