package lockmodel;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import app.AppContext;

/**
 * One app of the app lock: its name, package and icon, whether it is locked and whether its row in
 * the app-lock lists is ticked. The password screen gets it in the "app" and "stopApp" extras, so it
 * is Serializable; the icon is not serialized and is looked up again by package when it is asked
 * for.
 */
public class AppItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Drawable icon;
    public String name;
    public String packageName;
    public boolean locked;
    public boolean checked;

    public AppItem(Drawable icon, String name, String packageName, boolean locked) {
        this(icon, name, packageName, locked, false);
    }

    public AppItem(Drawable icon, String name, String packageName, boolean locked, boolean checked) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
        this.locked = locked;
        this.checked = checked;
    }

    /**
     * The icon given at creation; after the item has been passed through an intent, the
     * package's icon from PackageManager, or null when the package cannot be found.
     */
    public Drawable getIcon() {
        if (icon == null && packageName != null && AppContext.context != null) {
            try {
                icon = AppContext.context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return icon;
    }
}
