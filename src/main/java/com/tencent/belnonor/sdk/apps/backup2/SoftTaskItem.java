/*
 * Mutable holder that pairs an app and its package name with a state and a result code.
 */
package com.tencent.belnonor.sdk.apps.backup2;

import com.tencent.belnonor.sdk.apps.appmanager.SoftwareItem;

public class SoftTaskItem {
    public SoftwareItem app;
    public String pkgName;
    public int retCode;
    public int state;
}
