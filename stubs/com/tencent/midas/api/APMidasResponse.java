// Stand-in for com.tencent.midas.api.APMidasResponse of the Midas payment SDK (not served by any
// registry): the outcome of a payment. resultCode: -1 error, 0 paid, 2 cancelled, 3 bad
// parameters; payState: -1 unknown, 0 paid, 1 cancelled, 2 failed; provideState: -1 unknown, 0
// delivered.
package com.tencent.midas.api;

public class APMidasResponse {

    public int resultCode = -1;
    public int resultInerCode;
    public int realSaveNum;
    public int payChannel = -1;
    public int payState = -1;
    public int provideState = -1;
    public String resultMsg = "";
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}
