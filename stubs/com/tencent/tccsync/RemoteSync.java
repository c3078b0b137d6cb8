// Stands in for com.tencent.tccsync.RemoteSync, the native sync core that builds and reads the
// packets of the data-sync protocol with the server (no registry serves its library, and the
// protocol is not known here). Plain stand-in: the core is not available, so start() fails at
// once, nothing is posted, and getLastError() answers ERR_CORE_UNAVAILABLE. Sync types carry the
// SyncML alert codes the callers test (202 and 203 send the client's data, 204 and 205 fetch the
// server's); 213 and 215 are the tree's own further codes.
package com.tencent.tccsync;

import java.util.ArrayList;
import java.util.List;

public class RemoteSync {

    /** Last error when the sync core is not available. */
    public static final int ERR_CORE_UNAVAILABLE = -1;

    public enum SyncType {
        UNKNOWN(-1),
        TWO_WAY(200),
        SLOW_SYNC(201),
        ONE_WAY_FROM_CLIENT(202),
        REFRESH_FROM_CLIENT(203),
        ONE_WAY_FROM_SERVER(204),
        REFRESH_FROM_SERVER(205),
        SYNC_TYPE_213(213),
        SYNC_TYPE_215(215);

        private final int value;

        SyncType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /** Unknown values give UNKNOWN. */
        public static SyncType convertSyncTypeFromInt(int value) {
            for (SyncType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    private final List<ITccSyncDbAdapter> dataSources = new ArrayList<>();
    private RemoteSyncObserver observer;
    private int lastError;

    public void setConfigure(String serverHost, String account, String token, String imei,
                             RemoteSyncObserver observer, int timeout, int cryptoFlags) {
        this.observer = observer;
    }

    public void addDataSource(SyncType syncType, ITccSyncDbAdapter adapter, String mapPath) {
        dataSources.add(adapter);
    }

    /** Non-zero: the sync core is not available, so no sync round starts. */
    public int start() {
        lastError = ERR_CORE_UNAVAILABLE;
        return lastError;
    }

    public String getPostUrl() {
        return null;
    }

    public byte[] GetPostBuf() {
        return null;
    }

    public void writeBackRecvBuf(byte[] buf) {
        lastError = ERR_CORE_UNAVAILABLE;
    }

    public int next() {
        lastError = ERR_CORE_UNAVAILABLE;
        return lastError;
    }

    public int nextStep() {
        lastError = ERR_CORE_UNAVAILABLE;
        return lastError;
    }

    public int getLastError() {
        return lastError;
    }

    public void end() {
        dataSources.clear();
        observer = null;
    }
}
