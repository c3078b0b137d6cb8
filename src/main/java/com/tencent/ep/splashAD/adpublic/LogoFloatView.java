/*
 * RelativeLayout holding the ad tag text and a bottom container; the splash views get it from the
 * base class's createLogoView and add it to their own bottom bar.
 */
package com.tencent.ep.splashAD.adpublic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;

public class LogoFloatView extends RelativeLayout {

    public LogoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogoFloatView(Context context) {
        super(context, null);
    }

    public LogoFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 底部的View
     *
     * @param view 底部的View
     */
    public void setBottomView(View view) {
        // Requires a LinearLayout child with id bottomContainer; each call appends another view to
        // it.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bottomContainer);
        linearLayout.addView(view);
    }


    /**
     * 设置Video 仅仅是将广告的提示文字设置一下
     *
     * @param isVideo 是否是视频
     */
    public void setVideo(boolean isVideo) {
        TextView textView = (TextView) findViewById(R.id.adTagText);
        // The video label reads "Ad ┃ preloaded on WiFi", while images get a plain "Ad".
        if (isVideo) {
            textView.setText("广告 ┃ 已WiFi预加载");
        } else {
            textView.setText("广告");
        }

    }

}
