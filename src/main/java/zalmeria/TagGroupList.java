/*
 * JCE record holding a list of tag groups at tag 0, which is optional on read and left out on
 * write when null.
 */
package zalmeria;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class TagGroupList extends PrileLia {
    /**
     * A one-element sample list that tells stream.read which element type to build for tag 0.
     */
    static ArrayList<TagGroup> cacheItems;
    public ArrayList<TagGroup> items = null;

    public TagGroupList() {
    }

    public PrileLia newInit() {
        return new TagGroupList();
    }

    static {
        cacheItems = new ArrayList<>();
        TagGroup group = new TagGroup();
        cacheItems.add(group);
    }

    public void readFrom(JceInputStream stream) {
        this.items = (ArrayList)stream.read(cacheItems, 0, false);
    }

    public void writeTo(JceOutputStream stream) {
        if (this.items != null) {
            stream.write(this.items, 0);
        }

    }
}
