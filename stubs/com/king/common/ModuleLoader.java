// Stands in for com.king.common.ModuleLoader of the root shell SDK (no registry serves it): keeps
// the registered helper files and gives an existing one the read and execute bits its octal
// permissions ask for. The SDK's helper binaries are not shipped with this build, so none is
// written out.
package com.king.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ModuleLoader {

    private static final List<ShellFile> MODULES = new ArrayList<>();

    public static synchronized void register(ShellFile shellFile) {
        if (shellFile == null) {
            return;
        }
        MODULES.add(shellFile);
        applyPermissions(shellFile);
    }

    private static void applyPermissions(ShellFile shellFile) {
        String octal = shellFile.getPermissions();
        if (shellFile.getPath() == null || octal == null || !octal.matches("0?[0-7]{3}")) {
            return;
        }
        File file = new File(shellFile.getPath());
        if (!file.isFile()) {
            return;
        }
        String digits = octal.length() == 4 ? octal.substring(1) : octal;
        int owner = digits.charAt(0) - '0';
        int others = digits.charAt(2) - '0';
        file.setReadable((others & 4) != 0, false);
        file.setReadable((owner & 4) != 0, true);
        file.setWritable((owner & 2) != 0, true);
        file.setExecutable((others & 1) != 0, false);
        file.setExecutable((owner & 1) != 0, true);
    }
}
