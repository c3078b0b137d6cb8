/*
 * JCE-serializable record for a bonus list, with six string fields at tags 0 to 5 and a list of
 * SectionStruct at tag 6. readFrom and writeTo use the same tag numbers, so a change to one must
 * be mirrored in the other.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class BonusListStruct extends PrileLia {

    public BonusListStruct() {
    }

    public String id = "";
    public String title = "";
    public String icon = "";
    public String cover = "";
    public String link = "";
    public String subtitle = "";
    public ArrayList<SectionStruct> sections = null;

    @Override
    public PrileLia newInit() {
        return new BonusListStruct();
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.readString(0, false);
        title = _is.readString(1, false);
        icon = _is.readString(2, false);
        cover = _is.readString(3, false);
        link = _is.readString(4, false);
        subtitle = _is.readString(5, false);
        // The static template holds one SectionStruct so the stream knows which element type to
        // build for the list.
        sections = (ArrayList<SectionStruct>) _is.read(template, 6, false);
    }

    static ArrayList<SectionStruct> template = new ArrayList<>();

    static {
        template.add(new SectionStruct());
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null fields are left out of the stream, and every read marks its tag as optional, so an
        // absent tag is tolerated.
        if (null != id) {
            _os.write(id, 0);
        }
        if (null != title) {
            _os.write(title, 1);
        }
        if (null != icon) {
            _os.write(icon, 2);
        }
        if (null != cover) {
            _os.write(cover, 3);
        }
        if (null != link) {
            _os.write(link, 4);
        }
        if (null != subtitle) {
            _os.write(subtitle, 5);
        }
        if (null != sections) {
            _os.write(sections, 6);
        }
    }
}
