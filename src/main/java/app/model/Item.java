/*
 * Holds a title, a url and a rank as required tags 0, 1 and 2.
 */
package app.model;

public final class Item extends com.qq.taf.jce.PrileLia {

    public String title = "";

    public String url = "";

    public int rank = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(title, 0);
        _os.write(url, 1);
        _os.write(rank, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        title = _is.readString(0, true);
        url = _is.readString(1, true);
        rank = _is.read(rank, 2, true);
    }

    /**
     * The arguments are assigned as given, so a null title or url stays null instead of taking the
     * "" default.
     */
    public Item(java.lang.String title, java.lang.String url, int rank) {
        this.title = title;
        this.url = url;
        this.rank = rank;
    }

    /**
     * This form keeps the field defaults, and ItemList uses it to build its one-element read
     * template.
     */
    public Item() {
    }
}
