/*
 * Groups the integer codes of the sync flow into three constant holders: lifecycle states, a
 * break-or-continue result, and the events that checks and sync stages report. The constants are
 * plain ints, and the source-retained annotations let fields be marked with the set they belong
 * to.
 */
package com.tencent.belnonor.ui.newsync.synclogic;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 同步消息定义
 *
 */
public class SyncMessageDef {


    /**
     * SOURCE retention keeps the annotation out of the compiled class, so it only marks which ints
     * belong to this set.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncState {
        int INIT = 1;
        int PROCESS = 2;
        int FINISH = 3;
    }


    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncResult {
        /**
         * The result is a two-way choice, where 0 means stop and 1 means go on.
         */
        int BREAK = 0;
        int CONTINUE = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncEvent {

        // 超时检测
        int TIME_OUT = 0;
        /**
         * The pre-sync check events are numbered 1 to 9 in order, and 0 is reserved for the
         * timeout.
         */
        int CHECK_LOGIN = 1;
        int CHECK_NETWORK_CONNECTED = 2;
        int CHECK_CONTACT_PERMISSION_GRANTED = 3;
        int CHECK_RUN_INIT_SYNC = 4;
        int CHECK_BOTH_END_CONTACT_NUM_NULL = 5;
        int CHECK_DEL_MUCH_CONTACT = 6;
        int CHECK_NEED_PIM_PWD = 7;
        int CHECK_SETTING_FILE = 8;
        int CHECK_SYNC_DETAIL_AND_TYPE_CHOOSE_WARN = 9;

        int INIT_CHECK_FINISH = 10;
        int INIT_TIMEMACHINE_TIMES_EXCEED_TEN = 11;
        int INIT_RECYCLE_EXCEED_ONE_THOUSAND = 12;

        /**
         * Event values are not contiguous: 13 to 15 and 17 are unassigned, and the finish event
         * jumps to 32.
         */
        int SYNC_CONTACT_START = 16;
        int SYNC_CONTACT_PROCESS = 18;
        int SYNC_CONTACT_FINISH = 19;
        int SYNC_CALLLOG_START = 20;
        int SYNC_CALLLOG_FINISH = 21;
        int SYNC_SOFTWARE_START = 22;
        int SYNC_SOFTWARE_FINISH = 23;
        int SYNC_PROCESS_FINISH = 24;

        int SYNC_FINISH = 32;
    }
}
