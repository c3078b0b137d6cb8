/*
 * Centers a fixed-width grid on the screen by returning the margin for each side: the screen width
 * minus the width of all columns and the gaps between them, split in half.
 */
package com.tencent.belnonor.apps.galleryrcmd.ui;

import common.display.ScreenUtil;

import com.tencent.wscl.wslib.platform.FileLog;

public class GalleryGridUtils {

    public static final String TAG = "b";

    public static int calcSideMargin(int numColumns, float itemWidthDp, float horizontalSpaceDp) {
        // 计算GridView 两端的间距
        if (numColumns <= 0) {
            return 0;
        }

        int displayWidth = ScreenUtil.getScreenWidth();
        FileLog.logInfo(TAG, "displayWidth = " + displayWidth);

        // Only the gap is converted from dp; the item width is multiplied as given. Example: 2
        // columns of 400, an 80 px gap and a 1080 px screen give a total of 880 and a margin of
        // 100. Content wider than the screen gives a negative margin.
        int totalWidth = (int) (itemWidthDp * numColumns + ScreenUtil.dpToPx(horizontalSpaceDp) * (numColumns - 1));
        int sideMargin = (displayWidth - totalWidth) / 2;
        FileLog.logInfo(TAG, "sideMargin=" + sideMargin);

        return sideMargin;

    }

}
