/*
 * Carries a title, a summary and an optional list of string tokens under JCE tags 0, 1 and 2.
 * Title and summary must be present on read. Tokens are written only when the list is non-null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class NameTokenList extends PrileLia {    public NameTokenList()
    {
        title = "";
        summary = "";
        tokens = null;
    }    public String title;
    public String summary;
    public ArrayList<String> tokens;

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(title, 0);
        jceoutputstream.write(summary, 1);
        if(tokens != null)
            jceoutputstream.write(tokens, 2);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        title = jceinputstream.readString(0, true);
        summary = jceinputstream.readString(1, true);
        tokens = (ArrayList)jceinputstream.read(defaultTokens, 2, false);
    }

    /**
     * The single empty-string entry marks tag 2 as a list of strings.
     */
    static ArrayList<String> defaultTokens;

    static 
    {
        defaultTokens = new ArrayList<>();
        defaultTokens.add("");
    }
}
