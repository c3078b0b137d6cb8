package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfo extends PrileLia {

    /**
     * Tags 0 to 6 here must match readFrom, and changing one breaks reading data written earlier.
     */
    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(key1, 0);
        _os.write(key2, 1);
        _os.write(key3, 2);
        _os.write(key4, 3);
        _os.write(key5, 4);
        _os.write(level, 5);
        // Tag 6 is written only when extra is non-null, and readFrom treats it as optional.
        if (extra != null) {
            _os.write(extra, 6);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.key1 = _is.readString(0, true);
        this.key2 = _is.readString(1, true);
        this.key3 = _is.readString(2, true);
        this.key4 = _is.readString(3, true);
        this.key5 = _is.readString(4, true);
        // The current level serves as the default and type for tag 5.
        this.level = _is.read(this.level, 5, true);
        this.extra = _is.readString(6, false);
    }

    public String key1 = "";
    public String key2 = "";
    public String key3 = "";
    public String key4 = "";
    public String key5 = "";
    public int level = 0;
    public String extra = "";
}
