/*
 * JCE wrapper around an optional list of RecordStruct under tag 0.
 */
package app.sync.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class RecordListStruct extends PrileLia {

    public ArrayList<RecordStruct> entries;

    public RecordListStruct() {
        entries = null;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // A null list omits tag 0; reading treats the tag as optional, so the two directions stay
        // consistent.
        if (null != entries) {
            jceOutputStream.write(entries, 0);
        }
    }

    /**
     * A single default RecordStruct acts as the element prototype for decoding.
     */
    static ArrayList<RecordStruct> cache_days;

    static {
        cache_days = new ArrayList<>();
        RecordStruct defaultDay = new RecordStruct();
        cache_days.add(defaultDay);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        entries = (ArrayList<RecordStruct>) jceInputStream.read(cache_days, 0, false);
    }
}
