/*
 * Screen with two entries, picture transfer and a JalteRio card, each opening a further activity
 * when tapped. initViews inflates the layout, sets up the top bar through onDone, wires the
 * transfer row and shows the JalteRio row only when the platform checks allow it. onClick then
 * routes by view id, counting each tap with PerfStatsDelegate.
 */
package com.tencent.qqpim.apps.library;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.qqpim.R;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.transfer.TransferMainActivity;
import com.tencent.qqpim.ui.jalterio.JalteRioAuthActivity;
import com.tencent.qqpim.ui.jalterio.JalteRioMainActivity;
import com.tencent.qqpim.jalterio.JalteRioAccount;
import com.tencent.wscl.wslib.platform.PlatformInfo;

public class LibraryActivity extends PimBaseActivity implements View.OnClickListener {

    private static final String TAG = LibraryActivity.class.getSimpleName();
    private RelativeLayout jalteRioLayout;
    private RelativeLayout transferPicLayout;

    @Override
    protected void initData() {
        Logger.i(TAG, "initData()");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.library_layout);
        // onDone looks up the top bar with findViewById, so it must come after setContentView.
        onDone();

        transferPicLayout = (RelativeLayout) findViewById(R.id.transfer_pic_rl);
        transferPicLayout.setOnClickListener(this);

        jalteRioLayout = (RelativeLayout) findViewById(R.id.wechat_card_rl);
        // When the feature is unsupported or the device is restricted, the JalteRio row is hidden
        // and gets no click listener, so onClick only sees its id while it is visible.
        if (!PlatformInfo.isFeatureSupported() || PlatformInfo.isRestrictedDevice()) {
            jalteRioLayout.setVisibility(View.GONE);
        } else {
            jalteRioLayout.setVisibility(View.VISIBLE);
            jalteRioLayout.setOnClickListener(this);
        }
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    public void onClick(View v) {
        Logger.i(TAG, "onClick()");
        // One Intent serves every branch; each case sets its target class before startActivity.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.transfer_pic_rl:
                PerfStatsDelegate.recordCount(30273);
                intent.setClass(LibraryActivity.this, TransferMainActivity.class);
                startActivity(intent);
                break;
            case R.id.wechat_card_rl:
                PerfStatsDelegate.recordCount(30374);
                // Logged-in users go straight to JalteRioMainActivity and an extra counter is
                // recorded. Others are sent to JalteRioAuthActivity with the auth request action
                // set.
                if (JalteRioAccount.isLoggedIn()) {
                    PerfStatsDelegate.recordCount(30432);
                    intent.setClass(LibraryActivity.this, JalteRioMainActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(LibraryActivity.this, JalteRioAuthActivity.class);
                    intent.setAction("com.tencent.qqpim.ACTION_WX_AUTH_REQ");
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    private final void onDone() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.library_topbar);
        topBar.setTitleText(R.string.more_library);
        // The back image simply finishes this activity.
        topBar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.topbar_back_def);
    }

}
