/*
 * JCE struct with name, time, url, checksum, file and size fields plus nested payloads, on tags 0
 * to 25. Every tag is optional on read, so a stream can carry any subset. The static cache_ fields
 * are read prototypes: a one-byte array marks tags 12 and 13 as byte arrays, an AuthRequest
 * instance types tag 14, and the one-element lists type the elements of tags 16 and 18.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AuthRequest;

import java.util.ArrayList;

/**
 * JCE struct on tags 0 to 25. Numbers and the boolean are always written, even when zero or false.
 * Strings, byte arrays, the nested struct and lists are written only when non-null.
 */
public final class ConfigFileRequest extends PrileLia {

    static byte[] cache_content;

    static byte[] cache_signature;

    static AuthRequest cache_detail;

    static ArrayList<ConfigFileItem> cache_itemList;

    static ArrayList<PresentData> cache_groupList;

    public String name = "";

    public long createTime = 0L;

    public String tag = "";

    public long updateTime = 0L;

    public String url = "";

    public long version = 0L;

    public String md5Hex = "";

    public String fileName = "";

    public int fileType = 0;

    public String description = "";

    public int priority = 0;

    public int flags = 0;

    /**
     * content and signature stay null unless set, and in that case tags 12 and 13 are left out of
     * the output.
     */
    public byte content[] = null;

    public byte signature[] = null;

    /**
     * A null detail leaves tag 14 out of the output; readFrom types that tag with cache_detail.
     */
    public AuthRequest detail = null;

    public boolean enabled = false;

    /**
     * Elements are ConfigFileItem, each of which needs all four of its strings non-null to be
     * written and read.
     */
    public ArrayList<ConfigFileItem> itemList = null;

    public String extra = "";

    /**
     * Elements are PresentData, typed on read by cache_groupList.
     */
    public ArrayList<PresentData> groupList = null;

    // Tags 19 to 25 carry what the recommend converters read (SoftItemConverter, RecommendLoader,
    // RecommendDataAccessor). Field tags are assigned in declaration order.
    public String intro = "";

    public String summary = "";

    public long fileSize = 0L;

    public String source = "";

    /** 1 marks a game. */
    public int category = 0;

    public String authorName = "";

    /** Shown as text on the recommend cards (RecommendAdapter's size label). */
    public long downloadCount = 0L;

    public ConfigFileRequest() {
    }

    public void writeTo(JceOutputStream _os) {
        if (null != name) {
            _os.write(name, 0);
        }
        _os.write(createTime, 1);
        if (null != tag) {
            _os.write(tag, 2);
        }
        _os.write(updateTime, 3);
        if (null != url) {
            _os.write(url, 4);
        }
        _os.write(version, 5);
        if (null != md5Hex) {
            _os.write(md5Hex, 6);
        }
        if (null != fileName) {
            _os.write(fileName, 7);
        }
        _os.write(fileType, 8);
        if (null != description) {
            _os.write(description, 9);
        }
        _os.write(priority, 10);
        _os.write(flags, 11);
        if (null != content) {
            _os.write(content, 12);
        }
        if (null != signature) {
            _os.write(signature, 13);
        }
        if (null != detail) {
            _os.write(detail, 14);
        }
        // enabled is written even when false, so the reader always finds tag 15 in output from
        // this class.
        _os.write(enabled, 15);
        if (null != itemList) {
            _os.write(itemList, 16);
        }
        if (null != extra) {
            _os.write(extra, 17);
        }
        if (null != groupList) {
            _os.write(groupList, 18);
        }
        if (null != intro) {
            _os.write(intro, 19);
        }
        if (null != summary) {
            _os.write(summary, 20);
        }
        _os.write(fileSize, 21);
        if (null != source) {
            _os.write(source, 22);
        }
        _os.write(category, 23);
        if (null != authorName) {
            _os.write(authorName, 24);
        }
        _os.write(downloadCount, 25);
    }

    public void readFrom(JceInputStream _is) {
        // Numeric and boolean reads fall back to the field's current value when a tag is absent.
        // On a fresh instance, a missing tag 21 leaves fileSize at 0.
        this.name = _is.readString(0, false);
        this.createTime = _is.read(this.createTime, 1, false);
        this.tag = _is.readString(2, false);
        this.updateTime = _is.read(this.updateTime, 3, false);
        this.url = _is.readString(4, false);
        this.version = _is.read(this.version, 5, false);
        this.md5Hex = _is.readString(6, false);
        this.fileName = _is.readString(7, false);
        this.fileType = _is.read(this.fileType, 8, false);
        this.description = _is.readString(9, false);
        this.priority = _is.read(this.priority, 10, false);
        this.flags = _is.read(this.flags, 11, false);
        // These byte-array reads use cache_content and cache_signature only as type markers.
        this.content = _is.read(cache_content, 12, false);
        this.signature = _is.read(cache_signature, 13, false);
        this.detail = ((AuthRequest) _is.read((PrileLia) cache_detail, 14, false));
        this.enabled = _is.read(this.enabled, 15, false);
        this.itemList = ((ArrayList) _is.read(cache_itemList, 16, false));
        this.extra = _is.readString(17, false);
        this.groupList = ((ArrayList) _is.read(cache_groupList, 18, false));
        this.intro = _is.readString(19, false);
        this.summary = _is.readString(20, false);
        this.fileSize = _is.read(this.fileSize, 21, false);
        this.source = _is.readString(22, false);
        this.category = _is.read(this.category, 23, false);
        this.authorName = _is.readString(24, false);
        // downloadCount is the last tag; writeTo emits it unconditionally, so even 0 reaches the
        // reader.
        this.downloadCount = _is.read(this.downloadCount, 25, false);
    }

    static {
        cache_content = new byte[1];
        cache_content[0] = (byte) 0;
        cache_signature = new byte[1];
        cache_signature[0] = (byte) 0;
        cache_detail = new AuthRequest();
        cache_itemList = new ArrayList();
        ConfigFileItem item = new ConfigFileItem();
        cache_itemList.add(item);
        cache_groupList = new ArrayList();
        PresentData group = new PresentData();
        cache_groupList.add(group);
    }
}
