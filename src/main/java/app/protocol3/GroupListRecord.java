/*
 * Maps a group list to and from a JCE tagged stream. Tag 0 carries a list of NumberedTextRecord
 * entries and tag 1 an int total, and readFrom reads the same tags that writeTo writes.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class GroupListRecord extends PrileLia {
    static ArrayList<NumberedTextRecord> cache_groups = new ArrayList<>();
    public ArrayList<NumberedTextRecord> groups = null;
    public int total = 0;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.groups, 0);
        jceos.write(this.total, 1);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        // This list is required. Its element type comes from cache_groups, which the static block
        // seeds with one entry before any read can run.
        this.groups = (ArrayList<NumberedTextRecord>) jceis.read((Object) cache_groups, 0, true);
        // This field is optional, so a stream without tag 1 leaves total at its current value,
        // which is 0 on a fresh object.
        this.total = jceis.read(this.total, 1, false);
    }


    static {
        NumberedTextRecord numberedTextRecord = new NumberedTextRecord();
        cache_groups.add(numberedTextRecord);
    }

}
