package QQShiftMatchTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * First message on a new connection: a request (authReq) with the asking phone's
 * name (disp), or the answer to one (authResp: accepted or not).
 * Field tags are assigned in declaration order.
 */
public final class IdentityPackage extends PrileLia {

    public MachineInfo machineInfo = null;
    public SoftInfo softInfo = null;
    public boolean authReq = false;
    public boolean authResp = false;
    public String disp = "";

    public IdentityPackage() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (machineInfo != null) {
            _os.write(machineInfo, 0);
        }
        if (softInfo != null) {
            _os.write(softInfo, 1);
        }
        _os.write(authReq, 2);
        _os.write(authResp, 3);
        if (disp != null) {
            _os.write(disp, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        machineInfo = (MachineInfo) _is.read(cache_machineInfo, 0, false);
        softInfo = (SoftInfo) _is.read(cache_softInfo, 1, false);
        authReq = _is.read(authReq, 2, false);
        authResp = _is.read(authResp, 3, false);
        disp = _is.readString(4, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(authReq ? 1 : 0, "authReq");
        _ds.display(authResp ? 1 : 0, "authResp");
        _ds.display(disp, "disp");
    }

    static MachineInfo cache_machineInfo;
    static SoftInfo cache_softInfo;

    static {
        cache_machineInfo = new MachineInfo();
        cache_softInfo = new SoftInfo();
    }
}
