// Stand-in for the secure-download SDK's engine DownloadRequest: one file (an app or a picture) to
// download, with the server rule it came from and how it was asked for.
package com.tencent.securedownload.sdk.core.engine;

public class DownloadRequest {

    /** What is downloaded. */
    public enum FileType {
        FILE_TYPE_APP(1),
        FILE_TYPE_PICTURE(2);

        private final int value;

        FileType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Why it is downloaded: pushed by the server, again once on Wi-Fi, or tapped by the user. */
    public enum DownloadAction {
        PUSH_DOWNLOAD(1),
        WIFI_DOWNLOAD(2),
        CLICK_DOWNLOAD(3);

        private final int value;

        DownloadAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public String appId;

    public String appKey;

    public String appName;

    public String packageName;

    /** Key the file is known by while it downloads. */
    public String fileKey;

    public String url;

    public String iconUrl;

    public String fileName;

    public long fileSize;

    public String fileMd5;

    public String md5;

    public int versionCode;

    public String category;

    public String extra;

    public int sizeLimit;

    public long timestamp;

    public int ruleId;

    /** A FileType value. */
    public int fileType;

    /** A DownloadAction value. */
    public int action;

    public boolean displayFlag;

    public boolean optionFlag;

    public boolean persistFlag;
}
