/*
 * Holds one required list of strings at tag 0 of a JCE stream.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class StringListHolder extends PrileLia {
    static ArrayList<String> cache_labels = new ArrayList<>();
    public ArrayList<String> labels = null;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.labels, 0);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.labels = (ArrayList<String>) jceis.read((Object) cache_labels, 0, true);
    }


    static {
        // Seeds the prototype with an empty string so that the tag 0 list read knows its element
        // type. It runs once, when the class loads, before any instance exists.
        cache_labels.add("");
    }

}
