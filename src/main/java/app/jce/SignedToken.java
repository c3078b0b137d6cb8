package app.jce;

public final class SignedToken extends com.b.b.a.f_2 {

    public TokenInfo tokenInfo = null;
    public byte[] signature = null;

    static TokenInfo tokenTemplate;
    static byte[] zeroBytes;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.tokenInfo, 0);
        output.a(this.signature, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // The template is built on the first read and then shared by every later SignedToken read.
        if (tokenTemplate == null) {
            tokenTemplate = new TokenInfo();
        }
        this.tokenInfo = (TokenInfo) input.a(tokenTemplate, 0, true);
        if (zeroBytes == null) {
            // This one-element array holding 0 is created once and reused.
            zeroBytes = new byte[1];
            zeroBytes[0] = 0;
        }
        this.signature = (byte[]) input.a(zeroBytes, 1, true);
    }
}
