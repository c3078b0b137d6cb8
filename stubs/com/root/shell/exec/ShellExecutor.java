// Stands in for com.root.shell.exec.ShellExecutor of a root shell library (no registry serves it):
// runs a command with the system shell (sh -c) as the app's own user and collects its exit code
// and output; a command still running after 30 seconds is stopped.
package com.root.shell.exec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ShellExecutor {

    private static final long TIMEOUT_SECONDS = 30;

    public ShellResult execute(String command) {
        Process process = null;
        try {
            process = new ProcessBuilder("sh", "-c", command).start();
            process.getOutputStream().close();
            final InputStream errStream = process.getErrorStream();
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            Thread errReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readAll(errStream, err);
                }
            }, "shell-stderr");
            errReader.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            readAll(process.getInputStream(), out);
            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                process.destroy();
                return new ShellResult(-1, trim(out.toString()), "timed out");
            }
            errReader.join(1000);
            return new ShellResult(process.exitValue(), trim(out.toString()), trim(err.toString()));
        } catch (IOException e) {
            return new ShellResult(-1, "", String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            if (process != null) {
                process.destroy();
            }
            Thread.currentThread().interrupt();
            return new ShellResult(-1, "", "interrupted");
        }
    }

    private static void readAll(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // the process ended
        }
    }

    private static String trim(String text) {
        return text.endsWith("\n") ? text.substring(0, text.length() - 1) : text;
    }
}
