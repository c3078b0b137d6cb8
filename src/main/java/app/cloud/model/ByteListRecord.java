/*
 * Serializes an AccountInfo2 header at tag 0 and a list of BytesRecord items at tag 1. Both tags
 * are written without a null check and are required on read. writeTo and readFrom handle the tags
 * in the same ascending order.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import protocol.AccountInfo2;

public final class ByteListRecord extends PrileLia {
    public AccountInfo2 header = null;
    public ArrayList<BytesRecord> items = null;

    public ByteListRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write((PrileLia) this.header, 0);
        jceOutputStream.write(this.items, 1);
    }

    static AccountInfo2 cache_header;
    static ArrayList<BytesRecord> cache_items;
    static {
        cache_header = new AccountInfo2();
        // The single BytesRecord added to the list is only a template that tells the reader which
        // element type to build for the tag 1 list.
        cache_items = new ArrayList<>();
        BytesRecord bytesRecord = new BytesRecord();
        cache_items.add(bytesRecord);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.header = (AccountInfo2) jceInputStream.read(cache_header, 0, true);
        this.items = (ArrayList<BytesRecord>) jceInputStream.read(cache_items, 1, true);
    }
}
