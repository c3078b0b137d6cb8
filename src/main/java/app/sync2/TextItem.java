/*
 * Holds a title, subtitle and URL; the no-argument constructor leaves all three null.
 */
package app.sync2;

public class TextItem {
    public String title;
    public String subtitle;
    public String url;

    public TextItem() {
    }

    public TextItem(String title, String subtitle, String url) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }
}
