/*
 * A restore list entry that adds version, package, flags, size3, icon and download URLs, plus a
 * state4 that starts as RESTOREING_INSTALLED.
 */
package com.tencent.qqpim.ui.software.restore;

import com.tencent.belnonor.ui.software.SoftwareItem;

public class SoftRestoreItem2 extends SoftwareItem {

    public int versionCode;

    public String packageName2;

    public int flags;

    public long size3;

    public String iconUrl;

    public String downloadUrl;

    public RestoreItemState state4 = RestoreItemState.RESTOREING_INSTALLED;

}
