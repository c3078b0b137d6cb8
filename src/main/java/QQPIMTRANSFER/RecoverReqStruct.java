package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The body of a recommend request before it is compressed into RecoverObterelReq.reqData: the
 * phone and app, and the hardware with the installed apps.
 * Field tags are assigned in declaration order.
 */
public final class RecoverReqStruct extends PrileLia {

    public MobileInfo mobileInfo = null;
    public TerminalInfo terminalInfo = null;

    static MobileInfo cache_mobileInfo;
    static TerminalInfo cache_terminalInfo;

    public RecoverReqStruct() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (mobileInfo != null) {
            _os.write(mobileInfo, 0);
        }
        if (terminalInfo != null) {
            _os.write(terminalInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_mobileInfo == null) {
            cache_mobileInfo = new MobileInfo();
        }
        mobileInfo = (MobileInfo) _is.read((PrileLia) cache_mobileInfo, 0, false);
        if (cache_terminalInfo == null) {
            cache_terminalInfo = new TerminalInfo();
        }
        terminalInfo = (TerminalInfo) _is.read((PrileLia) cache_terminalInfo, 1, false);
    }
}
