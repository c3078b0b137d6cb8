package com.tencent.transfer.background.connect;

/**
 * Why a connection of the connect background failed, as the listeners get it: connecting (or
 * accepting) failed, or the data on an open connection went wrong.
 */
public enum ECONNECT_ERROR_CODE {
    CONN_FAIL(1),
    DATA_ERR(2);

    private final int value;

    ECONNECT_ERROR_CODE(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }
}
