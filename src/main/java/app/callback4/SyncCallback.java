/*
 * Listener for a sync run: its start, the protocol and config lists it produced, a success flag
 * and a completion flag.
 */
package app.callback4;

import app.config4.ConfigHolder;
import app.config4.ProtocolConfig;

import java.util.List;

public interface SyncCallback {
    void onSyncStart();

    void onSyncResult(List<ProtocolConfig> protocolConfigList, List<ConfigHolder> configHolderList);

    void onSyncSuccess(boolean success);

    void onSyncComplete(boolean complete);
}
