// Stands in for com.shell.exec.core.ShellProvider of a root shell library (no registry serves it):
// hands out the (non-root) shell.
package com.shell.exec.core;

public class ShellProvider {

    private static final Shell SHELL = new Shell();

    public static Shell getShell() {
        return SHELL;
    }
}
