// Stand-in for the secure-download SDK's DownloadProgress: how far the shortcut screen's download
// of one app got (state, percent, and the file once done).
package com.tencent.securedownload.sdk.ui;

class DownloadProgress {

    enum TaskState {
        DOWNLOADING, SUCCESS, FAIL
    }

    TaskState state;

    int percent;

    String filePath;
}
