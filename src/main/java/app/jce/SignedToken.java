/*
 * Pairs a nested TokenInfo at tag 0 with a byte-array signature at tag 1; both are written and
 * both are required on read.
 */
package app.jce;

public final class SignedToken extends com.qq.taf.jce.PrileLia {

    public TokenInfo tokenInfo = null;
    public byte[] signature = null;

    static TokenInfo tokenTemplate;
    static byte[] zeroBytes;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.tokenInfo, 0);
        output.write(this.signature, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        // Both templates are created on the first call and then reused, and they steer the reader
        // to the right decode for each tag.
        if (tokenTemplate == null) {
            tokenTemplate = new TokenInfo();
        }
        this.tokenInfo = (TokenInfo) input.read(tokenTemplate, 0, true);
        if (zeroBytes == null) {
            zeroBytes = new byte[1];
            zeroBytes[0] = 0;
        }
        this.signature = input.read(zeroBytes, 1, true);
    }
}
