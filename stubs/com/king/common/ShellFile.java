// Stands in for com.king.common.ShellFile of the root shell SDK (no registry serves it): a helper
// file of the SDK, where it lies, its name and type, and the octal permissions it needs.
package com.king.common;

public class ShellFile {

    private final String path;
    private final String name;
    private final int type;
    private String permissions;

    public ShellFile(String path, String name, int type) {
        this.path = path;
        this.name = name;
        this.type = type;
    }

    public void setPermissions(String octal) {
        this.permissions = octal;
    }

    public String getPath() {
        return path;
    }

    public String getPermissions() {
        return permissions;
    }
}
