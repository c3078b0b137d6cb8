// Stand-in for the secure-download SDK's SecureSdkEvent: what a RequestListener is told. type: 1 all
// begin, 2/3 command begin/end, 4 single begin, 5 progress, 6 finish, 7 shortcut created, 8 all
// finished, 9 single failure, 10 download list, 11 task already present.
package com.tencent.securedownload.sdk.access;

import java.util.List;

public class SecureSdkEvent {

    public int type;

    public long errorCode;

    public String debugMsg;

    public String appName;

    /** Apps the server command names (type 3). */
    public List<AppInfo> appList;

    /** Apps offered for download (type 10). */
    public List<AppInfo> downloadList;

    public long currentSize;

    public long totalSize;

    /** The link of the shortcut that was put on the launcher (type 7). */
    public String shortcutData;
}
