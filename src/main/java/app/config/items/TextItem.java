/*
 * A timed item that adds one text string to the inherited fields.
 */
package app.config.items;

public class TextItem extends TimedItem {
    public String text;

}
