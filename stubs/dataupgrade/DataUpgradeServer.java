/*
 * Stand-in for the maker's data-upgrade server, which cannot be had and of which the tree names no
 * request or answer. It answers as an unreachable server does: every upgrade fails with a network
 * error, so the upgrade screen's own error path runs.
 */
package dataupgrade;

import java.io.IOException;
import java.net.ConnectException;

public final class DataUpgradeServer {

    private DataUpgradeServer() {
    }

    public static void upgrade(String account, String loginKey) throws IOException {
        throw new ConnectException("data-upgrade server unreachable");
    }
}
