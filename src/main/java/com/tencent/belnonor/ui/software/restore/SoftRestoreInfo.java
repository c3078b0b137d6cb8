/*
 * Adds icon URL, name, version, size, status and selection fields to RestoreItemBase; status
 * chooses the adapter's row layout.
 */
package com.tencent.belnonor.ui.software.restore;

import restorebase.RestoreItemBase;

public class SoftRestoreInfo extends RestoreItemBase {
    public String iconUrl;

    public String softName;

    public String softVersion;

    public long size;

    public int status;

    public int index;

    public boolean selected;

}
