// Stand-in for the secure-download SDK's DownloadPath: the channel path sent with a request.
package com.tencent.securedownload.sdk.model;

public class DownloadPath {

    public String path;
}
