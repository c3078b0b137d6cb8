/*
 * Wraps one required HeaderInfo struct at tag 0 for JCE encoding and decoding.
 */
package app.messages;

import app.jce.HeaderInfo;

public final class AuxHolder extends com.qq.taf.jce.PrileLia {

    public HeaderInfo aux = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(aux, 0);
    }

    static HeaderInfo defaultAux;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Created lazily and then shared by all reads to tell the stream which struct type to
        // decode.
        if (defaultAux == null) {
            defaultAux = new HeaderInfo();
        }
        aux = (HeaderInfo) _is.read(defaultAux, 0, true);
    }
}
