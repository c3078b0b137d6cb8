package viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a restoring-list row waiting its turn. */
public class WaitingViewHolder {
    public ImageView icon;
    public TextView name;
    public Button cancelButton;
}
