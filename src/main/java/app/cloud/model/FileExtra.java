package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Extra data of a cloud file that travels with its requests: count and label, as ItemDetail
 * carries them.
 * Field tags are assigned in declaration order.
 */
public final class FileExtra extends PrileLia {
    public int count = 0;
    public String label = "";

    public FileExtra() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(count, 0);
        if (label != null) {
            os.write(label, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        count = is.read(count, 0, false);
        label = is.readString(1, false);
    }
}
