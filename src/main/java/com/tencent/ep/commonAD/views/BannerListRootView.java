/*
 * Fills a banner row's title with a fixed ad suffix and, when a listener is given, sends taps on
 * its close button to that listener.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AdClickListener;
import com.tencent.belnonor.R;

public class BannerListRootView extends LinearLayout {

    public BannerListRootView(Context context) {
        super(context);
    }

    public BannerListRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerListRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The text1 and closeButton views must already be children of this layout, because both are
     * looked up by id on every call.
     */
    public void setData(String title, final AdClickListener listener) {
        TextView tv1 = (TextView) findViewById(R.id.text1);
        tv1.setText(title + "(广告)");
        // With a null listener no click handler is attached, so any handler set by an earlier call
        // stays in place.
        if (listener != null) {
            final View v = findViewById(R.id.closeButton);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCloseClick(v);
                }
            });
        }
    }
}
