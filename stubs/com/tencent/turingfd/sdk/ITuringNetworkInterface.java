// Stand-in for com.tencent.turingfd.sdk.ITuringNetworkInterface of the Turing device-ID SDK (not
// served by any registry): the transport the host gives the SDK for its requests, answering each
// with an error code and the reply bytes.
package com.tencent.turingfd.sdk;

public interface ITuringNetworkInterface {

    /** The reply to one request: errCode 0 with data, or a failure code. */
    class Resp {

        public int errCode;

        public byte[] data;
    }

    Resp onRequest(int flags, byte[] data, int appId, int version);
}
