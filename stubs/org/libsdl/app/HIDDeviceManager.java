// Stands in for org.libsdl.app.HIDDeviceManager of the SDL library (no registry serves it). Plain
// stand-in: with SDL's native side absent no HID device (game controller) is opened; the manager
// is only counted in and out and frozen or thawed.
package org.libsdl.app;

import android.content.Context;

public class HIDDeviceManager {

    private static HIDDeviceManager instance;
    private static int refCount;

    private boolean frozen;

    private HIDDeviceManager() {
    }

    /** Takes a reference to the shared manager. */
    public static synchronized HIDDeviceManager a(Context context) {
        if (instance == null) {
            instance = new HIDDeviceManager();
        }
        refCount++;
        return instance;
    }

    /** Gives a reference back; the last one drops the manager. */
    public static synchronized void a(HIDDeviceManager manager) {
        if (manager != null && manager == instance && --refCount <= 0) {
            refCount = 0;
            instance = null;
        }
    }

    /** Freezes (true) or thaws (false) device handling. */
    public synchronized void a(boolean frozen) {
        this.frozen = frozen;
    }
}
