/*
 * Holds a detail row's type label, data text and call button views.
 */
package app.contactlist;

import android.view.View;
import android.widget.TextView;

public class ContactSummaryHolder {
    public TextView dataText;
    public TextView typeText;
    public View callButton;
}
