package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * What apps, topics and links of a recommend reply show alike: name, logo, picture, operation
 * text, description, whether it sits at the top, its view type and recommend type.
 * Field tags are assigned in declaration order.
 */
public final class TopicComm extends PrileLia {

    public String name = "";
    public String logoUrl = "";
    public String pictureUrl = "";
    public String operation = "";
    public String description = "";
    public boolean posIsUp = false;
    public int viewType = 0;
    public int recommend = 0;

    public TopicComm() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (logoUrl != null) {
            _os.write(logoUrl, 1);
        }
        if (pictureUrl != null) {
            _os.write(pictureUrl, 2);
        }
        if (operation != null) {
            _os.write(operation, 3);
        }
        if (description != null) {
            _os.write(description, 4);
        }
        _os.write(posIsUp, 5);
        _os.write(viewType, 6);
        _os.write(recommend, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        logoUrl = _is.readString(1, false);
        pictureUrl = _is.readString(2, false);
        operation = _is.readString(3, false);
        description = _is.readString(4, false);
        posIsUp = _is.read(posIsUp, 5, false);
        viewType = _is.read(viewType, 6, false);
        recommend = _is.read(recommend, 7, false);
    }
}
