/*
 * Integer status constants: zero is ERR_NONE, every other code is negative, and each value is
 * distinct so callers can compare codes by equality.
 */
package com.tencent.turingmm.sdk;

public class TuringServiceErrCode {
    public static final int ERR_NONE = 0;
    public static final int ERR_NO_DATA = -10;
    public static final int PARSE_RESP_DATA_FAIL = -30;
    public static final int PARSE_RESP_DATA_INVALID = -31;
    public static final int PARSE_RESP_DATA_SERVER_ERROR = -100;
    public static final int PREPARE_REQ_DATA_FAIL = -20;
    public static final int UNKNOW = -300;
}
