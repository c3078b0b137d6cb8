/*
 * Serializes one page of TimedItem entries under JCE tags 0 to 8, with an offset, start and end
 * bounds, maximum and update times, a more-pages flag, an optional DownloadRequest author and a
 * refreshed flag. Tags 0 to 6 are required on read. Author and refreshed are optional, and of
 * those only author is skipped on write when null.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class FeedPage extends PrileLia {

    static int defaultCount;
    /**
     * One-element list whose TimedItem is the per-entry prototype used when decoding tag 1.
     */
    static ArrayList<TimedItem> itemTemplates = new ArrayList<TimedItem>();
    static {
        TimedItem obj0 = new TimedItem();
        itemTemplates.add(obj0);
    }
    /**
     * Prototype used to decode the author at tag 7.
     */
    static DownloadRequest itemTemplate = new DownloadRequest();

    public int offset = 0;
    public ArrayList<TimedItem> items = null;
    public long start = 0L;
    public long end = 0L;
    public long maxTime = 0L;
    public long updateTime = 0L;
    public boolean hasMore = false;
    public DownloadRequest author = null;
    public boolean refreshed = false;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(offset, 0);
        bos.write(items, 1);
        bos.write(start, 2);
        bos.write(end, 3);
        bos.write(maxTime, 4);
        bos.write(updateTime, 5);
        bos.write(hasMore, 6);
        if (author != null) {
            bos.write(author, 7);
        }
        bos.write(refreshed, 8);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.offset = bis.read(this.offset, 0, true);
        this.items = (ArrayList<TimedItem>)(bis.read(itemTemplates, 1, true));
        this.start = bis.read(this.start, 2, true);
        this.end = bis.read(this.end, 3, true);
        this.maxTime = bis.read(this.maxTime, 4, true);
        this.updateTime = bis.read(this.updateTime, 5, true);
        this.hasMore = bis.read(this.hasMore, 6, true);
        this.author = (DownloadRequest)(bis.read(itemTemplate, 7, false));
        // Because refreshed is optional, a stream that ends after tag 7 still decodes, and
        // refreshed keeps its current value.
        this.refreshed = bis.read(this.refreshed, 8, false);
    }
}
