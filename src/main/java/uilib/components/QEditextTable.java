/*
 * Sets up a text view from layout attributes. It centers the text horizontally at the bottom,
 * applies fixed sizing and clears backgrounds, then applies a text style and turns an android:text
 * resource reference into a string.
 */
package uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import helper.ResourceHelper;
import com.tencent.belnonor.R;

import uilib.xComponents.xDialog.DensityUtils;

public class QEditextTable extends QTextView{
    private Context context6;
    
    public QEditextTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context6 = context;
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        
        // Reads the bgtype integer from the custom attribute namespace, defaulting to 1 when
        // absent.
        int bgType = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "bgtype", 1);
        applyBackgroundType(bgType);
        
        ResourceHelper.setTextStyle(context, this, R.style.editextTable);
        String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        // Compiled layouts report a reference as "@" plus its decimal id, so "@123" resolves to
        // resource 123. A non-numeric remainder is ignored and the text stays as super set it.
        if (text != null && text.startsWith("@")) {
            try {
                int resid = Integer.valueOf((String)text.subSequence(1, text.length())).intValue();
                setText(ResourceHelper.getString(context, resid));
            } catch(NumberFormatException e) {
            }
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Negative ids are dropped; zero and positive ids go through ResourceHelper.
        if (resid < 0) {
            return;
        }
        setBackgroundDrawable(ResourceHelper.getDrawable(context6, resid));
    }
    
    private void applyBackgroundType(int bgType) {
        setMinHeight(DensityUtils.dip2px(context6, 70.0f));
        setPadding(0, 0, 0, DensityUtils.dip2px(context6, 24.0f));
        setBackgroundDrawable(null);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
