// Stands in for org.libsdl.app.SDLActivity, the Java side of the SDL library (no registry serves
// it, nor its native library). Plain stand-in: SDL's native side is not part of this build, so the
// native calls do nothing and report keys as not handled. b_2 is SDL's native-state enum.
package org.libsdl.app;

import android.view.KeyEvent;

public class SDLActivity {

    public enum b_2 {
        INIT, RESUMED, PAUSED
    }

    public static boolean mHasMultiWindow = false;

    private static final SDLGenericMotionListener_API12 MOTION_LISTENER = new SDLGenericMotionListener_API12();

    public static SDLGenericMotionListener_API12 getMotionListener() {
        return MOTION_LISTENER;
    }

    /**
     * A key that types a character (not combined with Ctrl) is text input, as in SDL.
     */
    public static boolean isTextInputEvent(KeyEvent event) {
        if (event.isCtrlPressed()) {
            return false;
        }
        return event.isPrintingKey() || event.getKeyCode() == KeyEvent.KEYCODE_SPACE;
    }

    public static void nativeLowMemory() {
    }

    public static void onNativeLocaleChanged() {
    }

    public static void nativeFocusChanged(boolean hasFocus) {
    }

    public static void nativeSendQuit() {
    }

    public static void nativeQuit() {
    }

    public static void nativePause() {
    }

    public static void nativeResume() {
    }

    public static boolean onNativeKeyDown(int keyCode) {
        return false;
    }

    public static void onNativeKeyUp(int keyCode) {
    }

    public static void onNativeKeyboardFocusLost() {
    }
}
