package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Upload request of one APK: account, file type, device guid, platform, app title and package,
 * file size, network type and file name.
 * Field tags are assigned in declaration order.
 */
public final class UploadFileInfoReq extends PrileLia {
    public String account = "";
    public int type = 0;
    public String guid = "";
    public String platform = "";
    public String title = "";
    public String packageName = "";
    public long size = 0L;
    public int networkType = 0;
    public String fileName = "";

    public UploadFileInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (account != null) {
            os.write(account, 0);
        }
        os.write(type, 1);
        if (guid != null) {
            os.write(guid, 2);
        }
        if (platform != null) {
            os.write(platform, 3);
        }
        if (title != null) {
            os.write(title, 4);
        }
        if (packageName != null) {
            os.write(packageName, 5);
        }
        os.write(size, 6);
        os.write(networkType, 7);
        if (fileName != null) {
            os.write(fileName, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        account = is.readString(0, false);
        type = is.read(type, 1, false);
        guid = is.readString(2, false);
        platform = is.readString(3, false);
        title = is.readString(4, false);
        packageName = is.readString(5, false);
        size = is.read(size, 6, false);
        networkType = is.read(networkType, 7, false);
        fileName = is.readString(8, false);
    }
}
