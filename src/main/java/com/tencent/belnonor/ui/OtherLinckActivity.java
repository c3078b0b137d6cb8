/*
 * Shows a link taken from a scan result in a text view under a titled top bar, and lets the user
 * either leave the page or open the link with an ACTION_VIEW intent, after which the page also
 * closes. initData reads the link from the launching intent before building the views, and one
 * shared click listener dispatches on the clicked view's id.
 */
package com.tencent.belnonor.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.report2.SoftUseUploadController;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 扫描结果为其他链接时的展示页面
 */
public class OtherLinckActivity extends PimBaseActivity {

    /**
     * Intent参数：扫描结果链接
     */
    public static final String INTENT_EXTRA_SCAN_LINK = "INTENT_EXTRA_SCAN_LINK";

    /**
     * 扫描结果链接
     */
    private String scanLink;

    @Override
    final protected void onUIInitFinished() {
    }

    @Override
    final protected void initData() {
        Intent intent = getIntent();
        // The extra may be absent, in which case scanLink is null; it is shown as-is and later
        // parsed when the open button is pressed.
        scanLink = intent.getStringExtra(INTENT_EXTRA_SCAN_LINK);

        setContentView(R.layout.other_link);
        findViewById(R.id.other_link_re_scan_btn).setOnClickListener(clickListener);
        findViewById(R.id.other_link_open_link_btn).setOnClickListener(clickListener);

        TextView mainTv = (TextView) findViewById(R.id.other_link_link_tv);
        mainTv.setText(scanLink);

        final AndroidLTopbar mTopBar = (AndroidLTopbar) findViewById(R.id.other_link_topbar);
        mTopBar.setTitleText(R.string.other_link_scan_result);
        mTopBar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
    }

    /**
     * Serves the top bar's back image, the re-scan button and the open button.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        final public void onClick(View v) {
            switch (v.getId()) {
                case R.id.left_edge_image_relative:
                    OtherLinckActivity.this.finish();
                    break;
                // Re-scan has the same effect here as back: it only finishes this page.
                case R.id.other_link_re_scan_btn:
                    OtherLinckActivity.this.finish();
                    break;
                case R.id.other_link_open_link_btn:
                    // The count is reported before the attempt, so it is recorded even when no app
                    // can open the link.
                    SoftUseUploadController.reportCount(30247, false);
                    Uri uri = Uri.parse(scanLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // startActivity throws when no app handles the URI; the error is logged and
                    // the page still finishes below.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        FileLog.logError("OtherLinckActivity", "Other link " + e.toString());
                    }
                    finish();
                    break;
            }

        }
    };

}
