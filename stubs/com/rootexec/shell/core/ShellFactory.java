// Stands in for com.rootexec.shell.core.ShellFactory of a root shell library (no registry serves
// it): hands out the (non-root) shell.
package com.rootexec.shell.core;

public class ShellFactory {

    private static final Shell SHELL = new Shell();

    public static Shell getShell() {
        return SHELL;
    }
}
