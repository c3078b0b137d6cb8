/*
 * JCE record holding one hot word string at field tag 0; the constructor gives it a non-null
 * default, and readFrom treats the field as required.
 */
package hotword;

import com.qq.taf.jce.PrileLia;

public final class HotWordItem extends PrileLia {

    public HotWordItem() {
        word = "";
    }

    public String word;

    @Override
    public final void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream) {
        jceoutputstream.write(word, 0);
    }

    @Override
    public final void readFrom(com.qq.taf.jce.JceInputStream jceinputstream) {
        word = jceinputstream.readString(0, true);
    }
}
