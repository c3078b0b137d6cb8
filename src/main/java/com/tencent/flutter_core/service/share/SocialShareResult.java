/*
 * Names the result codes 0 to 7 of a share call and converts between code and constant.
 */
package com.tencent.flutter_core.service.share;

/**
 * 错误码对应的错误信息
 */
public enum SocialShareResult {
    success(0),
    failed(1),
    cancel(2),
    uninstalled(3),
    undefinedShareType(4),
    paramsError(5),
    resultOtherApp(6),
    loginError(7);


    int type;

    SocialShareResult(int type) {
        this.type = type;
    }

    public int toInt() {
        return this.type;
    }

    /**
     * Inverse of toInt for 0 to 7. Any other code, such as -1 or 8, maps to success, so after
     * conversion an unknown code cannot be told apart from a real success.
     */
    public static SocialShareResult fromInt(int type) {
        switch (type) {
            case 0:
                return SocialShareResult.success;
            case 1:
                return SocialShareResult.failed;
            case 2:
                return SocialShareResult.cancel;
            case 3:
                return SocialShareResult.uninstalled;
            case 4:
                return SocialShareResult.undefinedShareType;
            case 5:
                return SocialShareResult.paramsError;
            case 6:
                return SocialShareResult.resultOtherApp;
            case 7:
                return SocialShareResult.loginError;
            default:
                return SocialShareResult.success;
        }
    }
}
