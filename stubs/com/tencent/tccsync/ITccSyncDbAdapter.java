// Stands in for com.tencent.tccsync.ITccSyncDbAdapter of the native sync core (no registry serves
// it): a data source the sync core reads and writes, with the data-type and operation-result
// codes the callers use. Data types are numbered with the data-type bits the tree uses for its
// sync entries and DAOs (contact 1, event 2, SMS 4, MMS 8, call log 16, to-do 64, note 128,
// T-note 256, secure SMS 512, black/white list 1024).
package com.tencent.tccsync;

public interface ITccSyncDbAdapter {

    RemoteSync.SyncType getSyncType();

    enum DbAdapterType {
        UNKNOW(0),
        CONTACT(1),
        EVENT(2),
        SMS(4),
        MMS(8),
        CALLLOG(16),
        TODO(64),
        NOTE(128),
        TNOTE(256),
        SECSMS(512),
        BWLIST(1024);

        private final int value;

        DbAdapterType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        public boolean isEqual(DbAdapterType other) {
            return other != null && other.value == value;
        }

        /** Unknown values give UNKNOW. */
        public static DbAdapterType convertDataTypeFromInt(int value) {
            for (DbAdapterType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOW;
        }
    }

    enum OperationReturnValue {
        TCC_ERR_NONE(0),
        TCC_ERR_DATA_COMMAND_FAILED(-2);

        private final int value;

        OperationReturnValue(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
