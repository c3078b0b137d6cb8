// Stand-in for the secure-download SDK's access AppInfo: an app a download run names to its
// caller (its name and, once downloaded, where the file is).
package com.tencent.securedownload.sdk.access;

public class AppInfo {

    public String appName;

    public String filePath;
}
