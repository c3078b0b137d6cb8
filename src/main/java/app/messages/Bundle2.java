package app.messages;

public final class Bundle2 extends com.b.b.a.f_2 {

    public ConfigMessage config = null;
    public byte[] blob = null;

    /**
     * Blob is written with no null check and read with true, unlike the optional byte arrays in
     * other messages.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(config, 0);
        _os.a(blob, 1);
    }

    static ConfigMessage defaultConfig;
    static byte[] defaultBlob;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created once and shared by all reads.
        if (defaultConfig == null) {
            defaultConfig = new ConfigMessage();
        }
        config = (ConfigMessage) _is.a(defaultConfig, 0, true);
        if (defaultBlob == null) {
            defaultBlob = new byte[1];
            defaultBlob[0] = 0;
        }
        blob = (byte[]) _is.a(defaultBlob, 1, true);
    }
}
