/*
 * Holds a sender AccountInfo, an integer kind, a title, a list of integer ids and a body as tags 0
 * to 4. All fields except body are required on read. body is also the only field skipped on write
 * when it is null.
 */
package app.model;

import java.util.ArrayList;

public final class Notice extends com.qq.taf.jce.PrileLia {

    public AccountInfo sender = null;

    public int kind = 0;

    public String title = "";

    public ArrayList<Integer> ids = null;

    public String body = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(sender, 0);
        _os.write(kind, 1);
        _os.write(title, 2);
        _os.write(ids, 3);
        if (null != body) {
            _os.write(body, 4);
        }
    }

    static AccountInfo defaultSender;

    static ArrayList<Integer> defaultIds;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultSender) {
            defaultSender = new AccountInfo();
        }
        // The shared AccountInfo template is built on the first read and reused for decoding tag
        // 0.
        sender = (AccountInfo) _is.read(defaultSender, 0, true);
        kind = _is.read(kind, 1, true);
        title = _is.readString(2, true);
        if (null == defaultIds) {
            defaultIds = new ArrayList<Integer>();
            defaultIds.add(0);
        }
        // Here ids is required, unlike the optional integer list in DeviceInfo. The template's
        // single 0 only supplies the element type.
        ids = (ArrayList<Integer>) _is.read((Object) defaultIds, 3, true);
        body = _is.readString(4, false);
    }
}
