// Stands in for com.root.shell.exec.Shell of a root shell library (no registry serves it): a shell
// that runs commands as the app's own user. Root is not available in this build, so once set to
// root it runs nothing and answers exit code -1.
package com.root.shell.exec;

public class Shell {

    private boolean root;

    public void setRoot(boolean root) {
        this.root = root;
    }

    public ShellResult run(String command) {
        if (root) {
            return new ShellResult(-1, "", "root is not available");
        }
        return ShellExecutorFactory.getInstance().execute(command);
    }
}
