package softlockmodel;

import android.graphics.drawable.Drawable;

/**
 * One app row of the app-lock lists: its icon, name and package, whether the app is locked and
 * whether its row is ticked.
 */
public class AppItem {

    private Drawable icon;
    public String name;
    public String packageName;
    public boolean locked;
    public boolean checked;

    public AppItem(Drawable icon, String name, String packageName, boolean locked, boolean checked) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
        this.locked = locked;
        this.checked = checked;
    }

    /**
     * The icon given at creation; null when there was none, so the lists load one by package.
     */
    public Drawable getIcon() {
        return icon;
    }
}
