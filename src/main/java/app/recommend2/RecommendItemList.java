/*
 * Holds one list of recommended items as a Jce record, and is the unit that RecommendInfoCache
 * caches. cid supplies the key in putAllItemLists, and expire, -1 for never or else a millisecond
 * deadline, decides when the list is dropped. Tags 0 and 1 are read as required; context, cid and
 * expire are optional.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RecommendItemList extends PrileLia implements Cloneable {
    public String itemListId = "";
    public ArrayList<RecommendItem> vecItem = null;
    public Map<String, String> context = null;
    public int cid = 0;
    /**
     * Left at 0, the list counts as already expired, so RecommendInfoCache never stores it.
     */
    public long expire = 0;
    /**
     * defaultItems and defaultContext are type samples for stream.read at tags 1 and 2. The static
     * block puts one RecommendItem in the first and one String-to-String entry in the second.
     */
    static ArrayList<RecommendItem> defaultItems = new ArrayList();
    static Map<String, String> defaultContext = new HashMap();

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.itemListId, "itemListId");
        displayer.display(this.vecItem, "vecItem");
        displayer.display(this.context, "context");
        displayer.display(this.cid, "cid");
        displayer.display(this.expire, "expire");
    }

    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(this.itemListId, true);
        displayer.displaySimple(this.vecItem, true);
        displayer.displaySimple(this.context, true);
        displayer.displaySimple(this.cid, true);
        displayer.displaySimple(this.expire, false);
    }

    /**
     * Null gives false; otherwise all five fields are compared via JceUtil.equals.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            RecommendItemList other = (RecommendItemList)obj;
            return JceUtil.equals(this.itemListId, other.itemListId) && JceUtil.equals(this.vecItem, other.vecItem) && JceUtil.equals(this.context, other.context) && JceUtil.equals(this.cid, other.cid) && JceUtil.equals(this.expire, other.expire);
        }
    }

    /**
     * Returns 0 after printing a stack trace, on every call.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void readFrom(JceInputStream stream) {
        this.itemListId = stream.readString(0, true);
        this.vecItem = (ArrayList)stream.read(defaultItems, 1, true);
        this.context = (Map)stream.read(defaultContext, 2, false);
        this.cid = stream.read(this.cid, 3, false);
        this.expire = stream.read(this.expire, 4, false);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.itemListId, 0);
        stream.write(this.vecItem, 1);
        // A null context is omitted; tag 2 is optional in readFrom, so the list still reads back.
        if (this.context != null) {
            stream.write(this.context, 2);
        }

        stream.write(this.cid, 3);
        stream.write(this.expire, 4);
    }

    static {
        RecommendItem item = new RecommendItem();
        defaultItems.add(item);
        defaultContext.put("", "");
    }
}
