/*
 * Splits a command line on single spaces and sets the read position to 1, just past the first
 * token.
 */
package app.util2;

import android.content.Intent;

/**
 * 命令语句解析器。
 */
public final class CommandParser {
    private String   extra = null;
    private String   command = null;
    private Intent   intent = null;
    private String[] tokens;
    private int      position;
    
    public CommandParser(final String cmdLine) {
        // A null cmdLine throws NullPointerException here, and consecutive spaces give empty
        // tokens.
        tokens = cmdLine.split(" ");
        if (tokens == null || tokens.length < 1) {
            throw new IllegalArgumentException("Illegal argument: " + cmdLine);
        }
        position = 1;
        extra = null;
    }
}
