package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import protocol.AccountInfo2;

/**
 * Request of cmd 7195: the account header and the name of the folder to create.
 * Field tags are assigned in declaration order.
 */
public final class CreateFolderRequest extends PrileLia {
    static AccountInfo2 cache_header;

    static {
        cache_header = new AccountInfo2();
    }

    public AccountInfo2 header = null;
    public String folderName = "";

    public CreateFolderRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (header != null) {
            os.write(header, 0);
        }
        if (folderName != null) {
            os.write(folderName, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        header = (AccountInfo2) is.read(cache_header, 0, false);
        folderName = is.readString(1, false);
    }
}
