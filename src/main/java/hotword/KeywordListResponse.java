/*
 * JCE message carrying a list of Strings at field tag 0. keywords starts null and is filled only
 * by readFrom.
 */
package hotword;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class KeywordListResponse extends PrileLia {
    /**
     * Static one-element sample list passed to every readFrom call so the stream decodes the field
     * as a list of Strings; only the element's type is used.
     */
    static java.util.ArrayList<String> hartbeat = new ArrayList<String>();

    static {
        hartbeat.add("");
    }

    public KeywordListResponse() {
        keywords = null;
    }

    public java.util.ArrayList<String> keywords;

    @Override
    public final void writeTo(com.qq.taf.jce.JceOutputStream jceoutputstream) {
        jceoutputstream.write(keywords, 0);
    }

    @Override
    public final void readFrom(com.qq.taf.jce.JceInputStream jceinputstream) {
        keywords = (java.util.ArrayList<String>) jceinputstream.read(hartbeat, 0, true);
    }
}
