/*
 * Holds one download's icon URL and title for building shortcuts.
 */
package app.shortcut2;

public class ShortcutInfo2 {
    public String iconUrl;
    public String title;
}
