/*
 * A timed item carrying two plain strings, first and second, with no logic.
 */
package app.config.items;

public class PairItem extends TimedItem {
    public String first;
    public String second;

}
