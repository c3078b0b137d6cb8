/*
 * Serializes six strings under tags 0 to 5, each optional in both directions: a null field is left
 * off the wire and a missing tag is tolerated on read. With only thirdText set, for example, the
 * output carries tag 2 alone and the reader still decodes it.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class StringRecord extends PrileLia {
    public String firstText = "";
    public String secondText = "";
    public String thirdText = "";
    public String fourthText = "";
    public String fifthText = "";
    public String sixthText = "";

    public StringRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.firstText != null) {
            jceOutputStream.write(this.firstText, 0);
        }
        if (this.secondText != null) {
            jceOutputStream.write(this.secondText, 1);
        }
        if (this.thirdText != null) {
            jceOutputStream.write(this.thirdText, 2);
        }
        if (this.fourthText != null) {
            jceOutputStream.write(this.fourthText, 3);
        }
        if (this.fifthText != null) {
            jceOutputStream.write(this.fifthText, 4);
        }
        if (this.sixthText != null) {
            jceOutputStream.write(this.sixthText, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // One read per tag, in the ascending order that writeTo uses.
        this.firstText = jceInputStream.readString(0, false);
        this.secondText = jceInputStream.readString(1, false);
        this.thirdText = jceInputStream.readString(2, false);
        this.fourthText = jceInputStream.readString(3, false);
        this.fifthText = jceInputStream.readString(4, false);
        this.sixthText = jceInputStream.readString(5, false);
    }
}
