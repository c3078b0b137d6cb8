package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Header of one synced record: the operation (1 add, 2 modify, 3 delete; 0 unchanged), the
 * product, the server dataId, the record's version and the md5 of its serialized body.
 * Field tags are assigned in declaration order.
 */
public final class SyncDataHeader extends PrileLia {

    public int operation = 0;
    public int productId = 0;
    public long dataId = 0L;
    public long dataVersion = 0L;
    public String md5 = "";

    public SyncDataHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(operation, 0);
        _os.write(productId, 1);
        _os.write(dataId, 2);
        _os.write(dataVersion, 3);
        if (md5 != null) {
            _os.write(md5, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        operation = _is.read(operation, 0, false);
        productId = _is.read(productId, 1, false);
        dataId = _is.read(dataId, 2, false);
        dataVersion = _is.read(dataVersion, 3, false);
        md5 = _is.readString(4, false);
    }
}
