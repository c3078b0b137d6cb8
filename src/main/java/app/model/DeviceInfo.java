/*
 * Encodes device fields as JCE tags 0 to 11, and only the model string at tag 0 is required on
 * read. writeTo skips each nullable string or list that is null, while the numeric fields at tags
 * 6 to 10 are always written. readFrom reads every tag in the same ascending order that writeTo
 * uses.
 */
package app.model;

import java.util.ArrayList;

public final class DeviceInfo extends com.qq.taf.jce.PrileLia {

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
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(model, 0);
        if (null != osVersion) {
            _os.write(osVersion, 1);
        }
        if (null != brand) {
            _os.write(brand, 2);
        }
        if (null != imei) {
            _os.write(imei, 3);
        }
        if (null != mac) {
            _os.write(mac, 4);
        }
        // A null tags list leaves tag 5 out of the stream entirely.
        if (null != tags) {
            _os.write(tags, 5);
        }
        _os.write(width, 6);
        // kind goes out as a single byte at tag 7, between the two short fields.
        _os.write(kind, 7);
        _os.write(height, 8);
        _os.write(density, 9);
        _os.write(flags, 10);
        if (null != extra) {
            _os.write(extra, 11);
        }
    }

    static ArrayList<Integer> defaultTags;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        model = _is.readString(0, true);
        osVersion = _is.readString(1, false);
        brand = _is.readString(2, false);
        imei = _is.readString(3, false);
        mac = _is.readString(4, false);
        if (null == defaultTags) {
            defaultTags = new ArrayList<Integer>();
            defaultTags.add(0);
        }
        // The one-element Integer list is built on the first read and then reused by every later
        // read as the element-type template.
        tags = (ArrayList<Integer>) _is.read((Object) defaultTags, 5, false);
        // Each optional numeric read passes in the field's current value as the fallback. If the
        // tag is absent the field keeps that value, which is 0 on a new instance.
        width = _is.read(width, 6, false);
        kind = _is.read(kind, 7, false);
        height = _is.read(height, 8, false);
        density = _is.read(density, 9, false);
        flags = _is.read(flags, 10, false);
        extra = _is.readString(11, false);
    }
}
