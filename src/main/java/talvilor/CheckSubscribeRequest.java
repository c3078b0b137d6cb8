/*
 * JCE request message with six tagged fields, tags 0 to 5, read and written in tag order;
 * SharkApi.checkWXMPSubscribe fills it and sends it with the value 4643 as cmd.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class CheckSubscribeRequest extends PrileLia {

    /**
     * checkWXMPSubscribe never sets status or reserved, so those go out as 0 and "" unless a
     * caller changes them.
     */
    public int     status          = 0;
    public int     requestIdType   = 0;
    public String  requestId       = "";
    public String  appName         = "";
    public String  targetAppId     = "";
    public String  reserved        = "";

    public CheckSubscribeRequest() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Each tag is read with the required flag false, matching the optional declarations in the
        // struct description below.
        this.status = _is.read(this.status, 0, false);
        this.requestIdType = _is.read(this.requestIdType, 1, false);
        this.requestId = _is.readString(2, false);
        this.appName = _is.readString(3, false);
        this.targetAppId = _is.readString(4, false);
        this.reserved = _is.readString(5, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.status, 0);
        _os.write(this.requestIdType, 1);
        // A null string is skipped rather than written, so that tag is absent from the encoded
        // message; the two ints are always written.
        if (this.requestId != null) {
            _os.write(this.requestId, 2);
        }
        if (this.appName != null) {
            _os.write(this.appName, 3);
        }
        if (this.targetAppId != null) {
            _os.write(this.targetAppId, 4);
        }
        if (this.reserved != null) {
            _os.write(this.reserved, 5);
        }
    }
}

/**
struct CheckSubscribeRequest
{
    0 optional int status = 0;
    1 optional int requestIdType = 0;
    2 optional string requestId = "";
    3 optional string appName = "";
    4 optional string targetAppId = "";
    5 optional string reserved = "";


};
 */
