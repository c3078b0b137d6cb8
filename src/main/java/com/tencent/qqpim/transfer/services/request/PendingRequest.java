/*
 * Pairs a decoded request packet with the buffer it was read from, so a handler can reply on that
 * same buffer.
 */
package com.tencent.qqpim.transfer.services.request;

import com.tencent.qqpim.transfer.services.net.http.httpserver.ResponseBuffer;
import com.tencent.qqpim.transfer.services.protocol.RequestPacket;

public class PendingRequest {

    public ResponseBuffer httpRequest;
    public RequestPacket request;
    
}
