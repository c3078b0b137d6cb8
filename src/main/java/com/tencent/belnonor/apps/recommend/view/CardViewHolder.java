/*
 * Binds one recommended app into a large card with name, size, description, icon and three
 * screenshot views, plus an action button that takes turns with a download progress panel. The
 * constructor finds the views and sizes the screenshots from the screen width. bind hands off to
 * the base holder, which resolves the download state through applyState (calling showButton or
 * showProgress) and then calls showInfo. Afterwards it tags the report item with the card display
 * style and position. Whichever of showButton and showProgress ran last, the button and the
 * progress panel end up with opposite visibility.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.AppContext;
import recommend.callback.AppActionListener;
import common.display.ScreenUtil;
import app.ui.util.ImageLoader;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Big card holder, which contain application's info, and three screen shot. 
 *
 */
public class CardViewHolder extends RcmAppBaseHolder {
    protected ImageView logoImage;
    protected TextView descText;
    protected TextView nameText;
    protected TextView moreText;
    protected Button actionButton;
    /**
     * Screenshot views in the order the constructor adds them; layoutScreenshots sizes them by
     * index 0, 1 and 2, and showInfo fills them in the same order.
     */
    private List<ImageView> screenshots;
    protected View progressLayout;
    protected ProgressBar progressBar;
    protected ImageView progressStatus;

    public CardViewHolder(View view) {
        super(view);
        descText = (TextView) view.findViewById(R.id.rcmd_desc);
        logoImage = (ImageView) view.findViewById(R.id.rcmd_logo);
        nameText = (TextView) view.findViewById(R.id.rcmd_name);
        moreText = (TextView) view.findViewById(R.id.rcmd_more);
        actionButton = (Button) view.findViewById(R.id.rcmd_opr);
        screenshots = new ArrayList<>();
        screenshots.add((ImageView) view.findViewById(R.id.rcmd_screenshot_lt));
        screenshots.add((ImageView) view.findViewById(R.id.rcmd_screenshot_lb));
        screenshots.add((ImageView) view.findViewById(R.id.rcmd_screenshot_rt));
        // Must run after the list is filled, because layoutScreenshots reads indices 0 to 2.
        layoutScreenshots();
        progressLayout = view.findViewById(R.id.rcmd_progress);
        // Placeholder listener so the progress panel takes taps before a row is shown; showInfo
        // replaces it with clickHandler.
        progressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.rcmd_progressbar);
        progressStatus = (ImageView) view.findViewById(R.id.rcmd_progress_status);
    }

    /**
     * Makes the third view's height equal the first two heights plus one margin. Example: if the
     * screen is 1080px and dpToPx gives 180 for 60dp and 15 for 5dp, contentWidth is 450. The
     * first two become 435 x 391 (435*0.9 = 391.5, truncated). The third becomes 450 x 798
     * (2*435*0.9 + 15).
     */
    private void layoutScreenshots() {
        int width = ScreenUtil.getScreenWidth();
        int padding = ScreenUtil.dpToPx(60f);
        int margin = ScreenUtil.dpToPx(5f);
        int contentWidth = (width - padding) / 2;
        ImageView scrShot = screenshots.get(0);
        ViewGroup.LayoutParams params = scrShot.getLayoutParams();
        params.width = contentWidth - margin;
        // Height is 0.9 of the width, truncated by the int cast.
        params.height = (int) (params.width * 0.9);
        scrShot.setLayoutParams(params);
        scrShot = screenshots.get(1);
        params = scrShot.getLayoutParams();
        params.width = contentWidth - margin;
        params.height = (int) (params.width * 0.9);
        scrShot.setLayoutParams(params);
        scrShot = screenshots.get(2);
        params = scrShot.getLayoutParams();
        params.width = contentWidth;
        params.height = (int) (2 * (contentWidth - margin) * 0.9 + margin);
        scrShot.setLayoutParams(params);
    }

    /**
     * Synchronized like the base bind. setData runs after super.bind has applied state and info,
     * and it runs whenever entity is non-null, even when super.bind skipped because the listener
     * was null.
     */
    @Override
    public synchronized void bind(RcmAppInfo entity, AppActionListener listener, int position) {
        super.bind(entity, listener, position);
        if (entity != null && rcmState != null) {
            rcmState.setData(RcmReportItem.DisplayStyle.CARD, position, entity);
        }
    }

    /**
     * Routes both the button and the progress panel to the shared clickHandler, whose action
     * applyState already set. Every image view is reset to the default drawable first, so a reused
     * row does not keep the previous app's pictures when the new app has no URL.
     */
    @Override
    public void showInfo(RcmAppInfo entity, DownloadInfo info) {
        if (entity != null) {
            nameText.setText(entity.appName);
            moreText.setText(formatSize(entity.fileSize));
            descText.setText(entity.description);
            actionButton.setOnClickListener(clickHandler);
            progressLayout.setOnClickListener(clickHandler);
            logoImage.setImageResource(R.drawable.rcmd_image_default);
            if (!TextUtils.isEmpty(entity.iconUrl)) {
                ViewGroup.LayoutParams layoutParams = logoImage.getLayoutParams();
                // The icon is requested at the logo's layout width and height.
                ImageLoader.getInstance(AppContext.context).display(logoImage,
                        entity.iconUrl,
                        layoutParams.width,
                        layoutParams.height);
            }
            for (ImageView iv : screenshots) {
                iv.setImageResource(R.drawable.rcmd_image_default);
            }
            // URLs are reused in a cycle by i % size. With two URLs the three views get URLs 0, 1,
            // 0; with one URL all three show it. A null or empty list leaves the defaults in
            // place.
            if (entity.screenshotUrls != null && entity.screenshotUrls.size() > 0) {
                int i = 0;
                int size = entity.screenshotUrls.size();
                for (ImageView iv : screenshots) {
                    ViewGroup.LayoutParams params = iv.getLayoutParams();
                    ImageLoader.getInstance(AppContext.context).display(iv,
                            entity.screenshotUrls.get(i % size),
                            params.width,
                            params.height);
                    i++;
                }
            }
        }
    }

    /**
     * Applies the style's text color, background and title resource, then calls
     * showProgress(false) so the panel hides and the button shows.
     */
    @Override
    public void showButton(int title, DownloadInfo info, ButtonStyle style) {
        actionButton.setTextColor(style.textColor);
        actionButton.setBackgroundResource(style.bgResource);
        actionButton.setText(title);
        showProgress(false, info);
    }

    /**
     * With visible true, info must be non-null. A paused download gets the continue icon and any
     * other status gets the pause icon. info.attempts carries the percent; a negative value, as
     * status events post -1, leaves the bar at its previous progress.
     */
    @Override
    public void showProgress(boolean visible, DownloadInfo info) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            if (info.status == DownloadStatus.PAUSE) {
                progressStatus.setImageResource(R.drawable.obterel_continue);
            } else {
                progressStatus.setImageResource(R.drawable.obterel_pause);
            }
            if (info.attempts >= 0) {
                progressBar.setProgress(info.attempts);
            }
        }
        actionButton.setVisibility(!visible ? View.VISIBLE : View.GONE);
    }

    public static CardViewHolder create(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (null == inflater || null == parent) {
            throw new IllegalArgumentException("params can not be null!");
        }
        View view = RcmViewInflater.inflateItem(16, inflater, parent);
        return new CardViewHolder(view);
    }

}
