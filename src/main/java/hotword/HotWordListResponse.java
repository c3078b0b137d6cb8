/*
 * JCE message carrying a list of HotWordItem at field tag 0. hotWords stays null after
 * construction until readFrom fills it, so writing a fresh instance passes null to the stream.
 */
package hotword;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class HotWordListResponse extends PrileLia {
    /**
     * Static sample list with one element; readFrom hands it to the stream so the reader knows
     * which element type to build, and it is only read.
     */
    static ArrayList<HotWordItem> template = new ArrayList<HotWordItem>();

    static {
        HotWordItem item = new HotWordItem();
        template.add(item);
    }

    public HotWordListResponse() {
        hotWords = null;
    }

    public ArrayList<HotWordItem> hotWords;

    @Override
    public final void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream) {
        jceoutputstream.write(hotWords, 0);
    }

    @Override
    public final void readFrom(com.qq.taf.jce.JceInputStream jceinputstream) {
        hotWords = (ArrayList<HotWordItem>) jceinputstream.read(template, 0, true);
    }
}
