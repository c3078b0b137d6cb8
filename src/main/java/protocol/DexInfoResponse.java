package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The vendor channel's current dex: whether it is newer, where to get it and its checksum.
 * Field tags are assigned in declaration order.
 */
public final class DexInfoResponse extends PrileLia {

    public int code = 0;
    public boolean hasUpdate = false;
    public String downloadUrl = "";
    public String fileName = "";
    public String fileMd5 = "";
    public String dexVersion = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        _os.write(hasUpdate, 1);
        if (downloadUrl != null) {
            _os.write(downloadUrl, 2);
        }
        if (fileName != null) {
            _os.write(fileName, 3);
        }
        if (fileMd5 != null) {
            _os.write(fileMd5, 4);
        }
        if (dexVersion != null) {
            _os.write(dexVersion, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        hasUpdate = _is.read(hasUpdate, 1, false);
        downloadUrl = _is.read(downloadUrl, 2, false);
        fileName = _is.read(fileName, 3, false);
        fileMd5 = _is.read(fileMd5, 4, false);
        dexVersion = _is.read(dexVersion, 5, false);
    }
}
