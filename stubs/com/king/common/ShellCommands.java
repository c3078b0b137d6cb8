// Stands in for com.king.common.ShellCommands of the root shell SDK (no registry serves it): runs
// commands through a given shell program (such as "sh") as the app's own user. Root is not
// available in this build: a root shell is never created, and a command given to an su program
// is not run (failed result).
package com.king.common;

import android.content.Context;

import com.king.common.shell.IVTCmdResult;
import com.king.common.shell.IVritualTerminal;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ShellCommands {

    private static final long TIMEOUT_SECONDS = 30;

    private static final class CmdResult implements IVTCmdResult {
        private final int exitCode;
        private final String stdOut;

        CmdResult(int exitCode, String stdOut) {
            this.exitCode = exitCode;
            this.stdOut = stdOut;
        }

        @Override
        public boolean success() {
            return exitCode == 0;
        }

        @Override
        public String getStdOut() {
            return stdOut;
        }
    }

    private static final class Terminal implements IVritualTerminal {
        private final Process process;

        Terminal(Process process) {
            this.process = process;
        }

        @Override
        public void shutdown() {
            process.destroy();
        }
    }

    /** The SDK's own folder: the app's files dir. */
    public static String getBaseDir() {
        Context context = SdkConfig.getContext();
        if (context == null) {
            throw new IllegalStateException("RootSDK.init() has not been called");
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public static IVTCmdResult runCommand(String shell, String command) {
        if (isSu(shell)) {
            return new CmdResult(-1, null);
        }
        return run(shell, command);
    }

    /** Runs each command on its own; one result per command. */
    public static List runCommands(String shell, List commands) {
        List<IVTCmdResult> results = new ArrayList<>();
        if (commands != null) {
            for (Object command : commands) {
                results.add(runCommand(shell, String.valueOf(command)));
            }
        }
        return results;
    }

    /** Runs the commands one after the other in one shell; the lines it printed. */
    public static List runCommandList(String shell, List commands) {
        List<String> lines = new ArrayList<>();
        if (commands == null || commands.isEmpty() || isSu(shell)) {
            return lines;
        }
        StringBuilder script = new StringBuilder();
        for (Object command : commands) {
            script.append(command).append('\n');
        }
        IVTCmdResult result = run(shell, script.toString());
        if (result.getStdOut() != null && result.getStdOut().length() > 0) {
            for (String line : result.getStdOut().split("\n")) {
                lines.add(line);
            }
        }
        return lines;
    }

    public static IVritualTerminal createRootShell(String suFilePath) {
        return null;
    }

    public static IVritualTerminal createShell(String shellFilePath) {
        if (isSu(shellFilePath)) {
            return null;
        }
        try {
            return new Terminal(new ProcessBuilder(shellFilePath).redirectErrorStream(true).start());
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isRootShell(IVritualTerminal shell) {
        return false;
    }

    private static boolean isSu(String program) {
        return program != null && new File(program.trim()).getName().equals("su");
    }

    private static IVTCmdResult run(String shell, String command) {
        Process process = null;
        try {
            process = new ProcessBuilder(shell, "-c", command).start();
            process.getOutputStream().close();
            final InputStream errStream = process.getErrorStream();
            Thread errDrain = new Thread(new Runnable() {
                @Override
                public void run() {
                    readAll(errStream);
                }
            }, "shell-stderr");
            errDrain.start();
            String out = readAll(process.getInputStream());
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy();
                return new CmdResult(-1, out);
            }
            return new CmdResult(process.exitValue(), out);
        } catch (IOException e) {
            return new CmdResult(-1, null);
        } catch (InterruptedException e) {
            if (process != null) {
                process.destroy();
            }
            Thread.currentThread().interrupt();
            return new CmdResult(-1, null);
        }
    }

    private static String readAll(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // the process ended
        }
        String text = out.toString();
        return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
    }
}
