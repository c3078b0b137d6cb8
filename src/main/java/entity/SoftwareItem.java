package entity;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the software list the transfer sends: the media fields of its apk file
 * (path, size, file name, title, entity id) plus what identifies the app itself.
 */
public class SoftwareItem extends MediaItem {

    /**
     * Name of the app; with vendor and version it makes up the entity id.
     */
    public String name;

    /**
     * Vendor of the app, "" when unknown.
     */
    public String vendor;

    /**
     * Version name of the app.
     */
    public String version;

    /**
     * Package name of the app.
     */
    public String packageName;

    /**
     * Signature of the apk, "" when unknown.
     */
    public String signature;

    /**
     * Version code of the app.
     */
    public int versionCode;

    /**
     * Icon of the app, null when not loaded.
     */
    public Drawable icon;
}
