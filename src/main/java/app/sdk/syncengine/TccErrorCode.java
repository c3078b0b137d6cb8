/*
 * Names the sync engine's result codes, zero for success and negative integers for failures, each
 * readable through toInt.
 */
package app.sdk.syncengine;

public enum TccErrorCode {

    TCC_ERR_NONE(0),
    TCC_ERR_DATA_NOT_FOUND(-33002),
    TCC_ERR_DATA_COMMAND_FAILED(-33003),
    TCC_ERR_DATA_COMMAND_NOT_IMPL(-33004),
    TCC_ERR_DATA_INVALID(-33005),
    TCC_ERR_DATA_BASE_FULL(-33006),
    TCC_ERR_DATA_ALREADY_EXISTS(-33007),
    TCC_ERR_WOULD_BLOCK(-32003),
    TCC_ERR(-32000),
    ;
    private TccErrorCode(int code) {
        this.value = code;
    }

    public int toInt() {
        return value;
    }

    private int value;
}
