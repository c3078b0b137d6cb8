package com.tencent.belnonor.sdk.net.http;

/**
 * What HttpSender got back for a NetPacket: the HTTP status code (0 while no answer came) and the
 * body (null unless the status was 200).
 */
public class NetResponse {

    public int responseCode = 0;

    public byte[] data = null;
}
