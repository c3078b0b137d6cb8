/*
 * JCE record holding one string at tag 255; it is required on read and written unconditionally.
 */
package zalmeria;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TagText extends PrileLia {
    public String text = "";
    public TagText() {
    }

    public void readFrom(JceInputStream stream) {
        this.text = stream.readString(255, true);
    }

    public void writeTo(JceOutputStream stream) {
        stream.write(this.text, 255);
    }
}
