package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One app as the recommend request and reply carry it: certificate MD5 (verify and uid), package,
 * version name and code, installed flag (1 user app, 2 system app), size, name, apk MD5, and the
 * report stream and extra text the server hands back.
 * Field tags are assigned in declaration order.
 */
public final class SoftwareInfo extends PrileLia {

    public String software_verify = "";
    public String software_uid = "";
    public String software_name = "";
    public String software_version = "";
    public int software_versioncode = 0;
    public byte is_install = 0;
    public long software_size = 0L;
    public String productName = "";
    public String fmd5 = "";
    public String businessStream = "";
    public String ext = "";

    public SoftwareInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (software_verify != null) {
            _os.write(software_verify, 0);
        }
        if (software_uid != null) {
            _os.write(software_uid, 1);
        }
        if (software_name != null) {
            _os.write(software_name, 2);
        }
        if (software_version != null) {
            _os.write(software_version, 3);
        }
        _os.write(software_versioncode, 4);
        _os.write(is_install, 5);
        _os.write(software_size, 6);
        if (productName != null) {
            _os.write(productName, 7);
        }
        if (fmd5 != null) {
            _os.write(fmd5, 8);
        }
        if (businessStream != null) {
            _os.write(businessStream, 9);
        }
        if (ext != null) {
            _os.write(ext, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        software_verify = _is.readString(0, false);
        software_uid = _is.readString(1, false);
        software_name = _is.readString(2, false);
        software_version = _is.readString(3, false);
        software_versioncode = _is.read(software_versioncode, 4, false);
        is_install = _is.read(is_install, 5, false);
        software_size = _is.read(software_size, 6, false);
        productName = _is.readString(7, false);
        fmd5 = _is.readString(8, false);
        businessStream = _is.readString(9, false);
        ext = _is.readString(10, false);
    }
}
