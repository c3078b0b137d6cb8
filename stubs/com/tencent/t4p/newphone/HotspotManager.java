// Stand-in for the phone-to-phone transfer SDK's HotspotManager (no registry serves it): the
// new-phone side of a transfer, which opens a Wi-Fi hotspot for the old phone to join and serves
// the transfer over it. The hotspot and transfer engine are device-level outside code that is not
// here, so this stand-in never opens a hotspot: stopping and releasing have nothing to undo.
package com.tencent.t4p.newphone;

public class HotspotManager {

    private static HotspotManager instance;

    private HotspotManager() {
    }

    /** The one manager of this process. */
    public static synchronized HotspotManager getInstance() {
        if (instance == null) {
            instance = new HotspotManager();
        }
        return instance;
    }

    /** Stops the transfer and closes the hotspot this manager opened. */
    public void stop() {
    }

    /** Frees what the manager holds once the transfer is over. */
    public void release() {
    }
}
