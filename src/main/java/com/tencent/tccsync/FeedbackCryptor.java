/*
 * Wraps one native method that returns a string from a URL, two strings and three integers.
 */
package com.tencent.tccsync;

import bratetec.AppContextHolder;
import com.tencent.wscl.wslib.platform.LibraryLoader;

public class FeedbackCryptor {
    public native static String makeBelnoNorFeekBackUrl(String url, String str1, String str2, int i1, int i2, int i3);
    static {
        // Runs once when the class is first initialized, so the library is loaded before the
        // native method is first called.
        LibraryLoader.loadLibrary(SoTool.getLibName(), AppContextHolder.context);
    }//加载so库
}
