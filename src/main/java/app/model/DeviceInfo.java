package app.model;

import java.util.ArrayList;

/**
 * Only model (tag 0) is read with true; tags 1 to 11 are all read with false.
 */
public final class DeviceInfo extends com.b.b.a.f_2 {

    public String model = "";

    public String osVersion = "";

    public String brand = "";

    public String imei = "";

    public String mac = "";

    public ArrayList<Integer> tags = null;

    // s16
    public short width = 0;

    public byte kind = 0;

    // s16
    public short height = 0;

    // s16
    public short density = 0;

    public int flags = 0;

    public String extra = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(model, 0);
        // The strings and tags are skipped when null, while width, kind, height, density and flags
        // are always written.
        if (null != osVersion) {
            _os.a(osVersion, 1);
        }
        if (null != brand) {
            _os.a(brand, 2);
        }
        if (null != imei) {
            _os.a(imei, 3);
        }
        if (null != mac) {
            _os.a(mac, 4);
        }
        if (null != tags) {
            _os.a(tags, 5);
        }
        _os.a(width, 6);
        // kind is a byte and goes through b, matching the byte cast when it is read.
        _os.b(kind, 7);
        _os.a(height, 8);
        _os.a(density, 9);
        _os.a(flags, 10);
        if (null != extra) {
            _os.a(extra, 11);
        }
    }

    static ArrayList<Integer> defaultTags;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        model = (String) _is.a(0, true);
        osVersion = (String) _is.a(1, false);
        brand = (String) _is.a(2, false);
        imei = (String) _is.a(3, false);
        mac = (String) _is.a(4, false);
        // Holds a single 0. It is built once and then shared by every DeviceInfo read of tag 5.
        if (null == defaultTags) {
            defaultTags = new ArrayList<Integer>();
            defaultTags.add(0);
        }
        tags = (ArrayList<Integer>) _is.a((Object) defaultTags, 5, false);
        width = (short) _is.a(width, 6, false);
        kind = (byte) _is.a(kind, 7, false);
        height = (short) _is.a(height, 8, false);
        density = (short) _is.a(density, 9, false);
        flags = (int) _is.a(flags, 10, false);
        extra = (String) _is.a(11, false);
    }
}
