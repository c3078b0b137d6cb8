// Stands in for org.libsdl.app.SDLControllerManager of the SDL library (no registry serves it).
// Plain stand-in: with SDL's native side absent no device counts as an SDL joystick and pad keys
// are not handled (-1).
package org.libsdl.app;

public class SDLControllerManager {

    public static boolean a(int deviceId) {
        return false;
    }

    public static int onNativePadDown(int deviceId, int keyCode) {
        return -1;
    }

    public static int onNativePadUp(int deviceId, int keyCode) {
        return -1;
    }
}
