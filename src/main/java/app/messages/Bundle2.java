/*
 * Carries a required ConfigMessage at tag 0 and a required byte array at tag 1. Both are written
 * without null checks.
 */
package app.messages;

public final class Bundle2 extends com.qq.taf.jce.PrileLia {

    public ConfigMessage config = null;
    public byte[] blob = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(config, 0);
        _os.write(blob, 1);
    }

    static ConfigMessage defaultConfig;
    static byte[] defaultBlob;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (defaultConfig == null) {
            defaultConfig = new ConfigMessage();
        }
        config = (ConfigMessage) _is.read(defaultConfig, 0, true);
        // The placeholder only steers read to the byte-array overload. Tag 1 is required, so a
        // stream without it fails to decode.
        if (defaultBlob == null) {
            defaultBlob = new byte[1];
            defaultBlob[0] = 0;
        }
        blob = _is.read(defaultBlob, 1, true);
    }
}
