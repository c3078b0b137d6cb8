// Stand-in for the secure-download SDK's ClientAppInfo: the calling app as the SDK reports it to
// its server (the app key, its name, version code, version name and locale).
package com.tencent.securedownload.sdk.logic.model;

public class ClientAppInfo {

    /** The caller's app key. */
    public String url;

    /** The caller's app name. */
    public String packageName;

    public int versionCode;

    /** The caller's version name. */
    public String md5;

    /** The caller's locale. */
    public String iconUrl;
}
