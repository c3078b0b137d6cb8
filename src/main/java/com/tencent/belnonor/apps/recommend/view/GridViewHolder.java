/*
 * Binds one recommended app into a grid cell showing logo, name, size and description, with an
 * action button that takes turns with a download progress panel. Before handing off to the base
 * bind, it sets the cell's left and right margins from the parity of its position. Afterwards it
 * tags the report item with the grid display style. The base holder's applyState drives showButton
 * and showProgress, and showInfo wires both controls to the shared clickHandler.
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
import androidx.recyclerview.widget.GridLayoutManager;

import app.AppContext;
import recommend.callback.AppActionListener;
import common.display.ScreenUtil;
import app.ui.util.ImageLoader;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;

/**
 * View holder that describe a two column application display item.
 * <pre>
 * Contains:
 * application logo
 * application name
 * operation button{@see actionButton}
 * </pre>
 * 
 *
 */
public class GridViewHolder extends RcmAppBaseHolder {
    protected ImageView logoImage;
    protected TextView descText;
    protected TextView nameText;
    protected TextView moreText;
    protected Button actionButton;
    protected View progressLayout;
    protected ProgressBar progressBar;
    protected ImageView progressStatus;

    /**
     * Left and right margins in pixels, converted from dp once when the enum initializes, so they
     * follow the display density at that moment.
     */
    public enum GridMargin {
        //@formatter:off
        LEFT(10f, 2.5f),
        MIDDLE(2.5f, 2.5f),
        RIGHT(2.5f, 10f);
        //@formatter:on
        int marginLeft;
        int marginRight;

        private GridMargin(float left, float right) {
            marginLeft = ScreenUtil.dpToPx(left);
            marginRight = ScreenUtil.dpToPx(right);
        }
    }

    public GridViewHolder(View view) {
        super(view);
        descText = (TextView) view.findViewById(R.id.rcmd_desc);
        logoImage = (ImageView) view.findViewById(R.id.rcmd_logo);
        nameText = (TextView) view.findViewById(R.id.rcmd_name);
        moreText = (TextView) view.findViewById(R.id.rcmd_more);
        actionButton = (Button) view.findViewById(R.id.rcmd_opr);
        progressLayout = view.findViewById(R.id.rcmd_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.rcmd_progressbar);
        progressStatus = (ImageView) view.findViewById(R.id.rcmd_progress_status);
    }

    /**
     * applyMargin runs first and even for a null entity, because margins depend only on position.
     * This override is not synchronized, though super.bind is.
     */
    @Override
    public void bind(RcmAppInfo entity, AppActionListener listener, int position) {
        applyMargin(position);
        super.bind(entity, listener, position);
        if (entity != null && rcmState != null) {
            rcmState.setData(RcmReportItem.DisplayStyle.GRID, position, entity);
        }
    }

    /**
     * The logo is reset to the default before loading, so a reused cell does not keep the prior
     * icon when iconUrl is empty or null. Both controls share clickHandler.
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
                ImageLoader.getInstance(AppContext.context).display(logoImage,
                        entity.iconUrl,
                        layoutParams.width,
                        layoutParams.height);
            }
        }
    }

    /**
     * Hides the progress panel through showProgress(false) after styling the button.
     */
    @Override
    public void showButton(int title, DownloadInfo info, ButtonStyle style) {
        actionButton.setTextColor(style.textColor);
        actionButton.setBackgroundResource(style.bgResource);
        actionButton.setText(title);
        showProgress(false, info);
    }

    /**
     * With visible true, info must be non-null. Negative attempts, posted as -1 by status-only
     * events, leave the bar unchanged.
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

    /**
     * Casts to GridLayoutManager.LayoutParams, so the holder must live in a RecyclerView laid out
     * by GridLayoutManager; other params throw ClassCastException.
     */
    private void applyMargin(int position) {
        GridMargin margin = pickSide(position);
        GridLayoutManager.LayoutParams oldParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
        oldParams.leftMargin = margin.marginLeft;
        oldParams.rightMargin = margin.marginRight;
        itemView.setLayoutParams(oldParams);
    }

    /**
     * Even positions get LEFT (10dp left, 2.5dp right) and odd positions get RIGHT (2.5dp, 10dp).
     * So position 0 gives LEFT and 3 gives RIGHT; a negative odd position also gives RIGHT, since
     * -1 % 2 is -1.
     */
    private GridMargin pickSide(int position) {
        if (position % 2 == 0) {
            return GridMargin.LEFT;
        }
        return GridMargin.RIGHT;
    }

    /**
     * Create a grid item View holder instance.
     */
    public static GridViewHolder create(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Rejects null arguments with IllegalArgumentException, because @NonNull is not checked at
        // runtime. It then wraps the view from RcmViewInflater.inflateItem(8, …).
        if (null == inflater || null == parent) {
            throw new IllegalArgumentException("params can not be null!");
        }
        View view = RcmViewInflater.inflateItem(8, inflater, parent);
        return new GridViewHolder(view);
    }

}
