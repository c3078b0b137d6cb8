// Stands in for com.root.shell.exec.ShellExecutorFactory of a root shell library (no registry
// serves it): hands out the (non-root) shell executor.
package com.root.shell.exec;

public class ShellExecutorFactory {

    private static final ShellExecutor EXECUTOR = new ShellExecutor();

    public static ShellExecutor getInstance() {
        return EXECUTOR;
    }
}
