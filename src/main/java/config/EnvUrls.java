/*
 * Supplies the addresses the app uses outside the sync protocol. Most getters pick a release or a
 * test address from EnvFlags.releaseEnv. That flag is read on every call, so a value is only
 * correct after SyncEnvironment's init has set the flag. The error-code, med-report, password and
 * fixed pmir getters ignore the flag and always return one address. Every method is
 * package-private, so other packages reach these addresses only through SyncEnvironment's public
 * getters.
 */
package config;

/**
 * app内使用到的其它地址，如帮助与反馈链接。
 *
 */
final class EnvUrls {
    static String getUrlAndroid() {
        return EnvFlags.releaseEnv ? "https://jsync.example/android" :
                "https://interface-test.example";
    }

    static String getUrlBase() {
        return EnvFlags.releaseEnv ? "https://jsync.example" :
                "https://interface-test.example";
    }

    static String getUploadUrl() {
        return EnvFlags.releaseEnv ? "https://upload.example" :
                "http://upload-test.example";
    }

    static String getPmirUrl() {
        return EnvFlags.releaseEnv ? "https://pmir.example" :
                "https://pmir-test.example";
    }

    static String getQrLoginUrl() {
        return EnvFlags.releaseEnv ? "https://ic.example/qrlogin" :
                "http://ic-test.example/qrlogin";
    }

    static String getJsyncUrl() {
        return EnvFlags.releaseEnv ? "https://jsync.example" :
                "https://jsync-test.example";
    }

    /**
     * Returns the same pair of addresses as getJsyncUrl; SyncEnvironment.getSyncDeviceUrl uses
     * this one.
     */
    static String getJsyncUrlAlt() {
        return EnvFlags.releaseEnv ? "https://jsync.example" : "https://jsync-test.example";
    }

    static String getBhUrl() {
        return EnvFlags.releaseEnv ? "https://bh.example" :
                "https://bh-test.example";
    }

    static String getFeedbackUrl() {
        return EnvFlags.releaseEnv ? "https://feedback.example/?productId=5" :
                "https://feedback-test.example/?productId=5";
    }

    /**
     * 返回带错误码的地址
     */
    static String getErrCodeUrl() {
        // The address ends in a prefix, and callers append the numeric code;
        // SyncEnvironment.getSyncUrlPrefix does this.
        return "https://ic.example/err_code.jsp?plErr=ErrCode_0_";
    }

    static String getMedReportUrl() {
        return "http://ic.example/hodgepodge/medreport/index.jsp";
    }

    /**
     * 返回忘记密码地址
     */
    static String getPasswordUrl() {
        return "https://aq.example/cn2/ipwd/mobile/ipwd_vry_select_way?appid=YOUR_APP_ID&source_id=YOUR_SOURCE_ID";
    }

    static String getPmirUrlFixed() {
        return "https://pmir.example";
    }
}
