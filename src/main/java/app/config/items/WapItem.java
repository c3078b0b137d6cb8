/*
 * A timed item that adds wapUrl; its toString prints only that field.
 */
package app.config.items;

public class WapItem extends TimedItem {
    public String wapUrl;


    @Override
    public String toString() {
        return "WapItem{" +
                "wapUrl='" + wapUrl + '\'' +
                '}';
    }
}
