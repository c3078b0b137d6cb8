/*
 * Maps share content kinds to the codes 0 to 2, and back again.
 */
package com.tencent.belnonor.flutter.service.share;

/**
 * 社会化分享的内容
 */
public enum SocialShareContentType {

    webpage(0), image(1), file(2);

    int type;

    public int toInt() {
        return type;
    }

    SocialShareContentType(int type) {
        this.type = type;
    }

    /**
     * Unknown codes fall back to webpage: fromInt(5) gives webpage, the same as a real web page
     * request.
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
