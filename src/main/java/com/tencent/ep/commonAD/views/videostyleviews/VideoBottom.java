/*
 * Fills an ad bottom bar with a title, a description, an image loaded from a URL and a
 * call-to-action button. The constructors only pass through to RelativeLayout, and all content
 * arrives through one later setData call.
 */
package com.tencent.ep.commonAD.views.videostyleviews;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ep.commonAD.views.ADBtn;

import com.tencent.belnonor.R;

import imageapi.ImageLoader;

import service.ServiceLocator;

public class VideoBottom extends RelativeLayout
{
    private ADBtn ctaButton;
    public VideoBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VideoBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoBottom(Context context) {
        super(context);
    }
    /**
     * Looks up its children by id on every call, so a layout with title, desc, image and cta must
     * already be inflated into this view. A missing id yields null, and the setText, into or
     * setCta that follows then throws.
     */
    public void setData(
        String imgUrl,
        String title,
        String desc,
        String cta)
    {

        TextView titleView = findViewById(R.id.title);
        titleView.setText(title);

        TextView descView = findViewById(R.id.desc);
        descView.setText(desc);

        // The image loader is fetched from ServiceLocator on each call rather than kept in a
        // field.
        ImageLoader imageLoader = ServiceLocator.get(ImageLoader.class);

        ImageView imgView = findViewById(R.id.image);


        imageLoader.load(Uri.parse(imgUrl))
            .resize(-1, -1)
            .applyDefaults()
            .prepare()
            .into(imgView);

        ctaButton = findViewById(R.id.cta);
        ctaButton.setCta(cta);
    }
}
