package viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a restoring-list row that was canceled. */
public class CanceledViewHolder {
    public ImageView icon;
    public TextView name;
    public Button retryButton;
}
