// Stand-in for com.tencent.turingfd.sdk.qps.ITuringDID of the Turing device-ID SDK (not served by
// any registry): the device IDs the SDK got, with the error code of the fetch.
package com.tencent.turingfd.sdk.qps;

public interface ITuringDID {

    /** 0 when the IDs were issued, otherwise why not. */
    int getErrorCode();

    String getOAID();
}
