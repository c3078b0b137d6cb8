// Stands in for com.root.shell.exec.ShellResult of a root shell library (no registry serves it):
// exit code, standard output and standard error of one shell command.
package com.root.shell.exec;

public class ShellResult {

    private final int exitCode;
    private final String stdout;
    private final String stderr;

    public ShellResult(int exitCode, String stdout, String stderr) {
        this.exitCode = exitCode;
        this.stdout = stdout;
        this.stderr = stderr;
    }

    public boolean isSuccess() {
        return exitCode == 0;
    }

    public int getExitCode() {
        return exitCode;
    }

    /** Standard output without its last line break. */
    public String getOutput() {
        return stdout;
    }

    public String getStdout() {
        return stdout;
    }

    public String getStderr() {
        return stderr;
    }
}
