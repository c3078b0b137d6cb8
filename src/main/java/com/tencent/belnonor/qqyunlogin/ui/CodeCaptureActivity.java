/*
 * Specialises the camera scan screen for code-scan login. It takes the entry point and the scan
 * address from the intent and lets the user copy that address. It overrides the base class hooks:
 * a logged-in account is required before the base step runs, openLoginConfirm hands the scan
 * result to LoginConfirmActivity, and other scanned text goes to an in-app URL handler, to a web
 * view for the app's own domains, or to a confirmation dialog. Dialogs are registered under this
 * class and closed in onDestroy.
 */
package com.tencent.belnonor.qqyunlogin.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import account.AccountApiProvider;

import app.report2.SoftUseUploadController;
import app.pelnevio.PelneVioUriHandler;
import app.pelnevio.PelneVioUtil;

import login.LoginHelper;
import callback.ActivityCallback;

import com.tencent.belnonor.R;
import com.tencent.qqpim.bll.qrcode.decode.CameraActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.Locale;

/**
 * The capture activity.
 * 
 */
public class CodeCaptureActivity extends CameraActivity {
    /* ************************************************** */
    /* *************** Members ************************ */
    /* ************************************************** */

    boolean fromSettings = false;
    private TextView scanUrlView ;
    private TextView copyUrlView = null;
    private View copyUrlTips = null;
    /**
     * Entry point from BeginScanActivity.JUMP_FROM, or -1 when it is absent. It is forwarded to
     * LoginConfirmActivity.
     */
    private int jumpFrom = -1;
    /**
     * Default scan address. In onResume it is replaced by the "buttomText" extra when that
     * extra is non-empty.
     */
    private String bottomText = "https://ic.qq.com";

    /* ************************************************** */
    /* *************** Override ************************ */
    /* ************************************************** */
    @Override
    protected void onUIInitFinished() {
        Intent intent = getIntent();
        if (intent != null) {
            // fromSettings is true only for the SETTING_MANAGEMENT entry. It picks which count of
            // each pair is reported.
            fromSettings = intent.getIntExtra(BeginScanActivity.JUMP_FROM, -1) == BeginScanActivity.SETTING_MANAGEMENT ? true : false;
            jumpFrom = intent.getIntExtra(BeginScanActivity.JUMP_FROM, -1);
            if (jumpFrom == BeginScanActivity.SHARE_SPACE) {

                if (copyUrlTips != null) {
                    copyUrlTips.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        copyUrlView = (TextView) findViewById(R.id.tv_scan_copy_url);
        scanUrlView = (TextView) findViewById(R.id.scan_url);
        Intent intent = getIntent();
        if (intent != null) {
            // bottomText takes the extra only when it is non-empty, and the copy button copies
            // whatever bottomText holds.
            String extraText = intent.getStringExtra("buttomText");
            if (extraText != null && !extraText.isEmpty()) {
                bottomText = extraText;
                // scanUrlView keeps its layout text when the extra is missing or empty.
                scanUrlView.setText(bottomText);
            }
        }
        copyUrlTips = findViewById(R.id.rl_copy_url_tips);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        boolean fromCameraSet = fromSettings;

        if (cameraReady) {
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android versions, which
            // set the type automatically.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // The listener is installed again on each resume. It reads bottomText at click time, so it
        // copies the address chosen above.
        copyUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("scancopy",
                            bottomText);
                    clipboard.setPrimaryClip(clip);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ToastUtil.showToast("\u5df2\u590d\u5236\u5230\u7cfb\u7edf\u526a\u8d34\u677f\u4e2d", Toast.LENGTH_SHORT);

            }
        });
    }

    @Override
    protected void jumpToBackUriIfNeeded() {
        if (fromSettings) {
            SoftUseUploadController.reportCount(33983, false);
        } else {
            SoftUseUploadController.reportCount(33982, false);
        }
        if (!AccountApiProvider.getAccount().isLogined()) {
            Toast.makeText(this, getString(R.string.scan_login_tips), Toast.LENGTH_SHORT).show();
            LoginHelper.getInstance().login(this, new ActivityCallback() {

                @Override
                public void run(Activity parentAct) {
                    if (parentAct != null && !parentAct.isFinishing()) {
                        parentAct.finish();
                    }
                    // CodeCaptureActivity.super is needed because plain super inside the anonymous
                    // callback would refer to the callback's own superclass.
                    CodeCaptureActivity.super.jumpToBackUriIfNeeded();
                }
            });
        } else {
            super.jumpToBackUriIfNeeded();
        }
    }

    @Override
    protected void openLoginConfirm() {
        Intent intent = new Intent();
        intent.setClass(CodeCaptureActivity.this, LoginConfirmActivity.class);
        intent.putExtra("code", scanResult);
        intent.putExtra(BeginScanActivity.JUMP_FROM, jumpFrom);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCodeScanned(String text, Bitmap barcode) {
        super.onCodeScanned(text, barcode);
        // After the base handling, only the SCAN_MANAGEMENT and GRID_MANAGEMENT entries report a
        // scan count.
        if (jumpFrom == BeginScanActivity.SCAN_MANAGEMENT) {
            SoftUseUploadController.reportCount(36233, false);
        } else if (jumpFrom == BeginScanActivity.GRID_MANAGEMENT) {
            SoftUseUploadController.reportCount(36239, false);
        }
    }

    @Override
    protected void readJumpFromIntent() {
        if (fromSettings) {
            SoftUseUploadController.reportCount(33985, false);
        } else {
            SoftUseUploadController.reportCount(33984, false);
        }
        if (!TextUtils.isEmpty(scanResult) && PelneVioUtil.isToolUrl(scanResult)) {
            SoftUseUploadController.reportStringParams(34543, false, new String[0]);
            PelneVioUriHandler uriHandler = new PelneVioUriHandler();
            if (uriHandler.handlePelneVioUri(scanResult)) {
                SoftUseUploadController.reportStringParams(34541, false, new String[0]);
                finish();
            } else {
                SoftUseUploadController.reportStringParams(34542, false, new String[0]);
                CodeCaptureActivity.super.showInvalidCodeDialog();
            }
        } else if (isOwnDomainUrl(scanResult)) {
            Bundle bd = new Bundle();
            bd.putString("title", "扫一扫");
            FileLog.logInfo("CodeCaptureActivity", "feedbackUrl = " + scanResult);
            bd.putString("url", scanResult);
            // Both web view paths pass the same bundle: JavaScript on and the more menu off.
            bd.putBoolean("jsenabled", true);
            bd.putBoolean("show_more", false);
            BelnoNorWebViewActivity.jumpToMe(CodeCaptureActivity.this, bd);
            finish();
        } else {
        // The dialog shows at most 100 characters plus the omit mark, but OK opens the full
        // scanResult.
        String shortenUrl = shortenText(scanResult);
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, CodeCaptureActivity.class);
        dialogBuilder.setMessageRes(R.string.link_jump_confirm_tittle)
                .setSecondaryMessage(getString(R.string.link_jump_confirm, shortenUrl))
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bd = new Bundle();
                        bd.putString("title", "扫一扫");
                        FileLog.logInfo("CodeCaptureActivity", "feedbackUrl = " + scanResult);
                        bd.putString("url", scanResult);
                        bd.putBoolean("jsenabled", true);
                        bd.putBoolean("show_more", false);
                        BelnoNorWebViewActivity.jumpToMe(CodeCaptureActivity.this, bd);
                        finish();
                    }
                })
                .setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel resumes scanning. The inactivity timer is restarted and, when a
                        // decode handler exists, the preview restarts so another code can be read.
                        inactivityTimer.reschedule();
                        if (decodeHandler != null) {
                            decodeHandler.restartPreview();
                        }
                    }
                });
        dialogBuilder.create(2).show();
       }
    }

    /**
     * Max text to show in a dialog.
     */
    final static private int MAX_DIALOG_TEXT = 100;
    /**
     * Cut text at CUT_PREFIX_AT characters.
     */
    final static private int CUT_PREFIX_AT = 100;
    /**
     * Omit mark if text is too long.
     */
    final static private String OMIT_MARK = "……";

    /**
     * Accepts only http or https URLs, case-insensitively, whose host equals one of two fixed
     * domains or ends with a dot followed by one of them. A host that merely ends in the same
     * letters without the dot is rejected, and any parse error also returns false.
     */
    private static boolean isOwnDomainUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return false;
            }
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            // Locale.US keeps the lowercasing independent of the device locale, for example the
            // Turkish dotless i.
            host = host.toLowerCase(Locale.US);
            return host.equals("qq.com") || host.endsWith(".qq.com")
                    || host.equals("gtimg.com") || host.endsWith(".gtimg.com");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Texts of up to 100 characters are returned whole. Otherwise the first 100 are kept and the
     * two-character omit mark is appended. So 150 characters become 102, and exactly 100 stay
     * 100.
     */
    private String shortenText(String text) {
        if (text.length() <= MAX_DIALOG_TEXT) {
            return text;
        } else {
            return text.substring(0, CUT_PREFIX_AT) + OMIT_MARK;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the back key, the base class's setTalvaZaUploadCancel runs first, then the normal
            // back handling continues.
            super.setTalvaZaUploadCancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes dialogs registered under this class, including the link confirmation.
        DialogManager.dismissAll(CodeCaptureActivity.class);
    }
}
