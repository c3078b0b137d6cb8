package viewholder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a choose-list row whose installed version differs from the backed-up one. */
public class NetVersionHolder {
    public ImageView icon;
    public TextView name;
    public TextView warning;
    public CheckBox checkBox;
}
