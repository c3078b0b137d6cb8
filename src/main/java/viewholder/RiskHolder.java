package viewholder;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** Views of a choose-list row for an app flagged as risky. */
public class RiskHolder {
    public ImageView icon;
    public TextView name;
    public CheckBox checkBox;
}
