/*
 * Extends TimedItem with display texts, a type, a label and an enabled flag that starts false.
 */
package app.config.items;

public class ItemDetail extends TimedItem {
    public String name = null;
    public String description = null;
    public String title = null;
    public String actionText = null;
    public Boolean enabled = false;
    public String type = null;
    public String label = null;

}
