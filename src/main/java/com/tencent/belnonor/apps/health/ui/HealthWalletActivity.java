/*
 * Wallet screen that shows the user's gold as a formatted value, a bind-phone banner and a WeChat
 * share entry. Every onResume updates the banner from isBound, sends counts and starts a new
 * mission query. Its callback stores the gold in goldCount, and refreshMoney posts the text change
 * to the UI thread. Taps are handled in onClick by view id. The banner starts the bind flow and
 * sets clickedBindPhone, which the next bound onResume consumes to report once. The share button
 * opens the chooser that leads to shareToWeixin.
 */
package com.tencent.belnonor.apps.health.ui;

import app.ui.util.WeChatShare;
import accountsecurity.BindInfoStore;
import account.AccountApiProvider;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.apps.health.missions.MissionController;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class HealthWalletActivity extends PimBaseActivity {

    /**
     * Last gold value reported by the mission query; 0 until the first reply.
     */
    private int goldCount = 0;

    private View bindPhoneBanner;
    private TextView myGold;
    private Dialog dialog = null;

    private WxShareTypeChooseDialog shareTypeDialog;

    /**
     * PNG bytes of the share image, built on the first share and reused afterwards.
     */
    private byte[] shareImageBytes;
    /**
     * Set when the banner is tapped, and cleared by the first onResume that finds the account
     * bound.
     */
    private boolean clickedBindPhone = false;

    private String shareUrl = "https://share.example/v/wallet";

    @Override
    protected void onUIInitFinished() {
    }

    /**
     * Content and top bar are set up here; the back arrow on the top bar goes through
     * onBackPressed.
     */
    @Override
    protected void initData() {
        setContentView(R.layout.activity_health_wallet);
        bindPhoneBanner = findViewById(R.id.health_wallet_bind_phone_banner);
        myGold = (TextView)findViewById(R.id.health_wallet_my_gold);
        AndroidLTopbar topBar = (AndroidLTopbar)findViewById(R.id.health_wallet_topbar);
        topBar.setBackgroundTransparent(true);
        topBar.setTitleText("我的钱包", getResources().getColor(R.color.white));
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, R.drawable.pimui_back_def_white);
    }

    private void refreshMoney() {
        FileLog.logInfo(this.toString(), "refreshMoney");
        runOnUiThread(new Runnable() {
            public void run() {
                // Divides by 50.0f in floating point so amounts keep their fraction: 125 gold is
                // passed to the format string as 2.5.
                myGold.setText(getString(R.string.health_wallet_cash_tips, goldCount / 50.0f));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When bound, a normal resume reports one count, while a resume just after tapping the
        // banner reports another and clears the flag. When unbound, the banner is shown and a
        // third count is sent.
        if (isBound()) {
            if (!clickedBindPhone) {
                SoftUseUploadController.reportCount(35533, false);
            }
            bindPhoneBanner.setVisibility(View.GONE);
            if (clickedBindPhone) {
                clickedBindPhone = false;
                SoftUseUploadController.reportCount(35536, false);
            }
        } else {
            SoftUseUploadController.reportCount(35534, false);
            bindPhoneBanner.setVisibility(View.VISIBLE);
        }
        FileLog.logInfo(this.toString(), "onResume");
        // A new controller is created on each resume. The mission list is ignored and only the
        // gold total is used.
        MissionController controller = new MissionController();
        controller.queryMissions(new MissionController.MissionsCallback() {
            @Override
            public void onMissions(int gold, List<Mission> list) {
                FileLog.logInfo(HealthWalletActivity.this.toString(), "golds=" + gold);
                goldCount = gold;
                refreshMoney();
            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.health_wallet_bind_phone_banner:
                SoftUseUploadController.reportCount(35535, false);
                WechatStepsHelper.openBindMobile(this);
                clickedBindPhone = true;
                break;
            case R.id.health_wallet_share:
                SoftUseUploadController.reportCount(35537, false);
                showShareDialog();
                break;
            default:

        }
    }

    /**
     * The account counts as bound when a non-blank account number is stored or the account type is
     * 2.
     */
    private boolean isBound() {
        return !StringUtil.isBlank(BindInfoStore.getInstance().getAccountNumber()) ||
                AccountApiProvider.getAccount().getAccountType() == 2;
    }

    /**
     * A fresh chooser is created on each call. Both share targets send the same count, and any
     * click in the chooser closes it.
     */
    private void showShareDialog() {
        shareTypeDialog = new WxShareTypeChooseDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.wx_share_friends:
                        shareToWeixin(false);
                        SoftUseUploadController.reportCount(35538, false);
                        break;
                    case R.id.wx_share_timeline:
                        shareToWeixin(true);
                        SoftUseUploadController.reportCount(35538, false);
                        break;
                }
                shareTypeDialog.dismiss();
            }
        });

        shareTypeDialog.show();
    }

    private void shareToWeixin(boolean timeline) {
        if (shareImageBytes == null) {
            Drawable d = getResources().getDrawable(R.drawable.health_share_img);
            // The drawable is drawn into a bitmap of its intrinsic size. ARGB_8888 is used when
            // the drawable is not opaque, so transparency survives; otherwise RGB_565 is used.
            Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                    d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas c = new Canvas(b);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.draw(c);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, baos);
            shareImageBytes = baos.toByteArray();
            // A failure to close the stream is only logged, because the bytes have already been
            // copied out.
            try {
                baos.close();
            } catch (Exception e) {
                FileLog.logError(HealthWalletActivity.this.toString(), e.toString());
            }
        }
        // timeline is true for the chooser's timeline button and false for its friends button.
        WeChatShare.shareWebpageWithBytes(timeline, getString(R.string.health_share_to_wx_title), getString(R.string.health_share_to_wx_subtitle), shareImageBytes, shareUrl, "");
    }
}
