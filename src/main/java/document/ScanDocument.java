package document;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scanned document: its pages (images in the document's folder) and what it was scanned as.
 */
public class ScanDocument {

    /** What the pages were scanned for. */
    public enum ScanType {
        TYPE_SCAN,
        TYPE_WORD
    }

    public String id = "";
    public String name = "";
    public String dirPath = "";
    public int type;
    public ScanType scanType;
    public int typeCode;
    public long createTime;
    public long updateTime;
    public CopyOnWriteArrayList<ScanPage> pages = new CopyOnWriteArrayList<>();
}
