/*
 * Sorts ad template type codes into image types, video types and one special type that
 * ADFileManager downloads as video or image; any other code matches none and is skipped.
 */
package com.tencent.ep.splashAD.inner;

public class AdTypeChecker {
    public static boolean isImageType(int type) {
        return type == 25 || type == 240 || type == 280 || type == 308 || type == 39 || type == 213 || type == 104;
    }

    public static boolean isVideoType(int type) {
        return type == 75 || type == 124 || type == 224 || type == 358;
    }

    public static boolean isSpecialType(int type) {
        return type == 324;
    }
}
