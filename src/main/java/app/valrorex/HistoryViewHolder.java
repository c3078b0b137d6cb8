/*
 * Caches one history row's icon, name and size views so a recycled row can be rebound.
 */
package app.valrorex;

import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.ui.components.PatchedTextView;

public class HistoryViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public PatchedTextView sizeView;
}
