/*
 * Binds one recommended app to the grid-style item, which has a name, size, description, logo,
 * action button and download-progress overlay but no screenshots. bind first sets the item's
 * horizontal margins from its index, then runs the base bind and tells the operation object the
 * item is shown in GRID mode. updateInfo fills the text and logo. updateButton restyles the action
 * button and returns to it. updatePause switches between the button and the overlay and sets the
 * overlay's continue or pause icon and its progress.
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

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommamd.controller.TaskController;
import com.tencent.belnonor.apps.recommamd.object.AppInfo;
import com.tencent.belnonor.apps.recommamd.object.RecommendItem;
import com.tencent.qqpim.apps.obterel.download.model.TaskState;
import com.tencent.qqpim.apps.obterel.download.model.TaskStatus;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.ui.util.ImageDisplayer;
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

/**
 * 
 * <br>功能简述:grid样式视图的Holder
 */

public class GridViewHolder extends AppViewHolder {
    protected TextView              descView;                // 应用功能描述
    protected ImageView             logoView;                // 应用图标
    protected TextView              nameView;                // 应用名
    
    protected TextView              moreView;                // 应用版本等更多信息
    protected Button                actionButton;            // 下载、安装、运行按钮
    
    protected View                  progressView;            // 覆盖在下载按钮之上的下载进度容器
    protected ProgressBar           progressBar;             // 下载进度条
    protected ImageView             progressStatusView;      // 下载进度容器上显示的"暂停/继续"图标视图
    
    public GridViewHolder(View itemView) {
        super(itemView);
        
        // 应用信息
        descView = (TextView) itemView.findViewById(R.id.rcmd_desc);
        logoView = (ImageView) itemView.findViewById(R.id.rcmd_logo);
        nameView = (TextView) itemView.findViewById(R.id.rcmd_name);
        moreView = (TextView) itemView.findViewById(R.id.rcmd_more);
        actionButton = (Button) itemView.findViewById(R.id.rcmd_opr);
        
        // 下载进度
        progressView = itemView.findViewById(R.id.rcmd_progress);
        progressBar = (ProgressBar) itemView.findViewById(R.id.rcmd_progressbar);
        progressStatusView = (ImageView) itemView.findViewById(R.id.rcmd_progress_status);
    }
    
    @Override
    public void bind(AppInfo info, TaskController taskController, int cardIdx) {
        // Margins are set from cardIdx before the base bind runs. The item's LayoutParams must be
        // RecyclerView.LayoutParams, or the cast in applyMargins throws ClassCastException.
        applyMargins(cardIdx);
        super.bind(info, taskController, cardIdx);
        if (info != null && operation != null) {
            // Skipped when info or the inherited operation object is null.
            operation.bind(RecommendItem.ViewMode.GRID, cardIdx, info);
        }
    }
    
    @Override
    public void updateInfo(AppInfo info, TaskStatus status) {
        if (info != null) {
            // 应用基本信息
            nameView.setText(info.name);
            moreView.setText(formatSize(info.size));
            descView.setText(info.description);
            actionButton.setOnClickListener(buttonClickListener);
            // The overlay gets the same listener as the button, so a tap on it is handled like a
            // tap on the button.
            progressView.setOnClickListener(buttonClickListener);
            
            // 应用LOGO的默认图，为了防止图片加载耗时，需要重新给一个默认图
            logoView.setImageResource(R.drawable.rcmd_image_default);
            if (!TextUtils.isEmpty(info.iconUrl)) {
                ViewGroup.LayoutParams params = logoView.getLayoutParams();
                ImageDisplayer.getInstance(ContextHolder.context).displayImage(logoView, info.iconUrl, params.width, params.height);
            }
        }
    }
    
    @Override
    public void updateButton(int labelRes, TaskStatus status, ButtonStyle style) {
        actionButton.setTextColor(style.color);
        actionButton.setBackgroundResource(style.backgroundRes);
        actionButton.setText(labelRes);
        
        // Passing false hides the overlay and shows the restyled button. With false, updatePause
        // does not read the status.
        updatePause(false, status);
    }
    
    @Override
    public void updatePause(boolean pause, TaskStatus status) {
        // 若暂停下载，显示下载进度条，隐藏下载按钮，
        // 若开始下载，隐藏下载进度条，显示下载按钮
        progressView.setVisibility(pause ? View.VISIBLE : View.GONE);
        
        if (pause) {
            // A PAUSE task shows the continue icon, and any other state shows the pause icon.
            if (status.state == TaskState.PAUSE) {
                // 暂停下载之后的下载指示器
                progressStatusView.setImageResource(R.drawable.obterel_continue);
            } else {
                // 开始/重新下载后的下载指示器
                progressStatusView.setImageResource(R.drawable.obterel_pause);
            }
            
            // 更新下载进度
            if (status.errorCode >= 0) {
                // The value comes from the status's errorCode field and is applied only when it is
                // non-negative.
                progressBar.setProgress(status.errorCode);
            }
        }
        
        actionButton.setVisibility(pause ? View.GONE : View.VISIBLE);
    }
    
    private void applyMargins(int cardIdx) {
        GridSide side = sideForPosition(cardIdx);
        // Params of this type come from inflating with a RecyclerView as the parent, which create
        // does with attachToRoot false.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.leftMargin = side.leftMarginPx;
        layoutParams.rightMargin = side.rightMarginPx;
        // Setting the params again requests a layout, so a recycled item picks up the margins for
        // its new index.
        itemView.setLayoutParams(layoutParams);
    }
    
    private GridSide sideForPosition(int position) {
        // Even indices map to LEFT and odd ones to RIGHT, so index 3 gets 2.5dp on the left and
        // 10dp on the right. A negative odd index gives a remainder of -1 and also maps to RIGHT.
        return (position % 2 == 0) ? GridSide.LEFT : GridSide.RIGHT;
    }
    
    /**
     * 创建grid样式视图Holder的静态工厂方法
     */
    public static GridViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null || parent == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        // The 8 is the grid code in RecommendViewInflater.inflateItem.
        return new GridViewHolder(RecommendViewInflater.inflateItem(8, inflater, parent));
    }
    
    public enum GridSide {
        /**
         * LEFT and RIGHT give their outer edge 10dp and their inner edge 2.5dp, so two
         * neighbouring items are 5dp apart. The dp values are converted to whole pixels once, when
         * the enum is first initialised, and the same values are reused on every bind.
         */
        LEFT(10, 2.5f), MIDDLE(2.5f, 2.5f), RIGHT(2.5f, 10);
        
        int leftMarginPx;
        int rightMarginPx;
        
        GridSide(float leftMarginDp, float rightMarginDp) {
            leftMarginPx = DisplayUtil.dpToPx(leftMarginDp);
            rightMarginPx = DisplayUtil.dpToPx(rightMarginDp);
        }
    }
}
