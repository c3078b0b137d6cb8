/*
 * Shows a link passed in the INTENT_EXTRA_SCAN_LINK extra and offers three actions through one
 * shared click listener that dispatches on the view id. Back closes the screen. Rescan opens
 * TransferScanActivity and closes this one. Open records a stat and hands the link to any app that
 * handles ACTION_VIEW for it, then closes.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.transfer.TransferScanActivity;
import com.tencent.wscl.wslib.platform.Logger;

public class OtherLinckActivity extends PimBaseActivity {
    /**
     * Read once in initData from the intent extra. It is shown in the text view and parsed when
     * the open button is tapped.
     */
    private String   scanLink;
    @Override
    protected void initData() {
        Intent intent = getIntent();
        scanLink = intent.getStringExtra("INTENT_EXTRA_SCAN_LINK");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.other_link);
        findViewById(R.id.other_link_re_scan_btn).setOnClickListener(clickListener);
        findViewById(R.id.other_link_open_link_btn).setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.other_link_link_tv)).setText(scanLink);

        AndroidLTopbar androidLTopbar = (AndroidLTopbar) findViewById(R.id.other_link_topbar);
        androidLTopbar.setTitleText(R.string.other_link_scan_result);
        // The back image shares clickListener, whose left_edge_image_relative case closes the
        // screen.
        androidLTopbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
    }

    @Override
    protected void onUIInitFinished() {

    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_edge_image_relative: {
                finish();
            }
            break;
            case R.id.other_link_re_scan_btn: {
                Intent intent = new Intent(OtherLinckActivity.this, TransferScanActivity.class);
                startActivity(intent);
                finish();
            }
            break;
            case R.id.other_link_open_link_btn: {
                PerfStatsDelegate.recordCount(30247);
                Uri uri = Uri.parse(scanLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // startActivity throws when no installed app handles the URI. The exception is
                // only logged, and the screen closes whether or not the link opened.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Logger.e("OtherLinckActivity", "Other link " + e.toString());
                }
                finish();
            }
            break;
            default:
            }

        }
    };
}
