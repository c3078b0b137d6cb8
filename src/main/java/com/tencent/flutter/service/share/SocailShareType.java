/*
 * Share channels coded as powers of two, e.g. qq 1, wechat 2 and timeline 4, the same values
 * FlutterShareHandler.share switches on.
 */
package com.tencent.flutter.service.share;

public enum SocailShareType {
    none(0),
    qq(1),                  //QQ
    wechat(2),              //微信好友
    timeline(4),            //微信朋友圈
    system(8),
    wxMiniApp(16);            //微信小程序分享

    int type;

    public int toInt() {
        return type;
    }

    SocailShareType(int type) {
        this.type = type;
    }

    /**
     * Any unlisted code maps to none, e.g. 3 yields none rather than qq or wechat.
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
