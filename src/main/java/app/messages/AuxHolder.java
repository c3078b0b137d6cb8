package app.messages;

public final class AuxHolder extends com.b.b.a.f_2 {

    public HeaderInfo aux = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(aux, 0);
    }

    /**
     * A default HeaderInfo built on the first read, kept separate from those in SessionInfo and
     * RecordMessage.
     */
    static HeaderInfo defaultAux;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        if (defaultAux == null) {
            defaultAux = new HeaderInfo();
        }
        aux = (HeaderInfo) _is.a(defaultAux, 0, true);
    }
}
