// Stand-in for the phone-to-phone transfer SDK's TransferConnection (no registry serves it): the
// old-phone side of a transfer, which joins the new phone's hotspot and sends the data over it. The
// Wi-Fi connection and transfer engine are device-level outside code that is not here, so this
// stand-in never connects: releasing has nothing to undo.
package com.tencent.t4p.oldphone;

public class TransferConnection {

    private static TransferConnection instance;

    private TransferConnection() {
    }

    /** The one connection of this process. */
    public static synchronized TransferConnection getInstance() {
        if (instance == null) {
            instance = new TransferConnection();
        }
        return instance;
    }

    /** Closes the connection and frees what it holds once the transfer is over. */
    public void release() {
    }
}
