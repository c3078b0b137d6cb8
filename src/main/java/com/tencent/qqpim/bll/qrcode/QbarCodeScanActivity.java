/*
 * Scans a code with ScanCodeView and routes the decoded text by type to a web page, an
 * invalid-code dialog, plain text decoding, or an account login confirmation. Each scan stores its
 * text in scanResult, vibrates and dispatches through decodeResult; jumpFrom and
 * fromSettingManagement, read from the launching intent, pick report ids and are passed on.
 * Login-type results go through a login check and AutoDetectViewModel, and the CornerAdView
 * callbacks handleTalvazaResult and loginAffirm post their results to ScanHandler. From there
 * handleLoginResult, onLoginChecked and onUserIdFinished choose between the confirm screen, a
 * fresh login and an error screen.
 */
package com.tencent.qqpim.bll.qrcode;

import aca.CornerAdView;
import aca.AutoDetectViewModel;
import aca.DataBindable;

import acd.YunUserManager;

import app.report2.SoftUseUploadController;

import afm.LoginErrorHelper;
import afm.QrCodeUtil;
import afm.StatusBarUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import callback.ActivityCallback;

import com.tencent.qqpim.R;
import com.tencent.qqpim.bll.qrcode.decode.ScanDecoder;
import com.tencent.qqpim.bll.qrcode.scanlib.ui.ScanCodeView;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.qqyunlogin.ui.BeginScanActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginConfirmActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.common.BaseActivity;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Locale;

import ps.AppEnvironment;
import ps.PerReqViewModel;

import uj.StringUtil;

import prefs.SharedPrefsSettings;

import aki.TaskRunner;

import ani.LoginGuard;

import account.AccountApiProvider;

import yo.EventBus;
import yo.EventCallback;

import app.util4.MainThread2;

public class QbarCodeScanActivity extends BaseActivity implements CornerAdView {
    /**
     * startDecode is called for text and card results, and cancel is called from the invalid-code
     * dialog and the link-confirmation cancel button.
     */
    private ScanDecoder decoder;
    private Dialog loadingDialog;
    /**
     * Built with the default Handler constructor, so it binds to the Looper of the thread that
     * constructs the activity; the outside callbacks and onUserIdFinished post their results here.
     */
    private final ScanHandler handler = new ScanHandler(this);
    /**
     * Holds the non-cancelable dialog from showLoadingDialog so that onUserIdFinished can close
     * it; this is separate from loadingDialog, which the handler's connecting step uses.
     */
    private Dialog tipDialog = null;
    private boolean pendingFlag = false;
    private ScanCodeView scanView;
    /**
     * Set in initFromIntent; it picks which of two report ids the URL and card branches send.
     */
    boolean fromSettingManagement = false;
    private TextView copyUrlView = null;
    private View copyUrlTipsView = null;
    /**
     * Stays -1 until initFromIntent runs. It chooses the report id in decodeResult and is
     * forwarded to LoginConfirmActivity.
     */
    private int jumpFrom = -1;
    /**
     * 底部展示的描述语，点击复制时放到系统剪切板中
     */
    private String buttonText = "https://scan.app.example";
    /**
     * 二维码结果
     */
    private String scanResult = "";
    private TextView urlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBar(this, false);
        setContentView(R.layout.activity_qbar_code_scan);
        // The back arrow sends the same cancel report as the hardware back key before finishing.
        ImageView back=findViewById(R.id.iv_code_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTalvaZaUploadCancel();
                finish();
            }
        });
        scanView=(ScanCodeView)findViewById(R.id.scan_view);
        scanView.setScanCallBack(new ScanCodeView.ScanCallback() {
            @Override
            public void onScanResult(Bundle result) {
                // A null bundle or empty "result_content" is ignored, so no decode happens. A
                // non-empty string replaces scanResult before dispatch.
                if(null != result) {
                    String scanStr  = result.getString("result_content","");
                    if (!StringUtil.isEmpty(scanStr)) {
                        scanResult = scanStr;
                        decodeResult();
                    }
                }

            }
        });
        scanView.startScan();

        decoder = new ScanDecoder(this);
        // Intent reading is posted to run after onCreate returns, and copyUrlTipsView is looked up
        // further down, so it is already set when initFromIntent may hide it.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                initFromIntent();

            }
        });
        copyUrlView =(TextView) findViewById(R.id.tv_scan_copy_url);
        urlView = (TextView) findViewById(R.id.scan_url);
        Intent intent = getIntent();
        if (intent!=null){
            // When the "buttomText" extra is present and non-empty, it replaces both the copied
            // text and the shown URL; otherwise the default buttonText stays and urlView keeps its
            // layout text.
            String extraText = intent.getStringExtra("buttomText");
            if (extraText!=null&&!extraText.isEmpty()){
                buttonText = extraText;
                urlView.setText(buttonText);
            }
        }
        copyUrlTipsView = findViewById(R.id.rl_copy_url_tips);

        copyUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A preference that defaults to true gates clipboard writes; when it is off, only
                // the tip toast telling that clipboard access is closed is shown.
                if(SharedPrefsSettings.getInstance().getBoolean("KEY_CLIPBOARD_ALLOWED", true)){
                    try {
                        ClipboardManager myClipboard;
                        myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        myClipboard.setPrimaryClip(ClipData.newPlainText("scancopy", buttonText));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtil.showToast("已复制到系统剪贴板中", Toast.LENGTH_SHORT);
                }else {
                    ToastUtil.showToast(R.string.str_setting_clipboard_close_tips,Toast.LENGTH_SHORT);
                }
            }
        });
    }
    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Both values come from the same JUMP_FROM extra, which is -1 when absent; only the
            // SHARE_SPACE entry hides the copy-URL tips.
            fromSettingManagement = intent.getIntExtra(BeginScanActivity.JUMP_FROM, -1) == BeginScanActivity.SETTING_MANAGEMENT;
            jumpFrom = intent.getIntExtra(BeginScanActivity.JUMP_FROM, -1);
            if (jumpFrom == BeginScanActivity.SHARE_SPACE){
                if (copyUrlTipsView!=null){
                    copyUrlTipsView.setVisibility(View.GONE);
                }
            }

        }
    }

    private void decodeResult(){
        Logger.e("QbarCodeScanActivity","decode:"+ scanResult);

        vibrate();

        // QrCodeUtil.getType result 1 goes to the URL flow, 2 to the invalid dialog, 3 to the card
        // and login flow and 4 to text decoding; any other value gets only the vibration and the
        // reporting below.
        switch (QrCodeUtil.getType(scanResult)) {
            case 1:
                handleUrlResult();
                break;
            case 2:
                showInvalidCode();
                break;
            case 3:
                handleCardResult();
                break;
            case 4:
                handleTextResult();
                break;
            default:
                break;
        }
        // Entry-point counters are sent after dispatch whatever the type, but only for the
        // scan-management and grid-management entries.
        if(jumpFrom == BeginScanActivity.SCAN_MANAGEMENT){
            SoftUseUploadController.reportCount(36233, false);
        }else if(jumpFrom == BeginScanActivity.GRID_MANAGEMENT){
            SoftUseUploadController.reportCount(36239, false);
        }
    }
    /**
     * if URL: report stat info; open web page.
     */
    private void handleUrlResult() {
        if (fromSettingManagement) {
            SoftUseUploadController.reportCount(33985, false);
        } else {
            SoftUseUploadController.reportCount(33984, false);
        }
        // URLs that AppEnvironment recognises go to PerReqViewModel.process: success closes the
        // screen, failure shows the invalid-code dialog, and the return skips both browser paths
        // below.
        if (!TextUtils.isEmpty(scanResult) && AppEnvironment.isTalvaZaUrl(scanResult)) {
            SoftUseUploadController.reportStringParams(34543, false, new String[]{});
            PerReqViewModel perReqVM=new PerReqViewModel();
            boolean res=perReqVM.process(scanResult);
            if (res) {
                SoftUseUploadController.reportStringParams(34541, false, new String[]{});//成功确认
                finish();
            } else {
                SoftUseUploadController.reportStringParams(34542, false, new String[]{});//无效扫码
                showInvalidCode();
            }
            return;
        } else {
            // Own-domain URLs open straight in the in-app web view with JavaScript on. Any other
            // URL first needs confirmation in a dialog.
            if(isOwnHost(scanResult)){
                Bundle bundle = new Bundle();
                bundle.putString("title", "扫一扫");
                Logger.i("QbarCodeScanActivity", "feedbackUrl = " + scanResult);
                bundle.putString("url", scanResult);
                bundle.putBoolean("jsenabled", true);
                bundle.putBoolean("show_more", false);
                BelnoNorWebViewActivity.jumpToMe(QbarCodeScanActivity.this, bundle);
                finish();
            }else {
                // Only the dialog text is shortened; a confirmed jump still loads the full
                // scanResult.
                String jumpUrl = shortenText(scanResult);
                //点击跳转弹窗
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,QbarCodeScanActivity.class);
                builder.setTitle(R.string.link_jump_confirm_tittle)
                        .setMessage(getString(R.string.link_jump_confirm, jumpUrl))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "扫一扫");
                                Logger.i("QbarCodeScanActivity", "feedbackUrl = " + scanResult);
                                bundle.putString("url", scanResult);
                                bundle.putBoolean("jsenabled", true);
                                bundle.putBoolean("show_more", false);
                                BelnoNorWebViewActivity.jumpToMe(QbarCodeScanActivity.this, bundle);
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling keeps the activity open and only calls
                                // decoder.cancel.
                                decoder.cancel();
                            }

                        });
                builder.create(2).show();
            }
        }

    }

    /**
     * Uri.parse gives a null host for text without an authority, such as a bare word, and the
     * result is then false. Lower-casing with Locale.ROOT keeps the match independent of device
     * language. A host like "m.app.example" matches by suffix, while "myapp.example" does not,
     * because the suffix includes the leading dot.
     */
    private boolean isOwnHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("static.example") || host.endsWith(".static.example")
                || host.equals("app.example") || host.endsWith(".app.example");
    }

    /**
     * Text of up to 100 characters is returned unchanged. Anything longer keeps its first 100
     * characters plus "……", so a 150-character URL shows as 100 plus the ellipsis.
     */
    private String shortenText(String text) {
        if (text.length() <= 100){
            return  text;
        }
        return text.substring(0,100) + "……";
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sends the cancel report; the superclass still handles the event, so
        // normal back behaviour is kept.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setTalvaZaUploadCancel();
        }
        return super.onKeyDown(keyCode, event);
    }
    //返回按键上报用户点击取消
    public void setTalvaZaUploadCancel() {
        SoftUseUploadController.reportQuad(30079,2,0,0);
    }

    private void handleTextResult() {
        decoder.startDecode();
    }

    /**
     * Card results need a signed-in account. When logged out, a tip is shown and LoginGuard runs
     * the callback after its check; that callback finishes the activity it is given if still
     * alive, then sends the result. When logged in, the result is sent at once.
     */
    protected void handleCardResult() {
        if (fromSettingManagement) {
            SoftUseUploadController.reportCount(33983, false);
        } else {
            SoftUseUploadController.reportCount(33982, false);
        }
        if (!AccountApiProvider.getAccount().isLogined()) {
            Toast.makeText(this, getString(R.string.scan_login_tips), Toast.LENGTH_SHORT).show();
            LoginGuard.getInstance().checkLogin(this, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (null != activity && !activity.isFinishing()) {
                        activity.finish();
                    }
                    sendScanResult();
                }
            });
        } else {
            sendScanResult();
        }


    }

    private void sendScanResult() {
        // Decoding restarts and a loading dialog with empty text is shown before
        // AutoDetectViewModel starts with this activity and the scanned text.
        decoder.startDecode();
        showLoadingDialog("");
        AutoDetectViewModel fetcher = new AutoDetectViewModel(this, scanResult);
        fetcher.start();
    }

    protected void showInvalidCode() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,QbarCodeScanActivity.class);
        builder.setTitle(R.string.str_warmtip_title)
                .setMessage(R.string.invalid_code)
                .setIcon(0)
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        decoder.cancel();
                    }
                });
        builder.create(1).show();
    }

    private void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (null != vibrator) {
                // A 200 ms vibration marks each dispatched scan; a missing service or a thrown
                // exception only skips it.
                vibrator.vibrate(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scanner follows the activity lifecycle: resume and pause here, stop in onStop, release
     * in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        scanView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanView.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        scanView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanView.release();
        // Dismisses the dialogs that DialogBuilder registered under this class key, so tip,
        // loading and confirmation dialogs do not outlive the window.
        DialogManager.dismissAll(QbarCodeScanActivity.class);
    }

    // yunData.
    @Override
    public void handleTalvazaResult(int msgid, DataBindable yunData) {
        // Wraps the callback as message 11, with msgid in arg1 and the data in obj, so
        // handleLoginResult runs on the handler's thread.
        Message msg = handler.obtainMessage();
        msg.what = 11;
        msg.arg1 = msgid;
        msg.obj = yunData;
        handler.sendMessage(msg);
    }

    protected static final class ScanHandler extends Handler {
        /**
         * A weak reference lets a destroyed activity be collected; any message that arrives after
         * that is dropped by the null check.
         */
        private WeakReference<QbarCodeScanActivity> activityRef;
        ScanHandler(QbarCodeScanActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final QbarCodeScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Logger.e("QbarCodeScanActivity","QbarScanHandler handleMessage:"+msg.what);
            switch (msg.what) {
                // step1
                case 11:
                    activity.handleLoginResult((DataBindable) msg.obj);
                    break;
                // step2
                case 12:
                    // Opens the result screen with the msgid from loginAffirm, without finishing
                    // this activity.
                    Intent intent = new Intent(activity, LoginResultActivity.class);
                    intent.putExtra("yun_login_result", msg.arg1);
                    activity.startActivity(intent);
                    break;
                // error
                case 13:
                    // Codes 3 to 7 map to LoginErrorHelper screens, and code 6 also passes arg2 as
                    // the detailed error code; any other arg1 shows nothing.
                    switch (msg.arg1) {
                        case 3:
                            LoginErrorHelper.showError3(activity);
                            break;
                        case 4:
                            LoginErrorHelper.showError4(activity);
                            break;
                        case 5:
                            LoginErrorHelper.showError5(activity);
                            break;
                        case 6:
                            LoginErrorHelper.showError6(activity, msg.arg2);
                            break;
                        case 7:
                            LoginErrorHelper.showError7(activity);
                            break;
                    }
                    break;
                // show connecting
                case 14:
                    Logger.d("QbarCodeScanActivity", "HANDLER_MSG_SHOW_CONNECTING");
                    // Replaces any existing progress dialog with a connecting one.
                    activity.dismissProgressDialog();
                    activity.showProgressDialog(activity.getString(R.string.transfer_connecting));
                    break;
            }
        }
    }

    /**
     * handle yun login result.
     */
    private void handleLoginResult(DataBindable yunData) {
        if (yunData == null) {
            return;
        }
        Logger.e("QbarCodeScanActivity","handleTalvazaResult:"+yunData.getResultCode()+"-----"+yunData.getErrorMessage());
        int result = yunData.getResultCode();
        Logger.i("QbarCodeScanActivity", "handleTalvazaResult() result = " + result);
        // A non-zero code ends the flow: the result screen opens with that code and the scanner
        // closes. Only 0 goes on to the account checks.
        if (result != 0) {
            Intent intent = new Intent(QbarCodeScanActivity.this, LoginResultActivity.class);
            intent.putExtra("yun_login_result", result);
            startActivity(intent);
            finish();
        } else {
            onLoginChecked();
        }
    }

    /**
     * post process.
     */
    protected void onLoginChecked() {
        // When logged in, the user id is fetched off the main thread: TaskRunner runs the request,
        // EventBus supplies a sid, and YunUserManager's result type reaches onUserIdFinished with
        // error code 0. When logged out, runAfterLogin asks for a login first.
        if (AccountApiProvider.getAccount().isLogined()) {
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().request(new EventCallback() {
                        @Override
                        public void onCallback(String sid) {
                            YunUserManager.getInstance().fetchUserId(sid, new YunUserManager.UserIdCallback() {
                                @Override
                                public void onResult(int result) {
                                    onUserIdFinished(result, 0);
                                }
                            });
                        }
                    });
                }
            });
        }else {
            runAfterLogin();
        }
    }

    /**
     * <p>
     * show yunloading-dialog.
     */
    protected void showLoadingDialog(final String msg) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity gets no dialog. The dialog is non-cancelable, so it stays
                // until dismissTipDialog or the onDestroy cleanup removes it.
                if (null != QbarCodeScanActivity.this && !QbarCodeScanActivity.this.isFinishing()) {
                    final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(QbarCodeScanActivity.this,QbarCodeScanActivity.class);
                    builder.setMessage(msg).setCancelable(false)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                    tipDialog = builder.create(3);
                    tipDialog.show();
                }
            }
        });
    }
    /**
     * <p>
     * dismiss talvazaDialog.
     */
    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }
    /**
     * show progress dialog.
     */
    protected void showProgressDialog(final String msg) {
        // Unlike showLoadingDialog, the runnable runs on the calling thread, so callers must
        // already be on the main thread; the handler's message 14 is such a caller.
        if (isFinishing()) {
            return;
        }
        java.lang.Runnable runnable = new Runnable() {
            public void run() {
                final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(QbarCodeScanActivity.this,QbarCodeScanActivity.class);
                builder.setMessage(msg).setCancelable(true).setOnCancelListener(null);
                loadingDialog = builder.create(3);
                loadingDialog.show();
            }
        };
        runnable.run();
    }

    protected void dismissProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * notify get user id finished.
     *
     * @param resultType
     * @param resultErrorCode
     */
    private void onUserIdFinished(int resultType, int resultErrorCode) {
        // The loading dialog from sendScanResult is closed first, whatever the result.
        dismissTipDialog(); // dismiss dialog
        Logger.e("QbarCodeScanActivity" , "notifyGetUserIdFinished:" + resultType+"-----"+resultErrorCode);
        // Result 0 opens confirmation directly unless needCheckPim asks for a login check. Result
        // 1 always checks login, and 2 logs out before checking. Results 3, 4, 5 and 7 are posted
        // as message 13 with that code. Result 6 or any unknown value is posted as code 6 with the
        // error code in arg2, so result 9 reaches showError6.
        switch (resultType) {
            case 0:
                boolean b = YunUserManager.getInstance().needCheckPim();
                if(b){
                    Logger.i("CheckPim" , "QbarCodeScanActivity : notifyGetUserIdFinished needCheckPim "+ Boolean.toString(b));
                    runAfterLogin();
                }else {
                    openLoginConfirm();// goto login.
                }
                break;
            case 1:
                runAfterLogin();
                break;
            case 2:
                // logout first.
                AccountApiProvider.getAccount().logout();
                runAfterLogin();
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                Logger.e("QbarCodeScanActivity" , "error return code = " + resultType);
                handler.sendMessage(handler.obtainMessage(13, resultType, 0));
                break;
            case 6:
                Logger.e("QbarCodeScanActivity" , "error return msgid = " + resultType + " initUnkonwErrorCode = " + resultErrorCode);
                handler.sendMessage(handler.obtainMessage(13, 6, resultErrorCode));
                break;
            default:
                Logger.e("QbarCodeScanActivity" , "error return msgid = " + resultType + " initUnkonwErrorCode = " + resultErrorCode);
                handler.sendMessage(handler.obtainMessage(13, 6,resultErrorCode));
                break;
        }
    }

    /**
     * check login, then open login confirm.
     */
    protected void runAfterLogin() {
        // check login
        LoginGuard.getInstance().checkLogin(QbarCodeScanActivity.this, new ActivityCallback() {
            // Once LoginGuard passes, the confirm screen opens only if the activity it hands back
            // is still alive.
            @Override
            public void run(Activity activity) {
                if (null != activity && !activity.isFinishing()) {
                    openLoginConfirm();
                }
            }
        });
    }

    /**
     * open login confirm activity.
     */
    protected void openLoginConfirm() {
        // Passes the raw scan text and the entry point to LoginConfirmActivity, then closes the
        // scanner so back does not return to it.
        Intent intent = new Intent();
        intent.setClass(QbarCodeScanActivity.this, LoginConfirmActivity.class);
        intent.putExtra("code", scanResult);
        intent.putExtra(BeginScanActivity.JUMP_FROM,jumpFrom);
        startActivity(intent);
        finish();
    }

    @Override
    public void loginAffirm(int msgid) {
        // Posts message 12 with msgid in arg1; the handler opens LoginResultActivity with it.
        Message msg = handler.obtainMessage();
        msg.arg1 = msgid;
        msg.what = 12;
        handler.sendMessage(msg);
    }
}
