// Stand-in for oicq.wlogin_sdk.tools.util of the QQ login SDK (wtlogin; not served by any registry;
// names as the app uses them).
package oicq.wlogin_sdk.tools;

public class util {

    /**
     * Whether a quick sign-in result code asks for the sign-in to be tried again. The stand-in
     * sends no sign-in, so no code asks for that.
     */
    public static boolean d(int ret) {
        return false;
    }
}
