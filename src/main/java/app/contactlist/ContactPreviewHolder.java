/*
 * Holds a preview row's child views so a recycled row needs no lookups.
 */
package app.contactlist;

import android.widget.ImageView;
import android.widget.TextView;

public class ContactPreviewHolder {
    public TextView nameText;
    public ImageView avatar;
    public TextView lastNameText;
}
