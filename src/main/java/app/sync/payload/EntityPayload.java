package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Payload of an uploaded file item: md5, remark, upload status and upload URL.
 * Field tags are assigned in declaration order.
 */
public final class EntityPayload extends PrileLia {

    public String md5 = "";
    public String remark = "";
    public int status = 0;
    public String uploadUrl = "";

    public EntityPayload() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (md5 != null) {
            _os.write(md5, 0);
        }
        if (remark != null) {
            _os.write(remark, 1);
        }
        _os.write(status, 2);
        if (uploadUrl != null) {
            _os.write(uploadUrl, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        md5 = _is.readString(0, false);
        remark = _is.readString(1, false);
        status = _is.read(status, 2, false);
        uploadUrl = _is.readString(3, false);
    }
}
