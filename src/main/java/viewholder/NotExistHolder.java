package viewholder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a choose-list row for an app the phone does not have. */
public class NotExistHolder {
    public ImageView icon;
    public TextView name;
    public TextView version;
    public TextView size;
    public CheckBox checkBox;
}
