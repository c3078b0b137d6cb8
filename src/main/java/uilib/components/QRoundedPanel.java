/*
 * A QLinearLayout, created only from XML attributes, that sets its orientation to vertical right
 * after the base constructor.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class QRoundedPanel extends QLinearLayout {
    private final static String TAG = "QRoundedPanel";

    public QRoundedPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
    }
}
