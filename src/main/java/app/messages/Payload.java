package app.messages;

public final class Payload extends com.b.b.a.f_2 {

    public byte[] key = null;
    public KeyPayload payload = null;

    /**
     * Both fields are optional. Each one is left out when null, and both are read with false.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        if (key != null)
        _os.a(key, 0);
        if (payload != null)
        _os.a(payload, 1);
    }

    static byte[] defaultKeyBytes;
    static KeyPayload defaultPayloadValue;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // A one-byte array and an empty KeyPayload, each made once and shared across reads.
        if (defaultKeyBytes == null) {
            defaultKeyBytes = new byte[1];
            defaultKeyBytes[0] = 0;
        }
        key = (byte[]) _is.a(defaultKeyBytes, 0, false);
        if (defaultPayloadValue == null) {
            defaultPayloadValue = new KeyPayload();
        }
        payload = (KeyPayload) _is.a(defaultPayloadValue, 1, false);
    }
}
