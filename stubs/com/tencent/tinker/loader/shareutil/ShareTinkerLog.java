// Stand-in for com.tencent.tinker.loader.shareutil.ShareTinkerLog of Tinker (hot patching; not
// served by any registry): holds the app's log implementation that Tinker writes through. Without
// one set, messages go to android.util.Log.
package com.tencent.tinker.loader.shareutil;

import android.util.Log;

public class ShareTinkerLog {

    /** The app's log sink; the levels are the ones the app implements. */
    public interface TinkerLogImp {

        void i(String tag, String format, Object... params);

        void w(String tag, String format, Object... params);

        void e(String tag, String format, Object... params);

        void printErrStackTrace(String tag, Throwable throwable, String format, Object... params);
    }

    private static volatile TinkerLogImp tinkerLogImp;

    /** A null imp goes back to android.util.Log. */
    public static void setTinkerLogImp(TinkerLogImp imp) {
        tinkerLogImp = imp;
    }

    public static void i(String tag, String format, Object... params) {
        TinkerLogImp imp = tinkerLogImp;
        if (imp != null) {
            imp.i(tag, format, params);
        } else {
            Log.i(tag, params == null || params.length == 0 ? format : String.format(format, params));
        }
    }

    public static void e(String tag, String format, Object... params) {
        TinkerLogImp imp = tinkerLogImp;
        if (imp != null) {
            imp.e(tag, format, params);
        } else {
            Log.e(tag, params == null || params.length == 0 ? format : String.format(format, params));
        }
    }
}
