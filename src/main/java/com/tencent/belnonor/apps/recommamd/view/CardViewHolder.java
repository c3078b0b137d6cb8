/*
 * Binds one recommended app to the card-style item: the constructor looks up the name, size,
 * description, logo, action button, three screenshot slots and a download-progress overlay once,
 * then each bind fills them for a new app. bind hands the item index to the base holder and to the
 * operation object in CARD mode. updateInfo loads the text and images. updateButton and
 * updatePause switch between the action button and the progress overlay, and each updatePause call
 * shows exactly one of the two. The screenshot slots are sized once from the screen width, so two
 * stacked images on the left line up with one tall image on the right.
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
import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <br>功能简述:card样式视图的Holder
 */

public class CardViewHolder extends AppViewHolder {
    
    protected TextView              descView;                // 应用功能描述
    protected ImageView             logoView;                // 应用图标
    protected TextView              nameView;                // 应用名
    
    protected TextView              moreView;                // 应用版本等更多信息
    protected Button                actionButton;            // 下载、安装、运行按钮
    
    /**
     * Slots are stored in a fixed order: index 0 top-left, 1 bottom-left, 2 right.
     * adjustScreenshotLayout depends on this order.
     */
    private List<ImageView>         screenshotViews;
    
    protected View                  progressView;            // 覆盖在下载按钮之上的下载进度容器
    protected ProgressBar           progressBar;             // 下载进度条
    protected ImageView             progressStatusView;      // 下载进度容器上显示的"暂停/继续"图标视图
    
    public CardViewHolder(View itemView) {
        super(itemView);
        
        // 应用信息
        descView = (TextView) itemView.findViewById(R.id.rcmd_desc);
        logoView = (ImageView) itemView.findViewById(R.id.rcmd_logo);
        nameView = (TextView) itemView.findViewById(R.id.rcmd_name);
        moreView = (TextView) itemView.findViewById(R.id.rcmd_more);
        actionButton = (Button) itemView.findViewById(R.id.rcmd_opr);
        
        // 应用截图展示区控件，调整大小
        screenshotViews = new ArrayList<ImageView>();
        screenshotViews.add((ImageView) itemView.findViewById(R.id.rcmd_screenshot_lt));
        screenshotViews.add((ImageView) itemView.findViewById(R.id.rcmd_screenshot_lb));
        screenshotViews.add((ImageView) itemView.findViewById(R.id.rcmd_screenshot_rt));
        // Sizing is done once per holder because it depends only on the screen width, not on the
        // bound app.
        adjustScreenshotLayout();
        
        // 下载进度
        progressView = itemView.findViewById(R.id.rcmd_progress);
        // The no-op listener makes the overlay clickable, so taps on its empty area are consumed
        // and do nothing. updateInfo later replaces it with buttonClickListener.
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击空白区域不触发暂停下载
            }
        });
        progressBar = (ProgressBar) itemView.findViewById(R.id.rcmd_progressbar);
        progressStatusView = (ImageView) itemView.findViewById(R.id.rcmd_progress_status);
    }
    
    /**
     * 调整内部的应用截图视图的长宽，使之形成视觉上的错落
     */
    private void adjustScreenshotLayout() {
        final int screenWidth = DisplayUtil.getScreenWidth();
        final int cardOffsetWidth = DisplayUtil.dpToPx(60.0F);
        final int imageMargin = DisplayUtil.dpToPx(5.0F);
        // Worked example: on a 1080px-wide screen where 60dp is 180px and 5dp is 15px, itemWidth =
        // (1080 - 180) / 2 = 450. Each left image becomes 435 x 391 (435 * 0.9 = 391.5,
        // truncated), and the right image becomes 450 x 798.
        final int itemWidth = (screenWidth - cardOffsetWidth) / 2;
        final double imageRatio = 0.9; // 截图的高宽比
        
        // 最左上的截图
        ImageView imgView = screenshotViews.get(0);
        ViewGroup.LayoutParams params = imgView.getLayoutParams();
        // 宽
        params.width = itemWidth - imageMargin;
        // 高 = 宽 * 高宽比
        params.height = (int) (params.width * imageRatio);
        // setLayoutParams is needed so the view lays out again with the changed width and height.
        imgView.setLayoutParams(params);
        
        // 最左下的截图
        imgView = screenshotViews.get(1);
        params = imgView.getLayoutParams();
        // 宽
        params.width = itemWidth - imageMargin;
        // 高 = 宽 * 高宽比
        params.height = (int) (params.width * imageRatio);
        imgView.setLayoutParams(params);
        
        // 最右侧的截图
        imgView = screenshotViews.get(2);
        params = imgView.getLayoutParams();
        // 宽
        params.width = itemWidth;
        // 高 = 两张最左侧图的总高度 + 中间的间隔
        params.height = (int) (2 * (itemWidth - imageMargin) * imageRatio + imageMargin);
        imgView.setLayoutParams(params);
    }
    
    @Override
    public synchronized void bind(AppInfo info, TaskController taskController, int cardIdx) {
        super.bind(info, taskController, cardIdx);
        // The step is skipped when info or the inherited operation object is null. Otherwise the
        // operation is told this item is shown in CARD mode at cardIdx.
        if (info != null && operation != null) {
            operation.bind(RecommendItem.ViewMode.CARD, cardIdx, info);
        }
    }
    
    @Override
    public void updateInfo(AppInfo info, TaskStatus status) {
        if (info != null) {
            nameView.setText(info.name);
            moreView.setText(formatSize(info.size));
            descView.setText(info.description);
            // The button and the progress overlay share one listener, so a tap is handled the same
            // way whichever of the two is visible.
            actionButton.setOnClickListener(buttonClickListener);
            progressView.setOnClickListener(buttonClickListener);
            
            // 应用LOGO的默认图，为了防止图片加载耗时，需要重新给一个默认图
            logoView.setImageResource(R.drawable.rcmd_image_default);
            if (!TextUtils.isEmpty(info.iconUrl)) {
                ViewGroup.LayoutParams params = logoView.getLayoutParams();
                // The icon is requested at the logo view's layout size. A null or empty URL leaves
                // the default drawable showing.
                ImageDisplayer.getInstance(ContextHolder.context).displayImage(logoView, info.iconUrl, params.width, params.height);
            }
            
            // 应用屏幕截图的默认图
            for (ImageView imgView : screenshotViews) {
                // 为了防止图片加载耗时，需要重新给一个默认图
                imgView.setImageResource(R.drawable.rcmd_image_default);
            }
            
            // 用有效的屏幕截图覆盖之
            if (info.screenshotUrls != null && info.screenshotUrls.size() > 0) {
                // When there are fewer URLs than slots, URLs are reused cyclically through i %
                // imageCount; with 2 URLs the three slots get URLs 0, 1, 0. URLs after the third
                // are not shown, and a null or empty list keeps the default images.
                int imageCount = info.screenshotUrls.size();
                int i = 0;
                for (ImageView imgView : screenshotViews) {
                    ViewGroup.LayoutParams params = imgView.getLayoutParams();
                    ImageDisplayer.getInstance(ContextHolder.context).displayImage(imgView,
                        info.screenshotUrls.get(i++ % imageCount), params.width, params.height);
                }
            }
        }
    }
    
    @Override
    public void updateButton(int labelRes, TaskStatus status, ButtonStyle style) {
        actionButton.setTextColor(style.color);
        actionButton.setBackgroundResource(style.backgroundRes);
        actionButton.setText(labelRes);
        updatePause(false, status);
    }
    
    @Override
    public void updatePause(boolean pause, TaskStatus taskStatus) {
        // 若暂停下载，显示下载进度条，隐藏下载按钮，
        // 若开始下载，隐藏下载进度条，显示下载按钮
        progressView.setVisibility(pause ? View.VISIBLE : View.GONE);
        
        if (pause) {
            // The overlay icon depends on the state: a PAUSE task shows the continue icon, and any
            // other state shows the pause icon.
            if (taskStatus.state == TaskState.PAUSE) {
                // 暂停下载之后的下载指示器
                progressStatusView.setImageResource(R.drawable.obterel_continue);
            } else {
                // 开始/重新下载后的下载指示器
                progressStatusView.setImageResource(R.drawable.obterel_pause);
            }
            
            // 更新下载进度
            if (taskStatus.errorCode >= 0) {
                // Progress is taken from the status's errorCode field. A negative value leaves the
                // bar where it was.
                progressBar.setProgress(taskStatus.errorCode);
            }
        }
        
        actionButton.setVisibility(pause ? View.GONE : View.VISIBLE);
    }
    
    /**
     * 创建card样式视图Holder的静态工厂方法
     */
    public static CardViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        if (inflater == null || parent == null) {
            throw new IllegalArgumentException("params can not be null!");
        }
        // The 16 is the card code in RecommendViewInflater.inflateItem. Any code it does not know
        // makes it return null.
        return new CardViewHolder(RecommendViewInflater.inflateItem(16, inflater, parent));
    }
}
