/*
 * Binds one recommended app to a list-style row showing its name, icon, rating, a version-and-size
 * line and an action button with a progress bar. The static create inflates the list layout, and
 * the constructor caches the child views. bind defers to the base holder, then tags the holder's
 * report state with the list style and the position. The overridden display hooks each take a
 * DownloadInfo and treat WAITING, RUNNING and PAUSE as an active download. During one, the detail
 * line reads as downloading and the progress bar replaces the rating bar.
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

import app.AppContext;
import app.ui.util.ImageLoader;

import recommend.callback.AppActionListener;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

/**
 * 列表样式的ViewHolder
 */
public class RcmAppItemHolder extends RcmAppBaseHolder {

    /**
     * Child views are looked up once in the constructor, so later binding does no further
     * findViewById calls.
     */
    protected ImageView logoView = null;
    protected TextView nameView = null;
    protected TextView moreView = null;
    protected Button operateButton = null;
    protected ProgressBar progressBar = null;
    protected RatingBar ratingBar = null;

    public RcmAppItemHolder(View itemView) {
        super(itemView);
        logoView = (ImageView) itemView.findViewById(R.id.rcmd_logo);
        nameView = (TextView) itemView.findViewById(R.id.rcmd_name);
        moreView = (TextView) itemView.findViewById(R.id.rcmd_more);
        operateButton = (Button) itemView.findViewById(R.id.rcmd_opr);
        progressBar = (ProgressBar) itemView.findViewById(R.id.rcmd_progressbar);
        ratingBar = (RatingBar) itemView.findViewById(R.id.rcmd_ratingbar);
    }

    @Override
    protected void onStateApplied(RcmAppInfo app, DownloadInfo task) {
        // WAITING, RUNNING and PAUSE all count as an active download; any other status shows the
        // version and size line instead.
        if (task.status == DownloadStatus.WAITING || task.status == DownloadStatus.RUNNING || task.status == DownloadStatus.PAUSE) {
            moreView.setText(R.string.obterel_now_downloading);
        } else {
            // Fills the rcmd_listitem_more format with the extracted version, a four-space
            // separator and the formatted file size, in that order.
            String version = AppContext.context.getString(R.string.rcmd_listitem_more, extractVersion(app.versionName), "    ", formatSize(app.fileSize));
            moreView.setText(version);
        }
    }

    @Override
    public void showButton(int titleRes, DownloadInfo downloadInfo, ButtonStyle style) {
        operateButton.setTextColor(style.textColor);
        operateButton.setBackgroundResource(style.bgResource);
        operateButton.setText(titleRes);
        // The progress bar and rating bar take turns in the row: during an active download the bar
        // shows and the rating hides, otherwise the reverse.
        boolean downloading = (downloadInfo.status == DownloadStatus.WAITING || downloadInfo.status == DownloadStatus.RUNNING || downloadInfo.status == DownloadStatus.PAUSE);
        progressBar.setVisibility(downloading ? View.VISIBLE : View.GONE);
        ratingBar.setVisibility(downloading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showProgress(boolean isProgressUpdate, DownloadInfo downloadInfo) {
        // Progress is written only on update calls and only for a non-negative attempts value,
        // which is passed straight through as the bar's progress.
        if (isProgressUpdate && downloadInfo.attempts >= 0) {
            progressBar.setProgress(downloadInfo.attempts);
        }
        // Only active statuses change the button: WAITING and RUNNING offer pause, PAUSE offers
        // continue, and any other status leaves the button as it was.
        if (downloadInfo.status == DownloadStatus.WAITING || downloadInfo.status == DownloadStatus.RUNNING) {
            showButton(ButtonAction.PAUSE.titleRes, downloadInfo, ButtonStyle.NORMAL);
        } else if (downloadInfo.status == DownloadStatus.PAUSE) {
            showButton(ButtonAction.CONTINUE.titleRes, downloadInfo, ButtonStyle.NORMAL);
        }
    }

    @Override
    public void showInfo(RcmAppInfo app, DownloadInfo task) {
        // A null app leaves the row untouched; task is dereferenced without a check, so it must be
        // non-null whenever app is.
        if (app != null) {
            this.nameView.setText(app.appName);
            if (task.status == DownloadStatus.WAITING || task.status == DownloadStatus.RUNNING || task.status == DownloadStatus.PAUSE) {
                moreView.setText(R.string.obterel_now_downloading);
            } else {
                String version = AppContext.context.getString(R.string.rcmd_listitem_more, extractVersion(app.versionName), "    ", formatSize(app.fileSize));
                this.moreView.setText(version);
            }
            operateButton.setOnClickListener(clickHandler);
            this.ratingBar.setRating(app.score);
            // The placeholder is set first so a reused holder does not keep the previous app's
            // icon, and it stays when iconUrl is empty.
            this.logoView.setImageResource(R.drawable.rcmd_image_default);
            if (!TextUtils.isEmpty(app.iconUrl)) {
                ViewGroup.LayoutParams lp = logoView.getLayoutParams();
                // The loader is asked for an image sized to the logo's layout-param width and
                // height.
                ImageLoader.getInstance(AppContext.context).display(logoView, app.iconUrl, lp.width, lp.height);
            }
        }
    }

    public static RcmAppItemHolder create(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null || parent == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        // Type 4 selects the list item layout in RcmViewInflater.
        View view = RcmViewInflater.inflateItem(4, inflater, parent);
        return new RcmAppItemHolder(view);
    }

    @Override
    public synchronized void bind(RcmAppInfo app, AppActionListener listener, int position) {
        super.bind(app, listener, position);
        // Report data is tagged with the LIST style and the adapter position only when both the
        // app and the base holder's rcmState exist.
        if (app != null && rcmState != null) {
            rcmState.setData(RcmReportItem.DisplayStyle.LIST, position, app);
        }
    }
}
