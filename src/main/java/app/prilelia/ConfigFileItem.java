/*
 * JCE struct of four strings on tags 0 to 3. They are written with no null checks and all are
 * required on read, so every field must be non-null before writeTo, and a stream missing any of
 * these tags fails to decode.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ConfigFileItem extends PrileLia {

    public String itemId = "";

    public String itemName = "";

    public String itemValue = "";

    public String itemDesc = "";

    public ConfigFileItem() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(itemId, 0);
        _os.write(itemName, 1);
        _os.write(itemValue, 2);
        _os.write(itemDesc, 3);
    }

    public void readFrom(JceInputStream _is) {
        this.itemId = _is.readString(0, true);
        this.itemName = _is.readString(1, true);
        this.itemValue = _is.readString(2, true);
        this.itemDesc = _is.readString(3, true);
    }
}
