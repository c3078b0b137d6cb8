/*
 * Static helpers that classify an ImageInfo by shape, screen fit, file type and screenshot folder,
 * and pick its timestamp. getMediaType and isScreenshot compute their answer once and cache it on
 * the ImageInfo itself, with -1 meaning not yet known; isGif and isVideo build on getMediaType.
 */
package app.gallery;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collection;

public class MediaUtils {

    /**
     * Rounding makes both ends reachable but with half weight. For 0 and 2, the result is 0 a
     * quarter of the time, 1 half the time and 2 a quarter of the time.
     */
    public static int randomInt(int start, int end) {
        return (int) Math.round(Math.random() * (end - start) + start);
    }

    public static boolean isEmpty(Collection collection) {
        // A null collection and a size of 0 both count as empty.
        return collection == null || collection.size() < 1;
    }


    public static boolean isTall(ImageInfo info) {
        // True when the image is at least four times as high as it is wide, for example 100 by
        // 400.
        return info.height >= info.width * 4;
    }

    public static boolean isWide(ImageInfo info) {
        return info.width >= info.height * 4;
    }

    public static boolean isWithinScreen(Context context, ImageInfo info) {
        // The shorter side is checked against the screen width and the longer side against the
        // screen height, so rotation makes no difference. Without a usable context both limits are
        // 0.
        int max = info.width > info.height ? info.width : info.height;
        int min = info.width < info.height ? info.width : info.height;
        return min <= getScreenWidth(context) && max <= getScreenHeight(context);
    }

    public static int getScreenWidth(Context context) {
        if (context == null || context.getResources() == null
                || context.getResources().getDisplayMetrics() == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        if (context == null || context.getResources() == null
                || context.getResources().getDisplayMetrics() == null) {
            return 0;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isGif(ImageInfo info) {
        if (info == null) {
            return false;
        }
        return getMediaType(info) == 2;
    }

    // Media type is parsed lazily from the path; -1 means not yet known
    public static int getMediaType(ImageInfo info) {
        if (info == null) {
            return -1;
        }
        // An unknown type parses back to -1, so such paths are parsed again on each call.
        if (info.mediaType == -1
                && !TextUtils.isEmpty(info.path)) {
            info.mediaType = parseMediaType(info.path);
        }
        return info.mediaType;
    }

    // 16/17/18: MP4/3GP/MOV video, 0: JPG, 1: PNG, 2: GIF, -1: unknown
    public static int parseMediaType(String path) {
        if (path == null || path.length() <= 4) {
            return -1;
        }
        // Only the last four characters are checked and no dot is required. For example, a.jpeg
        // gives JPEG and 0, and photo.mp4 gives .MP4 and 16.
        String suffix = path.substring(path.length() - 4).toUpperCase();
        if (suffix.endsWith("MP4")) {
            return 16;
        }
        if (suffix.endsWith("3GP")) {
            return 17;
        }
        if (suffix.endsWith("MOV")) {
            return 18;
        }
        if (suffix.endsWith("JPG") || suffix.endsWith("JPEG")) {
            return 0;
        }
        if (suffix.endsWith("PNG")) {
            return 1;
        }
        if (suffix.endsWith("GIF")) {
            return 2;
        }
        return -1;
    }

    public static boolean isScreenshot(ImageInfo info) {
        if (info == null) {
            return false;
        }
        if (isVideo(info)) {
            return false;
        }
        if (info.screenshot == -1) {
            // Case-insensitive match anywhere in the path, folder names included.
            String path = info.path.toUpperCase();
            String screenshotName = "Screenshots".toUpperCase();
            if (path.contains(screenshotName) || path.contains("截屏")) {
                info.screenshot = 1;
            } else {
                info.screenshot = 0;
            }
        }
        return info.screenshot == 1;
    }


    public static boolean isVideo(ImageInfo info) {
        if (info == null) {
            return false;
        }
        return getMediaType(info) == 16
                || getMediaType(info) == 17
                || getMediaType(info) == 18;
    }


    public static long getTimestamp(ImageInfo info) {
        if (info == null) {
            return 0;
        }
        // The taken time wins when it is positive; otherwise the modified time is used.
        return info.takenTime > 0 ? info.takenTime : info.modifiedTime;
    }
}
