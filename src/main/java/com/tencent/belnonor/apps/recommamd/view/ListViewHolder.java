/*
 * Binds one recommended app to the list-style row: logo, name, a detail line, a star rating, an
 * action button and a progress bar that replaces the rating while a download is active. A task
 * counts as active in the WAITING, RUNNING and PAUSE states. In those states the detail line shows
 * R.string.obterel_now_downloading; otherwise it shows download count and size. updatePause sets
 * the progress and then relabels the button through updateButton, which also swaps the bar and the
 * rating, so this row has no separate overlay.
 */
package com.tencent.belnonor.apps.recommamd.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.qqpim.apps.obterel.download.model.TaskState;
import com.tencent.qqpim.apps.obterel.download.model.TaskStatus;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.ui.util.ImageDisplayer;

/**
 * 
 * <br>功能简述:list样式视图的Holder
 */

public class ListViewHolder extends AppViewHolder {
    protected ImageView  logoView;                // 应用图标
    protected TextView   nameView;                // 应用名
    protected TextView   moreView;                // 应用版本等更多信息
    protected RatingBar  ratingBar;              // 应用星级评分
    protected Button     actionButton;           // 下载、安装、运行按钮
    
    protected ProgressBar progressBar;           // 下载进度条
    
    public ListViewHolder(View itemView) {
        super(itemView);
        logoView = (ImageView) itemView.findViewById(R.id.rcmd_logo);
        nameView = (TextView) itemView.findViewById(R.id.rcmd_name);
        moreView = (TextView) itemView.findViewById(R.id.rcmd_more);
        actionButton = (Button) itemView.findViewById(R.id.rcmd_opr);
        progressBar = (ProgressBar) itemView.findViewById(R.id.rcmd_progressbar);
        ratingBar = (RatingBar) itemView.findViewById(R.id.rcmd_ratingbar);
    }
    
    @Override
    public synchronized void bind(AppInfo info, TaskController taskController, int cardIdx) {
        super.bind(info, taskController, cardIdx);
        if (info != null && operation != null) {
            operation.bind(RecommendItem.ViewMode.LIST, cardIdx, info);
        }
    }
    
    @Override
    public void updateInfo(AppInfo info, TaskStatus taskInfo) {
        if (info != null) {
            nameView.setText(info.name);
            // taskInfo is dereferenced without a check, so updateInfo needs a non-null status even
            // though info itself is checked.
            if (taskInfo.state == TaskState.WAITING
                    || taskInfo.state == TaskState.RUNNING
                    || taskInfo.state == TaskState.PAUSE) {
                moreView.setText(R.string.obterel_now_downloading);
            } else {
                // The format receives the download count, a four-space separator and the size,
                // each passed through formatSize.
                String moreStr = ContextHolder.context.getString(R.string.rcmd_listitem_more, formatSize(info.downloadCount),
                    "    ", formatSize(info.size));
                moreView.setText(moreStr);
            }
            actionButton.setOnClickListener(buttonClickListener);
            ratingBar.setRating(info.score);
            
            // 应用LOGO的默认图，为了防止图片加载耗时，需要重新给一个默认图
            logoView.setImageResource(R.drawable.rcmd_image_default);
            if (!TextUtils.isEmpty(info.iconUrl)) {
                ViewGroup.LayoutParams params = logoView.getLayoutParams();
                ImageDisplayer.getInstance(ContextHolder.context).displayImage(logoView, info.iconUrl, params.width, params.height);
            }
        }
    }
    
    @Override
    protected void onStateApplied(AppInfo info, TaskStatus status) {
        // Uses the same active-state rule as updateInfo for the detail line. info is dereferenced
        // unchecked here, so it must be non-null.
        if (status.state == TaskState.WAITING
                || status.state == TaskState.RUNNING
                || status.state == TaskState.PAUSE) {
            moreView.setText(R.string.obterel_now_downloading);
        } else {
            String moreStr = ContextHolder.context.getString(R.string.rcmd_listitem_more, formatSize(info.downloadCount), "    ",
                    formatSize(info.size));
            moreView.setText(moreStr);
        }
    }
    
    @Override
    public void updateButton(int labelRes, TaskStatus taskStatus, ButtonStyle style) {
        actionButton.setTextColor(style.color);
        actionButton.setBackgroundResource(style.backgroundRes);
        actionButton.setText(labelRes);
        // pausing is true for WAITING, RUNNING and PAUSE. In those states the progress bar is
        // shown and the rating hidden, and every other state does the reverse.
        final boolean pausing = taskStatus.state == TaskState.WAITING
                || taskStatus.state == TaskState.RUNNING
                || taskStatus.state == TaskState.PAUSE;
        progressBar.setVisibility(pausing ? View.VISIBLE : View.GONE);
        ratingBar.setVisibility(pausing ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public void updatePause(boolean pause, TaskStatus taskStatus) {
        // The bar moves only when pause is true and errorCode is non-negative. The relabelling
        // below runs whatever pause is.
        if (pause) {
            // 更新下载进度
            if (taskStatus.errorCode >= 0) {
                progressBar.setProgress(taskStatus.errorCode);
            }
        }
        
        // Example: a RUNNING task gets the DownloadButtonState.PAUSE label and a PAUSE task gets
        // the CONTINUE label, both in NORMAL style. Any other state leaves the button and the bar
        // visibility unchanged.
        if (taskStatus.state == TaskState.WAITING || taskStatus.state == TaskState.RUNNING) {
            updateButton(DownloadButtonState.PAUSE.labelRes, taskStatus, ButtonStyle.NORMAL);
        } else if (taskStatus.state == TaskState.PAUSE) {
            updateButton(DownloadButtonState.CONTINUE.labelRes, taskStatus, ButtonStyle.NORMAL);
        }
    }
    
    /**
     * 创建list样式视图Holder的静态工厂方法
     */
    public static ListViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null || parent == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        // The 4 is the list code in RecommendViewInflater.inflateItem.
        return new ListViewHolder(RecommendViewInflater.inflateItem(4, inflater, parent));
    }
}
