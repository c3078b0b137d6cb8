/*
 * Inflates another layout into itself during construction. The layout id comes from android:tag,
 * written as a resource reference.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;

import helper.ResourceHelper;

public class QInclude extends QLinearLayout {

    private int layoutId = 0;

    public QInclude(Context context, AttributeSet attrs) {
        super(context, attrs);
        int count = attrs.getAttributeCount();
        String resid = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "tag"); // 目前是以TAG方式读id
        // A compiled reference reads "@" plus the decimal id. When parsing fails the trace is
        // printed and layoutId stays 0, so inflateLayout then throws.
        if (resid != null && resid.startsWith("@")) {
            try {
                layoutId = Integer.valueOf(
                        (String) resid.subSequence(1, resid.length()))
                        .intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        inflateLayout();
    }

    public void inflateLayout() {
        // Throws when the id is missing and also when children already exist, so a second call
        // always fails.
        if (layoutId == 0 || getChildCount() != 0) {
            throw new IllegalArgumentException(
                    "QInclude must have a valid @layout");
        }
        ResourceHelper.inflate(this.getContext(), layoutId, this, true);
    }
}
