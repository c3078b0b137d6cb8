/*
 * Encodes an optional list of strings at tag 0. writeTo leaves the tag out when names is null.
 */
package app.messages;

import java.util.ArrayList;

public final class NameList extends com.qq.taf.jce.PrileLia {

    public ArrayList<String> names = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (names != null)
        _os.write(names, 0);

    }

    static ArrayList<String> defaultNames;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // The single empty-string entry marks the element type as String for the list read.
        if (defaultNames == null) {
            defaultNames = new ArrayList<String>();
            defaultNames.add(""); 
        }
        names = (ArrayList<String>) _is.read((Object) defaultNames, 0, false);
    }
}
