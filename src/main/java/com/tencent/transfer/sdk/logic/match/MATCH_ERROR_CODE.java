package com.tencent.transfer.sdk.logic.match;

/**
 * Why matching the two phones over the access point failed.
 */
public enum MATCH_ERROR_CODE {
    /** Connecting to the other phone's access point timed out. */
    MSG_CONN_AP_TIMEOUT
}
