/*
 * Compares a class-name string with the canonical names of two UI classes, so that callers can
 * leave those pages out of their reports.
 */
package app.nordebex;

import androidx.annotation.NonNull;

import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.MoreDataSyncActivityV2;

/**
 * activity/fragment 名称
 */
public final class ActivityNames {

    /**
     * 是否MainUI
     */
    public static boolean isMainUI(@NonNull String fragmentName) {
        // getCanonicalName() gives the dotted name, for example "com.tencent.belnonor.ui.MainUI3",
        // so the argument must use that same form to match.
        return MainUI3.class.getCanonicalName().equals(fragmentName);
    }

    /**
     * 是否MoreDataSyncActivity
     */
    public static boolean isMoreDataSyncActivity(@NonNull String fragmentName) {
        return MoreDataSyncActivityV2.class.getCanonicalName().equals(fragmentName);
    }

}
