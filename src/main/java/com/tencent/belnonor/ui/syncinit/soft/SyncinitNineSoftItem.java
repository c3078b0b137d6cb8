/*
 * A GridLayout item whose constructors add a single TextView showing fixed text at size 100;
 * setData does nothing.
 */
package com.tencent.belnonor.ui.syncinit.soft;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * 3X3的方形应用的item
 */
public class SyncinitNineSoftItem extends GridLayout {

    public SyncinitNineSoftItem(Context context) {
        super(context);
        initView();
    }

    public SyncinitNineSoftItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView() {
        // Both constructors call this, so each instance gets exactly one child view.
        TextView tx = new TextView(getContext());
        tx.setText("wtf?");
        tx.setTextSize(100);
        addView(tx);
    }

    public void setData() {

    }

}
