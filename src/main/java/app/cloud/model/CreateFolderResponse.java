package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of cmd 7195: result code, server message and the new folder's stamp.
 * Field tags are assigned in declaration order.
 */
public final class CreateFolderResponse extends PrileLia {
    public int code = 0;
    public String message = "";
    public long stamp = 0L;

    public CreateFolderResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(code, 0);
        if (message != null) {
            os.write(message, 1);
        }
        os.write(stamp, 2);
    }

    @Override
    public void readFrom(JceInputStream is) {
        code = is.read(code, 0, false);
        message = is.readString(1, false);
        stamp = is.read(stamp, 2, false);
    }
}
