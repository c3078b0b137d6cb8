package model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import app.cloud.model.FileExtra;
import app.cloud.model.ItemInfo;

import java.util.ArrayList;

/**
 * Request that moves cloud files to the share space: the account, the files to move and their
 * extra data. Answered by a {@link PacketEntry}.
 * Field tags are assigned in declaration order.
 */
public final class RequestPacket extends PrileLia {

    /**
     * Holds one element so the reader knows the list's element type. It is a template, not data.
     */
    static ArrayList<ItemInfo> cache_fileList = new ArrayList<ItemInfo>();
    static FileExtra cache_extra = new FileExtra();

    static {
        cache_fileList.add(new ItemInfo());
    }

    public String accountId = "";
    public ArrayList<ItemInfo> fileList = null;
    public FileExtra extra = null;

    public RequestPacket() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (accountId != null) {
            os.write(accountId, 0);
        }
        if (fileList != null) {
            os.write(fileList, 1);
        }
        if (extra != null) {
            os.write(extra, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        accountId = is.readString(0, false);
        fileList = (ArrayList<ItemInfo>) is.read(cache_fileList, 1, false);
        extra = (FileExtra) is.read(cache_extra, 2, false);
    }
}
