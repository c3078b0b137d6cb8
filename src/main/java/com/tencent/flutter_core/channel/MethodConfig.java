/*
 * Holds the string method names used between native code and Flutter. They are grouped into nested
 * constant classes by feature: custom sharing, Shark requests, account queries, file upload and
 * download, and FlutterBoost file selection.
 */
package com.tencent.flutter_core.channel;

public class MethodConfig {

    /**
     * The string value is what gets sent, not the constant's name; for example,
     * METHOD_SHARE_TO_WX_MIN_APP carries "shareToWxMiniApp" and METHOD_CHECK_SUBSCRIBE_MSG carries
     * "checkSubscribe".
     */
    public static class CustomShare {
        public static final String METHOD_SHARE_TO_WX_MIN_APP = "shareToWxMiniApp";
        public static final String METHOD_LAUNCH_APP = "launchApp";
        public static final String METHOD_SEND_SUBSCRIBE_MSG = "sendSubscribeMsg";
        public static final String METHOD_CHECK_SUBSCRIBE_MSG = "checkSubscribe";
        public static final String METHOD_CUSTOM_SHARE = "customShare";
        public static final String METHOD_SHARE_TO_THIRD_PARTY_APP = "jumpToThirdPartyApp";
    }

    public static class SHARK{
        public static final String SHARK_REQUEST = "requestShark";
    }

    /**
     * Account queries, including login state, account details, a WeChat token and the shared-space
     * offline notice.
     */
    public static class ACCOUNT {

        public static final String IS_LOGIN = "isLogin";
        public static final String GET_ACCOUNT_INFO = "getAccountInfo";
        public static final String GET_WUP_ACCOUNT = "getWupAccInfo";
        public static final String GET_WECHAT_TOKEN = "getWeChatToken";
        public static final String GET_SHARE_SPACE_OFFLINE_NOTICE = "getShareSpaceOfflineNotice";

    }

    /**
     * The upload-named constants partly cover downloads too; for example,
     * GET_UPLOAD_NETWORK_OPTION is "getUpDownloadNetworkOption" and UPLOAD_INFOS is
     * "updownloadInfos".
     */
    public static class FILE_MANAGE {

        public static final String GET_DOWNLOAD_PRE_URL = "getFilePreDownloadUrl";
        public static final String GET_UPLOAD_NETWORK_OPTION = "getUpDownloadNetworkOption";
        public static final String SET_UPLOAD_NETWORK_OPTION = "setUpDownloadNetworkOption";
        public static final String UPLOAD_INFOS = "updownloadInfos";
        public static final String START_UPLOAD = "startUploadFileInfos";
        public static final String START_DOWNLOAD = "startDownloadFileInfos";
    }

    /**
     * Single name used to report that file selection has finished.
     */
    public static class FLUTTER_BOOST{

        public static final String SELECTED_FILE = "selectedFileComplete";

    }
}
