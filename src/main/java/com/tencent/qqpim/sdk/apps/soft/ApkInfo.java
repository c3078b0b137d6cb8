/*
 * Package-file form of LocalAppInfo whose identity is its file path, compared case-insensitively,
 * instead of the package name.
 */
package com.tencent.qqpim.sdk.apps.soft;

import java.util.Locale;

/**
 * 安装包信息类
 * 
 *
 */
public class ApkInfo extends LocalAppInfo {

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any LocalAppInfo is accepted, and both paths must be non-null. For example,
        // "/sdcard/A.apk" equals "/sdcard/a.apk", and hashCode lowercases the same way, so equal
        // objects hash alike.
        if (obj instanceof ApkInfo || obj instanceof LocalAppInfo) {
            LocalAppInfo info = (LocalAppInfo) obj;
            return this.getApkPath().toLowerCase(Locale.US).equals(info.getApkPath().toLowerCase(Locale.US));
        }
        return false;
    }
    
    public int hashCode() {
        return this.getApkPath().toLowerCase(Locale.US).hashCode();
    }
}
