package com.tencent.transfer.services.dataprovider.object;

import android.graphics.drawable.Drawable;

/**
 * A received app's package file waiting to be installed: what its package says about the app, and
 * where its installation stands (state: 0 waiting, 1 installing, 2 installed, 3 failed).
 */
public class SoftToInstallItem {

    public String name;
    public String path;
    /** Size of the package file, in MB. */
    public double size;
    public Drawable drawble;
    public String versionName;
    public int versionCode;
    public String packageName;
    /** Signature of the package, "" when not read. */
    public String signature;
    public int state = 0;

    public SoftToInstallItem(String name, String path, double size, Drawable drawble, String versionName,
                             int versionCode, String packageName, String signature) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.drawble = drawble;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.signature = signature;
    }
}
