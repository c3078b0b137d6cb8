/*
 * Holder for the header image row of the recommendation list. create inflates the row, and the
 * constructor stretches the image to the screen width less its margins. bindImage then loads the
 * image from a URL at that size over a default placeholder.
 */
package com.tencent.belnonor.apps.recommamd.view;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.ui.util.ImageDisplayer;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

/**
 * 头图
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;

    public HeaderViewHolder(View itemView) {
        super(itemView);

        imageView = (ImageView) itemView.findViewById(R.id.rcmd_header);

        adjustWidth();
    }

    /**
     * 调整宽度
     */
    private void adjustWidth() {
        // The cast requires the image to sit in a LinearLayout. Width is the screen width minus
        // the left and right margins; for example, 1080 - 16 - 16 = 1048 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        params.width = DisplayUtil.getScreenWidth() - params.rightMargin - params.leftMargin;

        imageView.setLayoutParams(params);
    }

    public void bindImage(String url) {
        // Set default icon.
        imageView.setImageResource(R.drawable.rcmd_image_default);

        // Because the default is set first, a reused holder does not keep showing the previous
        // image, and the default stays when the URL is empty.
        if (!TextUtils.isEmpty(url)) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The layout width and height are passed as the target size for the loaded image.
            ImageDisplayer.getInstance(ContextHolder.context).displayImage(imageView, url, params.width, params.height);
        }
    }

    public static HeaderViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // Null arguments throw IllegalArgumentException instead of failing later during inflation.
        if (inflater == null || parent == null) {
            throw new IllegalArgumentException("params can not be null!");
        }

        View view = RecommendViewInflater.inflateItem(2, inflater, parent);

        return new HeaderViewHolder(view);
    }
}
