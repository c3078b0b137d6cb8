package com.tencent.belnonor;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Reads of a network interface's hardware (MAC) address go through here.
 */
public final class NetworkInterfaceHelper {

    private NetworkInterfaceHelper() {
    }

    /**
     * The interface's hardware address, or null when it has none or the system hides it.
     */
    public static byte[] getHardwareAddress(NetworkInterface nif) throws SocketException {
        return nif == null ? null : nif.getHardwareAddress();
    }
}
