/*
 * Describes a device record of seventeen fields serialised under JCE tags 0 to 16, in ascending
 * order. Tags 0 to 3 (code, name, owner, level) are required on read, and every other tag is
 * optional. readFrom passes each numeric field's current value as its default, so a missing tag
 * leaves that field as it was. The list and byte-array templates are built on the first read and
 * then reused.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class DeviceProfile extends PrileLia {    public DeviceProfile()
    {
        // version starts at 1, not 0, so reading a stream without tag 8 into a fresh object yields
        // 1.
        version = 1;
        tags = null;
        locale = "";
        count = 0;
        offset = 0;
        size = 0;
        payload = null;
        ratio = 0;
        checksum = 0;
        model = "";
        code = 0;
        level = 0;
        width = 0;
        height = 0;
        density = 0;
        name = "";
        owner = "";
    }    public int code;
    public String name;
    public String owner;
    public int level;
    public String model;
    public int width;
    public int height;
    public int density;
    public int version;
    public ArrayList<String> tags;
    public String locale;
    public int count;
    public int offset;
    public int size;
    public byte payload[];
    public int ratio;
    public int checksum;

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(code, 0);
        jceoutputstream.write(name, 1);
        jceoutputstream.write(owner, 2);
        jceoutputstream.write(level, 3);
        // Null reference fields are left out. The ints and the name and owner strings are written
        // unconditionally.
        if(model != null)
            jceoutputstream.write(model, 4);
        jceoutputstream.write(width, 5);
        jceoutputstream.write(height, 6);
        jceoutputstream.write(density, 7);
        jceoutputstream.write(version, 8);
        if(tags != null)
            jceoutputstream.write(tags, 9);
        if(locale != null)
            jceoutputstream.write(locale, 10);
        jceoutputstream.write(count, 11);
        jceoutputstream.write(offset, 12);
        jceoutputstream.write(size, 13);
        if(payload != null)
            jceoutputstream.write(payload, 14);
        jceoutputstream.write(ratio, 15);
        jceoutputstream.write(checksum, 16);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        code = jceinputstream.read(code, 0, true);
        name = jceinputstream.readString(1, true);
        owner = jceinputstream.readString(2, true);
        level = jceinputstream.read(level, 3, true);
        model = jceinputstream.readString(4, false);
        width = jceinputstream.read(width, 5, false);
        height = jceinputstream.read(height, 6, false);
        density = jceinputstream.read(density, 7, false);
        version = jceinputstream.read(version, 8, false);
        // The tags template is created on first use. Its single empty string marks the elements of
        // tag 9 as strings for the decoder.
        if(defaultTags == null)
        {
            ArrayList<String> template = new ArrayList<>();
            template.add("");
            defaultTags = template;
        }
        tags = (ArrayList)jceinputstream.read(defaultTags, 9, false);
        locale = jceinputstream.readString(10, false);
        count = jceinputstream.read(count, 11, false);
        offset = jceinputstream.read(offset, 12, false);
        size = jceinputstream.read(size, 13, false);
        // Same first-use set-up for the byte-array template; its one zero byte only signals the
        // type of tag 14.
        if(defaultPayload == null)
        {
            defaultPayload = new byte[1];
            defaultPayload[0] = 0;
        }
        payload = jceinputstream.read(defaultPayload, 14, false);
        ratio = jceinputstream.read(ratio, 15, false);
        checksum = jceinputstream.read(checksum, 16, false);
    }

    static volatile ArrayList<String> defaultTags;
    static byte defaultPayload[];
}
