/*
 * Kind of content being shared, with codes 0 to 2 matching CustomShareMethod.contentType.
 */
package com.tencent.flutter.service.share;

public enum SocialShareContentType {
    webpage(0),
    image(1), // 本地图片
    file(2);

    int type;

    public int toInt() {
        return type;
    }

    SocialShareContentType(int type) {
        this.type = type;
    }

    /**
     * Unknown codes fall back to webpage, e.g. 5 yields webpage.
     */
    public static SocialShareContentType fromInt(int type) {
        switch (type) {
            case 0:
                return webpage;
            case 1:
                return image;
            case 2:
                return file;
            default:
                return webpage;
        }
    }
}
