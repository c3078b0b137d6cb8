package app.model;

public final class Item extends com.b.b.a.f_2 {

    public String title = "";

    public String url = "";

    public int rank = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(title, 0);
        _os.a(url, 1);
        _os.a(rank, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        title = (String) _is.a(0, true);
        url = (String) _is.a(1, true);
        rank = (int) _is.a(rank, 2, true);
    }

    /**
     * Stores the arguments as given, so a null title or url is kept.
     */
    public Item(java.lang.String title, java.lang.String url, int rank) {
        this.title = title;
        this.url = url;
        this.rank = rank;
    }

    /**
     * Declaring the three-argument constructor removes the implicit one. This one is kept because
     * ItemList calls new Item().
     */
    public Item() {
    }
}
