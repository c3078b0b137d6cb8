package com.tencent.belnonor.ui.permissionsetting;

/**
 * One row of the permission settings: a permission group (type), its title and description, and
 * whether it is granted. Only a checkable item's state is read from the system.
 */
public class PermissionItem {

    public final int type;
    public final String[] permissions;
    public final int titleResId;
    public final int descriptionResId;
    public boolean granted;
    public final boolean checkable;

    public PermissionItem(int type, String[] permissions, int titleResId, int descriptionResId,
                          boolean granted, boolean checkable) {
        this.type = type;
        this.permissions = permissions;
        this.titleResId = titleResId;
        this.descriptionResId = descriptionResId;
        this.granted = granted;
        this.checkable = checkable;
    }
}
