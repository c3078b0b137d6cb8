/*
 * Corner badge holding a background image and a text label, inflated from a layout. setTag fills
 * both parts in one call without changing any visibility. setTagBg and setTagWording each hide
 * their part on empty input and then call updateVisibility, which shows the whole badge only when
 * at least one part is visible.
 */
package com.tencent.belnonor.ui.components;

import app.ui.util.ImageLoader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 角标TagView
 */
public class TagView extends FrameLayout {
    private static final String TAG = "TagView";

    private ImageView imageView;
    private TextView textView;

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        try {
            View root = LayoutInflater.from(getContext()).inflate(R.layout.tag_layout, this, true);
            if (root != null) {
                imageView = (ImageView) root.findViewById(R.id.tag_imageview);
                textView = (TextView) root.findViewById(R.id.tag_textview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTag(Context context, String bgUrl, int width, int height, String wording, int wordingColor) {
        FileLog.logInfo(TAG, "url / wording / wordingColor = " + bgUrl + " / " + wording + " / " + wordingColor);
        // The image loads from bgUrl at the width and height the caller gives, and the label
        // colour is taken as an ARGB int.
        ImageLoader.getInstance(context).display((View) imageView, bgUrl, width, height);
        textView.setTextColor(wordingColor);
        textView.setText(wording);
    }

    public void setTagBg(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Background images set through this method always load at 180 by 90.
            ImageLoader.getInstance(context).display((View) imageView, url, 180, 90);
        }
        updateVisibility();
    }

    public void setTagWording(String wording, long wordingColor) {
        if (TextUtils.isEmpty(wording)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            FileLog.logInfo(TAG, "wordingColor = " + wordingColor);
            textView.setText(wording);
            // The cast keeps the low 32 bits, so a colour passed as an unsigned ARGB long works;
            // for example, 0xFFFFFFFFL becomes -1, the int form of opaque white.
            textView.setTextColor((int) wordingColor);
        }
        updateVisibility();
    }

    private void updateVisibility() {
        // Reads each part's own visibility flag, as set by the two setters above. Hiding the badge
        // with GONE also gives up the space it took.
        if (imageView.getVisibility() == VISIBLE || textView.getVisibility() == VISIBLE) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
