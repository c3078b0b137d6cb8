/*
 * Holds one header image. At construction its width is set to the screen width minus its left and
 * right margins. bindImage shows a default drawable and then loads the image from a URL. create
 * rejects null arguments and builds the view with RcmViewInflater.inflateItem(2, …).
 */
package com.tencent.belnonor.apps.recommend.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import common.display.ScreenUtil;
import app.ui.util.ImageLoader;
import com.tencent.belnonor.R;

/**
 * Recommendation Header View holder.
 * Include:
 * 1.static header image view.
 *
 */
public class RcmHeaderViewHolder extends RecyclerView.ViewHolder {
    private ImageView headerImage;

    public RcmHeaderViewHolder(View v) {
        super(v);
        headerImage = (ImageView) v.findViewById(R.id.rcmd_header);

        fitHeaderWidth();
    }

    private void fitHeaderWidth() {
        // The cast requires the image's parent to be a LinearLayout; other params throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerImage.getLayoutParams();
        // Example: a 1080px screen with 20px margins on each side gives a width of 1040.
        params.width = ScreenUtil.getScreenWidth() - params.rightMargin - params.leftMargin;
        headerImage.setLayoutParams(params);
    }

    public void bindImage(String imageUrl) {
        // The default is set before loading, so a reused header does not keep an old image when
        // the URL is empty or null.
        headerImage.setImageResource(R.drawable.rcmd_image_default);
        if (!TextUtils.isEmpty(imageUrl)) {
            ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
            // The image is requested at the width set in the constructor and the layout height.
            ImageLoader.getInstance(AppContext.context).display(headerImage,
                    imageUrl,
                    layoutParams.width,
                    layoutParams.height);
        }
    }

    public static RcmHeaderViewHolder create(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (null == inflater || null == parent) {
            throw new IllegalArgumentException("params can not be null!");
        }
        View view = RcmViewInflater.inflateItem(2, inflater, parent);
        return new RcmHeaderViewHolder(view);
    }

}
