package app.messages;

import java.util.ArrayList;

public final class NameList extends com.b.b.a.f_2 {

    public ArrayList<String> names = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        // Field 0 is left out when names is null, and readFrom reads it with false.
        if (names != null)
        _os.a(names, 0);

    }

    static ArrayList<String> defaultNames;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created on the first read, with one empty-string element, and shared by every NameList.
        if (defaultNames == null) {
            defaultNames = new ArrayList<String>();
            defaultNames.add(""); 
        }
        names = (ArrayList<String>) _is.a((Object) defaultNames, 0, false);
    }
}
