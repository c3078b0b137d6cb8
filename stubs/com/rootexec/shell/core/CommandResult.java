// Stands in for com.rootexec.shell.core.CommandResult of a root shell library (no registry serves
// it): exit code and output of one shell command.
package com.rootexec.shell.core;

public class CommandResult {

    private final Integer exitCode;
    private final String output;
    private final String error;

    public CommandResult(Integer exitCode, String output, String error) {
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }

    public boolean isSuccess() {
        return exitCode != null && exitCode == 0;
    }

    public Integer getExitCode() {
        return exitCode;
    }

    /** Standard output without its last line break. */
    public String getOutput() {
        return output;
    }

    /** Standard error without its last line break. */
    public String getError() {
        return error;
    }
}
