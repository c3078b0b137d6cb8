/*
 * Maps the integer contentType of a share request to a named kind and back.
 */
package com.tencent.flutter_core.service.share;

/*
 * 分享内容类型，对应contentType
 */
public enum SocialShareContentType {
    webpage(0),  //网页
    image(1),   //图片
    file(2);   //文件

    int type;

    public int toInt() {
        return this.type;
    }

    SocialShareContentType(int type) {
        this.type = type;
    }

    /**
     * Values outside 0 to 2 fall back to webpage, so fromInt(9).toInt() returns 0 rather than
     * failing.
     */
    public static SocialShareContentType fromInt(int type) {
        switch (type) {
            case 0:
                return SocialShareContentType.webpage;
            case 1:
                return SocialShareContentType.image;
            case 2:
                return SocialShareContentType.file;
            default:
                return SocialShareContentType.webpage;

        }

    }
}
