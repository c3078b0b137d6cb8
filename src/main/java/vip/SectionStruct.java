/*
 * JCE-serializable section with a title, a description and a list of ItemStruct2 at tags 1, 2 and
 * 3. No field uses tag 0.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SectionStruct extends PrileLia {

    public SectionStruct() {
    }

    public String title = "";
    public String description = "";
    public ArrayList<ItemStruct2> items = null;

    @Override
    public PrileLia newInit() {
        return new SectionStruct();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(1, false);
        description = _is.readString(2, false);
        // The one-element template gives the stream the element type for the list.
        items = (ArrayList<ItemStruct2>) _is.read(template, 3, false);
    }

    static ArrayList<ItemStruct2> template = new ArrayList<>();

    static {
        template.add(new ItemStruct2());
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // The tags here must match readFrom, and null fields are left out.
        if (null != title) {
            _os.write(title, 1);
        }
        if (null != description) {
            _os.write(description, 2);
        }
        if (null != items) {
            _os.write(items, 3);
        }
    }
}
