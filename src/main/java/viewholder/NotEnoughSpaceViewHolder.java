package viewholder;

import android.widget.ImageView;
import android.widget.TextView;

/** Views of a restoring-list row stopped for want of space. */
public class NotEnoughSpaceViewHolder {
    public ImageView icon;
    public TextView name;
}
