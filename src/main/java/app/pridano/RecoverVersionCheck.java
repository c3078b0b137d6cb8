/*
 * Treats protocol version 2 and above as newer, while 1 and below are not.
 */
package app.pridano;

public class RecoverVersionCheck {

    public static final boolean isNewerProtocol(int v) {
        return v > 1;
    }
}
