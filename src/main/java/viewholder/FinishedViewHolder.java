package viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a restoring-list row downloaded and ready to install. */
public class FinishedViewHolder {
    public ImageView icon;
    public TextView name;
    public Button installButton;
}
