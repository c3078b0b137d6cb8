/*
 * JCE struct wrapping a ConfigFileInfo on tag 0 with an optional ConfigFileRequest, a token, a
 * TagData list, display texts, a ConfigFileKey and two URLs. info is written unconditionally and
 * is the only required tag on read. score, timestamp, visible and clickable are always written.
 * The remaining objects and strings are written only when non-null. The cache_ fields are read
 * prototypes for the nested structs and for the list element type.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ConfigFileResponse extends PrileLia {

    static ConfigFileInfo cache_info;

    static ConfigFileRequest cache_request;

    static ArrayList<TagData> cache_entries;

    static ConfigFileKey cache_status;

    /**
     * Null by default, yet writeTo writes it with no check, so it must be set before writing.
     */
    public ConfigFileInfo info = null;

    public ConfigFileRequest request = null;

    public String token = "";

    public ArrayList<TagData> entries = null;

    public float score = 0.0F;

    public long timestamp = 0L;

    public String title = "";

    public String subtitle = "";

    public String summary = "";

    public ConfigFileKey status = null;

    public String linkUrl = "";

    public String iconUrl = "";

    /**
     * visible and clickable start as true, so a fresh instance that reads a stream without tags 12
     * and 13 keeps true.
     */
    public boolean visible = true;

    public boolean clickable = true;

    public ConfigFileResponse() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(info, 0);
        if (null != request) {
            _os.write(request, 1);
        }
        if (null != token) {
            _os.write(token, 2);
        }
        if (null != entries) {
            _os.write(entries, 3);
        }
        _os.write(score, 4);
        _os.write(timestamp, 5);
        if (null != title) {
            _os.write(title, 6);
        }
        if (null != subtitle) {
            _os.write(subtitle, 7);
        }
        if (null != summary) {
            _os.write(summary, 8);
        }
        if (null != status) {
            _os.write(status, 9);
        }
        if (null != linkUrl) {
            _os.write(linkUrl, 10);
        }
        if (null != iconUrl) {
            _os.write(iconUrl, 11);
        }
        _os.write(visible, 12);
        _os.write(clickable, 13);
    }

    public void readFrom(JceInputStream _is) {
        // Reading fails when tag 0 is absent, since that tag is marked required.
        this.info = ((ConfigFileInfo) _is.read((PrileLia) cache_info, 0, true));
        this.request = ((ConfigFileRequest) _is.read((PrileLia) cache_request, 1, false));
        this.token = _is.readString(2, false);
        this.entries = ((ArrayList) _is.read(cache_entries, 3, false));
        // score is a float on tag 4; an absent tag keeps the current value, which is 0.0 on a
        // fresh instance.
        this.score = _is.read(this.score, 4, false);
        this.timestamp = _is.read(this.timestamp, 5, false);
        this.title = _is.readString(6, false);
        this.subtitle = _is.readString(7, false);
        this.summary = _is.readString(8, false);
        this.status = ((ConfigFileKey) _is.read((PrileLia) cache_status, 9, false));
        this.linkUrl = _is.readString(10, false);
        this.iconUrl = _is.readString(11, false);
        this.visible = _is.read(this.visible, 12, false);
        this.clickable = _is.read(this.clickable, 13, false);
    }

    static {
        cache_info = new ConfigFileInfo();
        cache_request = new ConfigFileRequest();
        cache_entries = new ArrayList();
        TagData entry = new TagData();
        cache_entries.add(entry);
        cache_status = new ConfigFileKey();
    }
}
