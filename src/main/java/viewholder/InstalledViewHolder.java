package viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/** Views of a restore row for an app that is installed already. */
public class InstalledViewHolder {
    public ImageView icon;
    public TextView name;
}
