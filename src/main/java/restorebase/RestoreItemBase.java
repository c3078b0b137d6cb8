package restorebase;

import com.tencent.belnonor.ui.software.SoftwareItem;

/**
 * Row of the software restore lists (the choose list and the restoring list). Name, icon and
 * state come from SoftwareItem; the rest is what the two lists show and key their rows by.
 */
public class RestoreItemBase extends SoftwareItem {
    /** Key of the row: the entry's index in the server's recover list. */
    public int id;
    /** The name the choose list shows. */
    public String title;
    public String version;
    public String sizeText;
    /** Security flags of the entry; above 1 the row shows the risk warning. */
    public int protocolVersion;
    /** Index of the entry in the server's recover list. */
    public int respIndex;
    /** Restore progress in percent. */
    public int progress;
}
