// Stands in for com.rootexec.shell.core.RootShell of a root shell library (no registry serves it).
// Root is not available in this build: the app never has root, asking for it is refused, and no
// command is run as root (the result is exit code -1).
package com.rootexec.shell.core;

public class RootShell {

    private static final RootShell INSTANCE = new RootShell();

    public static RootShell getInstance() {
        return INSTANCE;
    }

    public boolean hasRoot() {
        return false;
    }

    public boolean requestRoot(boolean showPrompt) {
        return false;
    }

    public CommandResult run(String command) {
        return new CommandResult(-1, "", "root is not available");
    }
}
