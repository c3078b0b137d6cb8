/*
 * Tag group record serialised with a JCE stream. It holds a name at tag 0, a numeric id at tag 1,
 * a note at tag 2 and a map of BigRecord details at tag 3, and each is optional when read. writeTo
 * skips null strings, a null map and a zero id.
 */
package zalmeria;

import app.jce.struct.BigRecord;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

public final class TagGroup extends PrileLia {
    /**
     * A one-entry sample map passed to stream.read to give the element types of field 3.
     */
    static Map<String, BigRecord> cacheDetails;
    public String tagName = "";
    public long tagId = 0;
    public String note = "";
    public Map<String, BigRecord> details = null;

    public TagGroup() {
    }

    /**
     * Gives the stream a fresh empty instance to fill.
     */
    public PrileLia newInit() {
        return new TagGroup();
    }

    static {
        cacheDetails = new HashMap<>();
        BigRecord detail = new BigRecord();
        cacheDetails.put("", detail);
    }

    public void readFrom(JceInputStream stream) {
        this.tagName = stream.readString(0, false);
        // The current tagId is passed as the default for when tag 1 is absent.
        this.tagId = stream.read(this.tagId, 1, false);
        this.note = stream.readString(2, false);
        this.details = (Map)stream.read(cacheDetails, 3, false);
    }

    public void writeTo(JceOutputStream stream) {
        if (this.tagName != null) {
            stream.write(this.tagName, 0);
        }

        if (this.tagId != 0L) {
            stream.write(this.tagId, 1);
        }

        if (this.note != null) {
            stream.write(this.note, 2);
        }

        if (this.details != null) {
            stream.write(this.details, 3);
        }

    }
}
