package uilib.components.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

/**
 * The uilib list: rows without a divider or selector of the platform's own, since each uilib row
 * draws its own background.
 */
public class QListView extends ListView {

    public QListView(Context context) {
        super(context);
        setDivider(null);
        setSelector(new ColorDrawable(0));
        setCacheColorHint(0);
    }
}
