/*
 * Shows the start page of the code-scan login flow. It has a three-page auto-scrolling guide, a
 * start button that checks the network and camera permission before opening CodeCaptureActivity,
 * and a control that copies the scan address to the clipboard. The jump_from extra records the
 * entry point. It decides which usage counts are reported and whether the copy tip is hidden, and
 * it is forwarded to the scan screen. Start-button taps are gated by clickEnabled, which onResume
 * clears and enableHandler restores after a delay.
 */
package com.tencent.belnonor.qqyunlogin.ui;

import network.NetworkChecker;

import app.AppContext;
import app.report2.SoftUseUploadController;
import common.display.ScreenUtil;

import common.display.StatusBarUtil2;
import prefs.SharedPrefsSettings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.AutoScrollViewPager;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.firstguid.FirstGuideDetailPagerAdapter;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * initData builds the views and listeners; onUIInitFinished only sets up the top bar.
 */
public class BeginScanActivity extends PimBaseActivity {

    public static final String TAG = "BeginScanActivity";

    private View btnBegin = null;
    private TextView copyUrlView = null;
    private View copyUrlTips = null;


    /**
     * Gate for the start button. It is false until enableHandler's message arrives, cleared on
     * each accepted tap, and restored after a permission denial, after the no-network dialog's
     * 1000 ms delay, or by onResume's 300 ms delay.
     */
    private boolean clickEnabled = false;
    /**
     * Entry point from the JUMP_FROM extra, or -1 when it is absent. It is compared against the
     * constants below.
     */
    private int jumpFrom = -1;
    /**
     * Extra key and entry-point values shared with CodeCaptureActivity, which reads them through
     * this class.
     */
    public static String JUMP_FROM = "jump_from";
    public static int SETTING_MANAGEMENT = 2; // 设置管理
    public static int SCAN_MANAGEMENT  = 3; // 扫码
    public static int GRID_MANAGEMENT  = 4; // 九宫格
    public static int ACCOUNT_MANAGEMENT  = 1;
    public static int SHARE_SPACE  = 6; // 分享空间
    public static int CANCEL_ACCOUNT  = 5;
    private AutoScrollViewPager featureViewPager;
    private LinearLayout indicatorLayout;
    private List<View> indicatorDots;
    /**
     * Makes {@link #btnBegin} clickable again once the delayed message arrives.
     */
    private final Handler enableHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is the only one handled. It restores both the flag and the view's
                    // clickable state because onResume clears both.
                    clickEnabled = true;
                    btnBegin.setClickable(true);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // The views must be found before readJumpFromIntent and initGuidePages run, because those
        // attach listeners and dots to them.
        setContentView(R.layout.layout_begin_scan_code);
        btnBegin = findViewById(R.id.btn_begin);
        copyUrlView = (TextView) findViewById(R.id.tv_scan_copy_url);
        indicatorLayout = (LinearLayout) findViewById(R.id.viewpager_indicator);
        featureViewPager = (AutoScrollViewPager) findViewById(R.id.feature_view_pager);
        copyUrlTips = findViewById(R.id.rl_copy_url_tips);
        Intent intent = getIntent();
        if (intent != null) {
            jumpFrom = intent.getIntExtra(JUMP_FROM, -1);
        }
        StatusBarUtil2.setStatusBarColor(BeginScanActivity.this, getResources().getColor(R.color.status_bar_bg));
        // Installs the start button's click listener; it needs btnBegin from above.
        readJumpFromIntent();
        initGuidePages();
        copyUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy settings' clipboard switch (on unless set) must allow the copy.
                if (!SharedPrefsSettings.getInstance().getBoolean("KEY_CLIPBOARD_ALLOWED", true)) {
                    ToastUtil.showToastByResId(R.string.str_setting_clipboard_close_tips, Toast.LENGTH_SHORT);
                    return;
                }
                try {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("scancopy",
                            "https://ic.qq.com");
                    clipboard.setPrimaryClip(clip);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ToastUtil.showToast("\u5df2\u590d\u5236\u5230\u7cfb\u7edf\u526a\u8d34\u677f\u4e2d", Toast.LENGTH_SHORT);
                // Only the GRID_MANAGEMENT entry reports a count for the copy.
                if (jumpFrom == GRID_MANAGEMENT) {
                    SoftUseUploadController.reportCount(36237, false);
                }
            }
        });
        // The SCAN_MANAGEMENT entry reports a view count, and the SHARE_SPACE entry hides the
        // copy-address tip block.
        if (jumpFrom == SCAN_MANAGEMENT) {
            SoftUseUploadController.reportCount(36231, false);
        } else if (jumpFrom == SHARE_SPACE) {

            copyUrlTips.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUIInitFinished() {
        initTopBar();
    }

    private void readJumpFromIntent() {
        btnBegin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps while disabled are dropped. Clearing the flag first keeps a quick second
                // tap from starting another permission request or dialog.
                if (clickEnabled) {
                    clickEnabled = false;
                    // Without a network the camera permission is not requested; a warning dialog
                    // offering the wireless settings is shown instead.
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        SoftUseUploadController.reportQuad(30079, 0, 0, 0);
                        // The request bundles the host activity, the CAMERA permission, a callback
                        // and a rationale string. request() starts it, and the callback decides
                        // what follows.
                        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder().with(BeginScanActivity.this)
                                .permissions(Manifest.permission.CAMERA).callback(new PermissionRequest.IPermissionRequestCallback() {
                                    @Override
                                    public void onAllowed() {
                                        FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");
                                        // Reports one of two counts by entry point, then opens the
                                        // scanner. clickEnabled stays false here, and onResume
                                        // re-arms it when the user comes back.
                                        if (jumpFrom == SETTING_MANAGEMENT) {
                                            SoftUseUploadController.reportCount(33975, false);
                                        } else {
                                            SoftUseUploadController.reportCount(33980, false);
                                        }
                                        jumpToBackUriIfNeeded();
                                        if (jumpFrom == SCAN_MANAGEMENT) {
                                            SoftUseUploadController.reportCount(36232, false);
                                        } else if (jumpFrom == GRID_MANAGEMENT) {
                                            SoftUseUploadController.reportCount(36238, false);
                                        }
                                    }

                                    @Override
                                    public void onDenied(List<String> deniedListNotShow) {
                                        FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + deniedListNotShow);
                                        // A denial re-enables the button at once so the user can
                                        // try again.
                                        clickEnabled = true;
                                    }
                                }).rationaleTips(R.string.str_begin_scan_permission_rationale).build();
                        request.request();
                    } else {
                        // The dialog is registered under this class so that onDestroy's dismissAll
                        // can close it.
                        DialogManager.DialogBuilder bd = new DialogManager.DialogBuilder(BeginScanActivity.this, BeginScanActivity.class);
                        bd.setSecondaryMessageRes(R.string.dialog_net_access_err)
                                .setMessageRes(R.string.str_warmtip_title)
                                .setIconRes(android.R.drawable.ic_dialog_alert)
                                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // If no activity handles the wireless settings action,
                                            // startActivity throws and a plain failure dialog is
                                            // shown instead.
                                            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                        } catch (Exception e) {
                                            new AlertDialog.Builder(BeginScanActivity.this)
                                                    .setTitle(BeginScanActivity.this.getString(R.string.str_fail))
                                                    .setMessage(BeginScanActivity.this.getString(R.string.str_operation_cannot_support))
                                                    .setPositiveButton(R.string.str_OK, null).create()
                                                    .show();
                                        }
                                    }
                                })
                                .setOnCancelListener(null);
                        bd.create(1).show();
                        // The button is re-enabled after 1000 ms, whether or not the dialog is
                        // still showing.
                        enableHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        });
    }

    /**
     * Opens CodeCaptureActivity with the entry point and with the scan address under the
     * buttomText key, which that screen shows and copies.
     */
    private void jumpToBackUriIfNeeded() {
        FileLog.logInfo(TAG, "doJumpToScanActivity");
        Intent intent = new Intent();
        intent.setClass(BeginScanActivity.this, CodeCaptureActivity.class);
        intent.putExtra(JUMP_FROM, jumpFrom);
        intent.putExtra("buttomText", "https://ic.qq.com");
        if (jumpFrom == SETTING_MANAGEMENT) {
            intent.putExtra(JUMP_FROM, SETTING_MANAGEMENT);
        }
        startActivity(intent);
    }

    private void initTopBar() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.top_bar_begin);
        topBar.setStyle(4);
        topBar.setTitleText(R.string.str_cloud_login_title);

        topBar.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BeginScanActivity.this.finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the page disables the button and sends the enabling message after 300 ms.
        // This is also what re-arms it after the scanner was opened.
        clickEnabled = false;
        btnBegin.setClickable(false);
        enableHandler.sendEmptyMessageDelayed(1, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes dialogs registered under this class, such as the no-network warning.
        DialogManager.dismissAll(BeginScanActivity.class);
    }
    private void initGuidePages() {

        // One dot per guide page. The three adapter arrays below also hold three entries each, and
        // a dot's index matches its page position.
        indicatorDots = createIndicatorDots(3);

        FirstGuideDetailPagerAdapter adapter = new FirstGuideDetailPagerAdapter(this, featureViewPager, new int[]{
                R.drawable.icon_scan_page_one,
                R.drawable.icon_scan_page_two,
                R.drawable.icon_scan_page_three
        }, new int[]{
                R.string.scan_page_one_tips1,
                R.string.scan_page_two_tips1,
                R.string.scan_page_three_tips1
        }, new int[]{
                R.string.scan_page_one_tips2,
                R.string.scan_page_two_tips2,
                R.string.scan_page_three_tips2
        });
        // Only the dot whose index equals pos is highlighted. For example, pos 1 makes dot 1 blue
        // and dots 0 and 2 gray.
        adapter.setOnPageSelectListener(new FirstGuideDetailPagerAdapter.DetailPageSelectListener() {

            @Override
            public void onPageSelected(int pos) {
                if (indicatorDots != null && indicatorDots.size() != 0) {
                    for (int i = 0; i < indicatorDots.size(); i++) {
                        setDotSelected(indicatorDots.get(i), i == pos);
                    }
                }
            }
        });
        featureViewPager.setAdapter(adapter);
        // Pages advance automatically every 3000 ms.
        featureViewPager.setInterval(3000);
        featureViewPager.startAutoScroll();

    }
    /**
     * The returned list and indicatorLayout hold the same views in the same order, since each dot
     * is added to the layout as it is created.
     */
    private List<View> createIndicatorDots(int count) {
        List<View> dots = new ArrayList<View>(count);
        for (int i = 0; i < count; ++i) {
            View dot = createIndicatorDot(indicatorLayout);
            dots.add(dot);
        }
        return dots;
    }
    /**
     * Builds a 5 dp square dot with 5 dp left and right margins. It starts gray and is appended to
     * container.
     */
    private View createIndicatorDot(LinearLayout container) {
        View dot = new View(this);
        dot.setBackgroundResource(R.drawable.gray_dot);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtil.dpToPx(5), ScreenUtil.dpToPx(5));
        params.setMargins(ScreenUtil.dpToPx(5),
                0,
                ScreenUtil.dpToPx(5),
                0);
        dot.setLayoutParams(params);
        container.addView(dot);
        return dot;
    }
    private void setDotSelected(View dot, boolean selected) {
        dot.setBackgroundResource(selected ? R.drawable.blue_dot
                : R.drawable.gray_dot);
    }
}
