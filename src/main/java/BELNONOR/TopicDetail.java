package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class TopicDetail extends PrileLia {

    public String bgUrl = "";
    public String description = "";
    public int displayMode = 0;
    public String iconUrl = "";
    public String id = "";
    public String imageUrl = "";
    public int layoutType = 0;
    public String name = "";
    public boolean showBadge = false;
    public int sortOrder = 0;
    public String subtitle = "";
    public String title = "";
    public String topicId = "";
    public String coverUrl = "";
    public long startTime = 0L;
    public long endTime = 0L;
    public String summary = "";
    public String remark = "";

    public TopicDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bgUrl != null) {
            _os.write(bgUrl, 0);
        }
        if (description != null) {
            _os.write(description, 1);
        }
        _os.write(displayMode, 2);
        if (iconUrl != null) {
            _os.write(iconUrl, 3);
        }
        if (id != null) {
            _os.write(id, 4);
        }
        if (imageUrl != null) {
            _os.write(imageUrl, 5);
        }
        _os.write(layoutType, 6);
        if (name != null) {
            _os.write(name, 7);
        }
        _os.write(showBadge, 8);
        _os.write(sortOrder, 9);
        if (subtitle != null) {
            _os.write(subtitle, 10);
        }
        if (title != null) {
            _os.write(title, 11);
        }
        if (topicId != null) {
            _os.write(topicId, 12);
        }
        if (coverUrl != null) {
            _os.write(coverUrl, 13);
        }
        _os.write(startTime, 14);
        _os.write(endTime, 15);
        if (summary != null) {
            _os.write(summary, 16);
        }
        if (remark != null) {
            _os.write(remark, 17);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bgUrl = _is.readString(0, false);
        description = _is.readString(1, false);
        displayMode = _is.read(displayMode, 2, false);
        iconUrl = _is.readString(3, false);
        id = _is.readString(4, false);
        imageUrl = _is.readString(5, false);
        layoutType = _is.read(layoutType, 6, false);
        name = _is.readString(7, false);
        showBadge = _is.read(showBadge, 8, false);
        sortOrder = _is.read(sortOrder, 9, false);
        subtitle = _is.readString(10, false);
        title = _is.readString(11, false);
        topicId = _is.readString(12, false);
        coverUrl = _is.readString(13, false);
        startTime = _is.read(startTime, 14, false);
        endTime = _is.read(endTime, 15, false);
        summary = _is.readString(16, false);
        remark = _is.readString(17, false);
    }
}
