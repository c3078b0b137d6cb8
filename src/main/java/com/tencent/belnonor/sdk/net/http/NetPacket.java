package com.tencent.belnonor.sdk.net.http;

/**
 * One POST body for HttpSender: the target url, the packet type (6 = SyncML, sent with the WBXML
 * headers; others as octet-stream) and the slice data[offset, offset + length) to send. Made
 * through RequestLimiter. HttpSender.send resends the packet while shouldRetry allows it.
 */
public class NetPacket {

    /**
     * Sends in all, the first one included.
     */
    private static final int MAX_TRIES = 3;

    private final String url;
    private final int type;
    public final byte[] data;
    public final int offset;
    public final int length;

    /**
     * Sends made so far (the first send counts as 1).
     */
    private int tries = 1;

    /**
     * The whole array is sent.
     *
     * @throws IllegalArgumentException when srcData is null
     */
    public NetPacket(String url, int type, byte[] srcData) {
        this(url, type, srcData, 0, srcData == null ? 0 : srcData.length);
    }

    /**
     * @throws IllegalArgumentException when srcData is null or the slice lies outside it
     */
    public NetPacket(String url, int type, byte[] srcData, int offset, int length) {
        if (srcData == null) {
            throw new IllegalArgumentException("no data");
        }
        if (offset < 0 || length < 0 || offset + length > srcData.length) {
            throw new IllegalArgumentException("slice " + offset + "+" + length + " outside " + srcData.length);
        }
        this.url = url;
        this.type = type;
        this.data = srcData;
        this.offset = offset;
        this.length = length;
    }

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    /**
     * Called after a failed send: true (and one more send counted) while fewer than three sends
     * were made.
     */
    public boolean shouldRetry() {
        if (tries < MAX_TRIES) {
            tries++;
            return true;
        }
        return false;
    }

    /**
     * The number of sends made for this packet, recorded by the callers once it is done.
     */
    public int getActionId() {
        return tries;
    }
}
