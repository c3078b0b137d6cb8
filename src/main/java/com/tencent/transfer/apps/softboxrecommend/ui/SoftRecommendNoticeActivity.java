/*
 * Confirmation page shown after an app recommendation. It displays how many tasks the download
 * center currently shows and offers two exits. The button goes back to the choose screen to pick
 * again. Tapping the summary text opens the transfer center in the RECOVER scene. The count is
 * read once in initData and again on every onResume, so it stays current when the user returns
 * from the transfer center.
 */
package com.tencent.transfer.apps.softboxrecommend.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.transfer.ui.BaseActivity2;
import com.tencent.transfer.ui.ChooseActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.transfer.ui.component.TopBar;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;

/**
 * 应用宝箱推荐下载确认页面
 */
public class SoftRecommendNoticeActivity extends BaseActivity2 {
    /**
     * Count of the download center's visible tasks, not filtered by state or source.
     */
    private int pendingCount = 0;

    private TopBar topBar;

    private ImageView iconView;

    private TextView summaryText;

    private Button actionButton;

    /**
     * Request code 0. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of this page and clears
     * the activities above it. Launch errors are only printed.
     */
    public static void startForResult(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(activity, SoftRecommendNoticeActivity.class);
            activity.startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void start(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(activity, SoftRecommendNoticeActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void initData() {
        loadPendingCount();
    }

    private void loadPendingCount() {
        // Counts every visible task, whatever its state, so finished or failed tasks are included.
        pendingCount = DownloadCenter.getInstance().getVisibleTasks().size();
    }

    @Override
    protected final void initViews() {
        setContentView(R.layout.activity_soft_recommend_notice);
        initTopBar(R.id.soft_recommend_notice_topbar, R.string.soft_recommend_notice_title);

        topBar = (TopBar) findViewById(R.id.soft_recommend_notice_topbar);
        iconView = (ImageView) findViewById(R.id.soft_recommend_notice_icon);
        summaryText = (TextView) findViewById(R.id.soft_recommend_notice_summary);
        actionButton = (Button) findViewById(R.id.soft_recommend_notice_button);

        summaryText.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    @Override
    protected final boolean handleViewClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.soft_recommend_notice_button) {
            // 返回到选择界面重新选择
            Intent intent = new Intent(this, ChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            this.finish();
        } else if (viewID == R.id.soft_recommend_notice_summary) {
            // 打开宝箱管理页面
            TransferCenterJumpUtils.start(this, ObterelEntryScene.RECOVER);
        }

        return super.handleViewClick(view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recounted on each resume because tasks may be added or removed while the transfer center
        // is open. The trailing "  >" marks the text as tappable.
        loadPendingCount();
        summaryText.setText(getString(R.string.soft_recommend_pending_count, pendingCount) + "  >");
    }

    @Override
    protected final void loadData() {
    }
}
