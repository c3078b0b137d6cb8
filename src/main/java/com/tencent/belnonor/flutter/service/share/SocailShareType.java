/*
 * Maps share targets to the codes 0, 1, 2, 4, 8 and 16, and back again.
 */
package com.tencent.belnonor.flutter.service.share;

/**
 * 社会化分享的类型
 */
public enum SocailShareType {

    none(0), qq(1), wechat(2), timeline(4), system(8), wxMiniApp(16);

    /**
     * Package-private; read it through toInt.
     */
    int type;

    public int toInt() {
        return type;
    }

    SocailShareType(int type) {
        this.type = type;
    }

    /**
     * Any code not listed returns none, so a combined value such as 3 (qq plus wechat) is not
     * decoded.
     */
    public static SocailShareType fromInt(int type) {
        switch (type) {
            case 0:
                return none;
            case 1:
                return qq;
            case 2:
                return wechat;
            case 4:
                return timeline;
            case 8:
                return system;
            case 16:
                return wxMiniApp;
            default:
                return none;
        }
    }

}
