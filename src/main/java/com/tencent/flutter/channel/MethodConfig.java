/*
 * Method-name strings for Flutter channel calls, grouped by feature into nested constant classes:
 * sharing and app launch, the SHARK request, account queries, file upload and download, and the
 * FlutterBoost file-selection event. Only the string values have to match the names the Dart side
 * sends, so a constant can be renamed freely but its value cannot be changed on one side alone.
 */
package com.tencent.flutter.channel;

public class MethodConfig {
    public static class CustomShare {
        public static final String METHOD_CUSTOM_SHARE = "customShare";
        public static final String METHOD_SHARE_TO_WX_MIN_APP = "shareToWxMiniApp";
        public static final String METHOD_LAUNCH_APP = "launchApp";
        public static final String METHOD_SHARE_TO_THIRD_PARTY_APP = "jumpToThirdPartyApp";
        public static final String METHOD_CHECK_SUBSCRIBE_MSG = "checkSubscribe";
        public static final String METHOD_SEND_SUBSCRIBE_MSG = "sendSubscribeMsg";
    }

    public static class SHARK {
        public static final String SHARK_REQUEST = "requestShark";
    }

    public static class ACCOUNT {
        public static final String IS_LOGIN = "isLogin";

        public static final String GET_WECHAT_TOKEN = "getWeChatToken";

        public static final String GET_WUP_ACCOUNT = "getWupAccInfo";

        public static final String GET_ACCOUNT_INFO = "getAccountInfo";
    }

    public static class FILE_MANAGE {
        public static final String START_UPLOAD = "startUploadFileInfos";

        /**
         * The value is spelled updownloadInfos even though the constant is named UPLOAD_INFOS;
         * callers compare against the string.
         */
        public static final String UPLOAD_INFOS = "updownloadInfos";

        public static final String START_DOWNLOAD = "startDownloadFileInfos";

        /**
         * These two form a set/get pair for the same up/download network option.
         */
        public static final String SET_UPLOAD_NETWORK_OPTION = "setUpDownloadNetworkOption";

        public static final String GET_UPLOAD_NETWORK_OPTION = "getUpDownloadNetworkOption";

        public static final String GET_DOWNLOAD_PRE_URL = "getFilePreDownloadUrl";
    }

    public static class FLUTTER_BOOST {
        public static final String SELECTED_FILE = "selectedFileComplete";
    }
}
