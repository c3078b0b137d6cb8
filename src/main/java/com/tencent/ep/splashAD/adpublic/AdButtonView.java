/*
 * LinearLayout for an ad button whose label lives in a child TextView with id buttonText.
 */
package com.tencent.ep.splashAD.adpublic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

/**
 * 显示广告按钮的View
 */
public class AdButtonView extends LinearLayout {

    public AdButtonView(Context context) {
        super(context);
    }

    public AdButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdButtonView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The child is looked up on every call; the layout must already contain buttonText, since
     * findViewById returns null otherwise.
     */
    public void setText(String text) {
        ((TextView) findViewById(R.id.buttonText)).setText(text);
    }
}
