package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of cmd 7195: result code and server message.
 * Field tags are assigned in declaration order.
 */
public final class CreateFolderResponse extends PrileLia {
    public int code = 0;
    public String message = "";

    public CreateFolderResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(code, 0);
        if (message != null) {
            os.write(message, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        code = is.read(code, 0, false);
        message = is.readString(1, false);
    }
}
