/*
 * Carries an optional byte-array key at tag 0 and an optional KeyPayload struct at tag 1. writeTo
 * omits either one when it is null, matching their optional reads.
 */
package app.messages;

public final class Payload extends com.qq.taf.jce.PrileLia {

    public byte[] key = null;
    public KeyPayload payload = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (key != null)
        _os.write(key, 0);
        if (payload != null)
        _os.write(payload, 1);
    }

    static byte[] defaultKeyBytes;
    static KeyPayload defaultPayloadValue;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Both placeholders are created once and shared. They only tell read which overload and
        // struct type to decode.
        if (defaultKeyBytes == null) {
            defaultKeyBytes = new byte[1];
            defaultKeyBytes[0] = 0;
        }
        key = (byte[]) _is.read(defaultKeyBytes, 0, false);
        if (defaultPayloadValue == null) {
            defaultPayloadValue = new KeyPayload();
        }
        payload = (KeyPayload) _is.read(defaultPayloadValue, 1, false);
    }
}
