/*
 * Caches a printable-ASCII user agent string for ad requests in a static field.
 * setDefaultUserAgent fills the cache once through readUserAgent, and getUserAgent returns null
 * until that has happened.
 */
package ads;

import android.os.Build;
import android.webkit.WebSettings;
import app.AppContext;
import com.tencent.wscl.wslib.platform.Logger;

public class UserAgentHelper {

    private static String userAgent = null;

    public static String getUserAgent() {
        return userAgent;
    }

    private static String readUserAgent() {
        String userAgent_ = null;
        try {
            // On API 17 and above the WebView default is tried first, with the http.agent system
            // property as the fallback if it throws.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    userAgent_ = WebSettings.getDefaultUserAgent(AppContext.context);
                } catch (Exception e) {
                    userAgent_ = System.getProperty("http.agent");
                }
            } else {
                userAgent_ = System.getProperty("http.agent");
            }
            // 非可打印ASCII字符转义为\\uXXXX
            StringBuffer sb = new StringBuffer();
            // If both sources yield null, the dereference here is caught by the outer Throwable
            // handler and the method returns "".
            int length = userAgent_.length();
            for (int i = 0; i < length; i++) {
                char c = userAgent_.charAt(i);
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            Logger.d("ads_SDK", "getUserDefaultAgent : " + sb.toString());
            return sb.toString();
        } catch (Throwable th) {
            Logger.e("ads_SDK", "getUserAgent (Throwable)" + th.getMessage());
        }
        return "";
    }


    /**
     * 初始化AdRequestData请求中的UA
     */
    public static void setDefaultUserAgent() {
        // Only the first call reads the agent; later calls just log the cached value.
        if (userAgent == null) {
            userAgent = UserAgentHelper.readUserAgent();
            if (userAgent == null) {
                userAgent = "";
            }
        }
        Logger.d("ads_SDK", "setDefaultUA : " + userAgent);
    }
}
