package lockmodel;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.io.Serializable;

import app.AppContext;

/**
 * The locked app the password screen is opened for: its name, package and icon, and whether it
 * is locked. It travels in the "app" and "stopApp" extras, so it is Serializable; the icon is not
 * serialized and is looked up again by package when it is asked for.
 */
public class AppItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient Drawable icon;
    public String appName;
    public String packageName;
    public boolean locked;

    public AppItem(Drawable icon, String appName, String packageName, boolean locked) {
        this.icon = icon;
        this.appName = appName;
        this.packageName = packageName;
        this.locked = locked;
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
