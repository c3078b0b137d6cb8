package viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a restoring-list row whose restore failed. */
public class FailedViewHolder {
    public ImageView icon;
    public TextView name;
    public Button retryButton;
}
