// Stand-in for the secure-download SDK's DownloadEvent: one status message of a download run
// (status is a StatusCode value; which fields are filled depends on it).
package com.tencent.securedownload.sdk.core.engine;

import com.tencent.securedownload.sdk.aidl.ShortcutInfoParcelable;

import java.util.List;

public class DownloadEvent {

    public enum StatusCode {
        STATUS_ALL_BEGIN(1),
        STATUS_GET_CMD_BEGIN(2),
        STATUS_GET_CMD_FINISH(3),
        STATUS_BEGIN(4),
        STATUS_PROCESS(5),
        STATUS_SINGLE_FINSH(6),
        STATUS_ALL_FINSH(8),
        STATUS_SINGLE_FAILED(9),
        STATUS_GET_DETAIL_DOWNLOADLIST(10),
        STATUS_HAS_TASK_DOWNLOAD(11);

        private final int value;

        StatusCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public int status;

    public int errorCode;

    public String statusMessage;

    public String errorDesc;

    /** Names of the apps the server command lists (STATUS_GET_CMD_FINISH). */
    public List<String> keys;

    /** Shortcuts to offer (STATUS_GET_DETAIL_DOWNLOADLIST). */
    public List<ShortcutInfoParcelable> downloads;

    public String appId;

    public String appName;

    public String displayName;

    public String packageName;

    public String versionName;

    public int versionCode;

    public String url;

    public String downloadUrl;

    public String iconUrl;

    public String localPath;

    public String filePath;

    public String fileName;

    public long fileSize;

    public String fileMd5;

    public String md5;

    public String signature;

    public long downloadedBytes;

    public long totalBytes;

    public int ruleId;

    public int priority;

    /** A DownloadRequest.DownloadAction value. */
    public int action;

    public boolean displayFlag;

    public boolean optionFlag;

    /** Downloaded silently (a shortcut's picture rather than an app). */
    public boolean silent;

    /** Not passed on to the listener. */
    public boolean suppressNotify;

    public boolean shortcut;

    public boolean disabled;

    public boolean hasFolder;

    public String folderName;

    public String folderIconPath;

    public String iconPath;

    public String tipsPicPath;

    public String shortcutTitle;

    public String shortcutSummary;

    public String shortcutDetail;

    public String shortcutLink;

    public String shortcutUrl;

    public String label;

    public String caption;

    public String category;

    public String extra;

    public String extraInfo;

    public int sizeLimit;

    public boolean flagA;

    public boolean flagB;

    public boolean flagC;
}
