package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The shortcut part of a download command: the shortcut's texts, pictures and folder.
 * Field tags are assigned in declaration order.
 */
public final class ServerCmd extends PrileLia {

    public String title = "";
    public String summary = "";
    public String detail = "";
    public String linkUrl = "";
    public String iconUrl = "";
    public String tipsPicUrl = "";
    public boolean hasFolder = false;
    public String folderName = "";
    public String folderIconUrl = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (summary != null) {
            _os.write(summary, 1);
        }
        if (detail != null) {
            _os.write(detail, 2);
        }
        if (linkUrl != null) {
            _os.write(linkUrl, 3);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 4);
        }
        if (tipsPicUrl != null) {
            _os.write(tipsPicUrl, 5);
        }
        _os.write(hasFolder, 6);
        if (folderName != null) {
            _os.write(folderName, 7);
        }
        if (folderIconUrl != null) {
            _os.write(folderIconUrl, 8);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        title = _is.read(title, 0, false);
        summary = _is.read(summary, 1, false);
        detail = _is.read(detail, 2, false);
        linkUrl = _is.read(linkUrl, 3, false);
        iconUrl = _is.read(iconUrl, 4, false);
        tipsPicUrl = _is.read(tipsPicUrl, 5, false);
        hasFolder = _is.read(hasFolder, 6, false);
        folderName = _is.read(folderName, 7, false);
        folderIconUrl = _is.read(folderIconUrl, 8, false);
    }
}
