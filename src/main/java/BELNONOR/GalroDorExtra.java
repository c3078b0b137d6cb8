package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Push state the server hands back with cloud commands and push rules: return code, last push
 * sequence number and time, and the cached result code, flag and message.
 */
public final class GalroDorExtra extends PrileLia {

    public int retCode = 0;
    public String lastPushSeqNo = "";
    public int lastPushTime = 0;
    public int resultCode = 0;
    public int resultFlag = 0;
    public String message = "";

    public GalroDorExtra() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (lastPushSeqNo != null) {
            _os.write(lastPushSeqNo, 1);
        }
        _os.write(lastPushTime, 2);
        _os.write(resultCode, 3);
        _os.write(resultFlag, 4);
        if (message != null) {
            _os.write(message, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        lastPushSeqNo = _is.readString(1, false);
        lastPushTime = _is.read(lastPushTime, 2, false);
        resultCode = _is.read(resultCode, 3, false);
        resultFlag = _is.read(resultFlag, 4, false);
        message = _is.readString(5, false);
    }
}
