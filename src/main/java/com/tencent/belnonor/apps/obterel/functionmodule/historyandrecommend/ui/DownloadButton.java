/*
 * Compound button that inflates a layout holding an icon and a CircleProgressBarView, then shows
 * one download state at a time through its setters. Each setter sets both children's visibility
 * and, where relevant, the icon image and the ring progress, so the last call fully determines
 * what is shown. Percent values go straight to the ring, whose max stays at its default of 100.
 * Only the XML constructor exists, so the view is created from layout files.
 */
package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.belnonor.R;

public class DownloadButton extends RelativeLayout {
    private final Context context;
    private View contentView;
    private ImageView iconView;
    private CircleProgressBarView progressView;

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        try {
            // Inflated with a null root, so the layout's own root layout params are not applied;
            // explicit MATCH_PARENT params are passed to addView instead.
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.obterel_historyandrecommend_downloadbutton, null);
            RelativeLayout.LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(contentView, params);

            // The children are looked up only inside the inflated content, and the setters below
            // rely on both lookups having succeeded.
            if (contentView != null) {
                progressView = (CircleProgressBarView) contentView
                        .findViewById(R.id.downloadbutton_progressbar);
                iconView = (ImageView) contentView
                        .findViewById(R.id.downloadbutton_icon);
            }
        } catch (Exception e) {
            // A failed inflate is only printed, leaving iconView and progressView null.
            e.printStackTrace();
        }
    }

    /**
     * 点击下载
     */
    public void setNormal() {
        // Shows only the download icon and hides the ring.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.obterel_download);
        progressView.setVisibility(View.GONE);
    }

    /**
     * 等待下载
     */
    public void setWaiting(final int percent) {
        // The ring alone shows the percent, with no icon. For example, 50 fills half the circle
        // because the ring's max is 100.
        iconView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(percent);
    }

    /**
     * 开始下载
     */
    public void setDownloading() {
        // Same as setProgress(0): the starting icon over an empty ring.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.obterel_starting);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(0);
    }

    /**
     * 进度条
     */
    public void setProgress(int percent) {
        // The starting icon over a ring filled to percent out of 100.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.obterel_starting);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(percent);
    }

    /**
     * 暂停下载
     */
    public void setPause(final int percent) {
        // The pausing icon over the ring, which keeps the given percent so the paused amount stays
        // visible.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.obterel_pausing);
        progressView.setVisibility(View.VISIBLE);
        progressView.setProgress(percent);
    }

    /**
     * 下载完成
     */
    public void setFinish() {
        // The finish icon alone, with the ring hidden.
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(R.drawable.obterel_finish);
        progressView.setVisibility(View.GONE);
    }

}
