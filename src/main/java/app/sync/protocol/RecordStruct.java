/*
 * JCE record of twenty-two tagged fields, tags 0 through 21 in declaration order, made up of
 * strings, bytes, ints, a byte array and a long. Only appId is required on read; every other tag
 * is optional. The constructor's defaults matter because each numeric read passes the current
 * value as its fallback. As a result, a fresh instance keeps -1 in the fields that default to it
 * when their tags are missing.
 */
package app.sync.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class RecordStruct extends PrileLia {

    static int cache_type;

    /**
     * One-byte array prototype that makes tag 17 decode as a byte array.
     */
    static byte[] cache_status = new byte[1];

    public int appId;

    public String name;

    public int type;

    public String description;

    public byte flag;

    public int cycle;

    public int step;

    public int index;

    public byte mode;

    public int sourceId;

    public int level;

    public String title;

    public int count;

    public String url;

    public String imageUrl;

    public int startDay;

    public int endDay;

    public byte[] status;

    public String message;

    public int rank;

    public int score;

    public long timestamp;

    /**
     * Sentinel defaults: type, cycle, step, index, startDay, endDay and rank start at -1, flag
     * starts at 1, and the rest start at zero, empty strings or null.
     */
    public RecordStruct() {
        appId = 0;
        name = "";
        type = -1;
        description = "";
        flag = (byte) 1;
        cycle = -1;
        step = -1;
        index = -1;
        mode = (byte) 0;
        sourceId = 0;
        level = 0;
        title = "";
        count = 0;
        url = "";
        imageUrl = "";
        startDay = -1;
        endDay = -1;
        status = null;
        message = "";
        rank = -1;
        score = 0;
        timestamp = 0;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(appId, 0);
        // Strings and status are written only when non-null, which leaves their tags out; numeric
        // tags are always written.
        if (null != name) {
            jceOutputStream.write(name, 1);
        }
        jceOutputStream.write(type, 2);
        if (null != description) {
            jceOutputStream.write(description, 3);
        }
        jceOutputStream.write(flag, 4);
        jceOutputStream.write(cycle, 5);
        jceOutputStream.write(step, 6);
        jceOutputStream.write(index, 7);
        jceOutputStream.write(mode, 8);
        jceOutputStream.write(sourceId, 9);
        jceOutputStream.write(level, 10);
        if (null != title) {
            jceOutputStream.write(title, 11);
        }
        jceOutputStream.write(count, 12);
        if (null != url) {
            jceOutputStream.write(url, 13);
        }
        if (null != imageUrl) {
            jceOutputStream.write(imageUrl, 14);
        }
        jceOutputStream.write(startDay, 15);
        jceOutputStream.write(endDay, 16);
        if (null != status) {
            jceOutputStream.write(status, 17);
        }
        if (null != message) {
            jceOutputStream.write(message, 18);
        }
        jceOutputStream.write(rank, 19);
        jceOutputStream.write(score, 20);
        jceOutputStream.write(timestamp, 21);
    }

    /**
     * A reused instance keeps its earlier value for any optional numeric tag absent from the new
     * input, because each read falls back to the current field.
     */
    @Override
    public void readFrom(JceInputStream jceInputStream) {
        appId = jceInputStream.read(appId, 0, true);
        name = jceInputStream.readString(1, false);
        type = jceInputStream.read(type, 2, false);
        description = jceInputStream.readString(3, false);

        // flag and mode use the byte overload of read, matching their byte fields.
        flag = jceInputStream.read(flag, 4, false);
        cycle = jceInputStream.read(cycle, 5,false);
        step = jceInputStream.read(step, 6, false);
        index = jceInputStream.read(index, 7, false);

        mode = jceInputStream.read(mode, 8, false);
        sourceId = jceInputStream.read(sourceId, 9, false);
        level = jceInputStream.read(level, 10, false);

        title = jceInputStream.readString(11, false);

        count = jceInputStream.read(count, 12, false);

        url = jceInputStream.readString(13, false);
        imageUrl = jceInputStream.readString(14, false);

        startDay = jceInputStream.read(startDay, 15, false);
        endDay = jceInputStream.read(endDay, 16, false);
        // status is decoded through cache_status, so its type comes from the prototype rather than
        // from the field.
        status = jceInputStream.read(cache_status, 17, false);
        message = jceInputStream.readString(18, false);
        rank = jceInputStream.read(rank, 19, false);
        score = jceInputStream.read(score, 20,false);
        timestamp = jceInputStream.read(timestamp, 21, false);
    }

}
