package viewholder;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Views of a restoring-list row being restored. */
public class RestoringViewHolder {
    public ImageView icon;
    public TextView name;
    public ProgressBar progressBar;
    public TextView progressText;
    public Button cancelButton;
}
