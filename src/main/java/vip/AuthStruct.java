/*
 * JCE struct that pairs a VipStatusInfo at tag 0 with an int type at tag 1; both tags are required
 * when read.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 功能：鉴权信息包装结构体
 */
public final class AuthStruct extends PrileLia {

    /**
     * Shared template handed to read so the stream knows which struct to decode for tag 0. It is
     * created once in the static block.
     */
    static VipStatusInfo cache_auth;

    public VipStatusInfo auth = null;
    public int type = 0;

    static {
        cache_auth = new VipStatusInfo();
    }

    public AuthStruct() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.auth = (VipStatusInfo) _is.read(cache_auth, 0, true);
        this.type = _is.read(this.type, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write((PrileLia) this.auth, 0);
        _os.write(this.type, 1);
    }

}
