// Stands in for com.root.shell.exec.ShellFactory of a root shell library (no registry serves it):
// makes a new shell.
package com.root.shell.exec;

public class ShellFactory {

    public static Shell create() {
        return new Shell();
    }
}
