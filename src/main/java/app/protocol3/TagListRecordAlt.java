/*
 * Encodes a title, a description and a list of strings under tags 0, 1 and 2. It reads each back
 * as required, so readFrom fails on a stream missing any of them.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class TagListRecordAlt extends PrileLia {
    static ArrayList<String> cache_tags = new ArrayList<>();
    public String title = "";
    public String description = "";
    public ArrayList<String> tags = null;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.title, 0);
        jceos.write(this.description, 1);
        jceos.write(this.tags, 2);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.title = jceis.readString(0, true);
        this.description = jceis.readString(1, true);
        this.tags = (ArrayList<String>) jceis.read((Object) cache_tags, 2, true);
    }


    static {
        // Adds the single element that tells the tag 2 list read to decode strings. It runs once
        // at class load, before any instance can call readFrom.
        cache_tags.add("");
    }

}
