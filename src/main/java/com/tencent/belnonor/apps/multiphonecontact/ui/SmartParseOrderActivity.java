/*
 * A screen that offers the smart-parse service, orders it for the signed-in account, and
 * afterwards shows the ordered state. initData builds the UI and reads a per-account flag from
 * shared preferences; if the flag is set, it shows the result view at once. Tapping the experience
 * button checks the account type and binding on a background thread. A bound account gets a
 * loading dialog and an order request. An unbound account goes to the security settings screen,
 * and a RESULT_OK return from there also starts the order. Order results come back through
 * OrderCallback into OrderHandler on the main thread, which on success shows the result, stores
 * the flag and closes the dialog.
 */
package com.tencent.belnonor.apps.multiphonecontact.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

import app.util4.ImageLoader;

import app.util.TextCodec;

import app.order.OrderCallback;
import app.order.OrderRequester;

import executor.BackgroundExecutor;

import account.AccountInfo2;
import account.AccountApiProvider;

import accountsecurity.AccountBindChecker;

import prefs.SharedPrefsSettings;

import app.report2.SoftUseUploadController;

public class SmartParseOrderActivity extends PimBaseActivity {
    private static final String TAG = "SmartParseOrderActivity";
    private ImageView orderImage;
    private TextView titleText;
    private TextView contentText;
    private Button experienceButton;
    /**
     * Decides what the experience button does: close the page once ordered, otherwise start
     * ordering.
     */
    private boolean orderSuccess;
    private Dialog loadingDialog;

    @Override
    protected void initData() {
        FileLog.logInfo(TAG, "initData()");
        orderSuccess = false;
        setContentView(R.layout.smart_parse_order_layout);
        // 初始化标题栏
        jumpToBackUriIfNeeded();
        // UI 初始化
        orderImage = (ImageView) findViewById(R.id.smart_parse_order_iv);
        ImageLoader.loadIntoImageView(orderImage, "https://pimcdn.3g.qq.com/Android/pic/gp/multiphone_guid3.png");
        titleText = (TextView) findViewById(R.id.expirence_title);
        contentText = (TextView) findViewById(R.id.expirence_content);
        experienceButton = (Button) findViewById(R.id.expirence_btn);
        experienceButton.setOnClickListener(clickListener);
        // 读取本地缓存，如果已订购成功，直接展示成功状态
        orderSuccess = loadOrderState();
        FileLog.logInfo(TAG, "mOrderSuccess = " + orderSuccess);
        if (orderSuccess) {
            showOrderResult();
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 0 is the security settings screen opened by jumpToSecurityProtect. Only
        // RESULT_OK goes on to order; a cancel just logs.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                FileLog.logInfo(TAG, "resultCode == RESULT_OK");
                SoftUseUploadController.reportCount(31359, false);
                showOrderDialog();
                OrderRequester.requestOrder(orderResultListener);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                FileLog.logInfo(TAG, "resultCode == RESULT_CANCELED");
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Configures the top bar's title and style and sends its back button to the shared click
     * listener, whose left-edge case closes the page.
     */
    private void jumpToBackUriIfNeeded() {
        AndroidLTopbar mTopbar = (AndroidLTopbar) this.findViewById(R.id.smart_parse_order_topbar);
        mTopbar.setTitleText(getString(R.string.auto_parse_phone_number_line1));
        mTopbar.setStyle(3);
        mTopbar.setBackClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            switch (id) {
                case R.id.left_edge_image_relative:
                    FileLog.logInfo(TAG, "R.id.left_edge_image_relative");
                    finishPage();
                    break;
                case R.id.expirence_btn:
                    FileLog.logInfo(TAG, "R.id.expirence_btn");
                    if (orderSuccess) {
                        finishPage();
                    } else {
                        SoftUseUploadController.reportCount(31357, false);
                        handleExperienceBtn2();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key always closes the page through finishPage and then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The callback may come from a non-UI thread, so it only posts to handler. Codes 0, -1 and 1
     * pass through as the message code, and any other code becomes -2, so each result reaches
     * OrderHandler and closes the dialog.
     */
    private final OrderCallback orderResultListener = new OrderCallback() {
        @Override
        public void onResult(int resultCode) {
            switch (resultCode) {
                case 0:
                    handler.sendEmptyMessage(0);
                    break;
                case -1:
                    handler.sendEmptyMessage(-1);
                    break;
                case 1:
                    FileLog.logDebug(TAG, "ORDER_RESULT_LOGIN_EXPIRED");
                    handler.sendEmptyMessage(1);
                    break;
                default:
                    handler.sendEmptyMessage(-2);
                    break;
            }
        }
    };

    /**
     * Runs off the UI thread because the account lookup and bind check are done there. An account
     * type other than 10 logs and returns, with no dialog and no order. The dialog is posted to
     * the UI thread, while the order request is made directly from the callback's thread.
     */
    private void handleExperienceBtn2() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AccountInfo2 accountInfo = AccountInfo2.getInstance();
                final int accountType = accountInfo.getAccountType();
                if (accountType != 10) {
                    FileLog.logError(TAG, "accountType != AccountType.ACCOUNT_TYPE_QQ");
                    return;
                }
                AccountBindChecker accountChecker = new AccountBindChecker();
                accountChecker.checkAccountBound(new AccountBindChecker.BindCheckListener() {
                    @Override
                    public void onBindChecked(boolean hasBind) {
                        FileLog.logInfo(TAG, "handleExperienceBtn() bindResule = " + hasBind);
                        if (hasBind) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showOrderDialog();
                                }
                            });
                            OrderRequester.requestOrder(orderResultListener);
                        } else {
                            jumpToSecurityProtect();
                        }
                    }
                });
            }
        });
    }

    private void finishPage() {
        // Clears the flag before finishing; the stored preference is not changed.
        orderSuccess = false;
        finish();
    }

    private void jumpToSecurityProtect() {
        SoftUseUploadController.reportCount(31358, false);
        Intent intent = new Intent();
        intent.setClass(SmartParseOrderActivity.this, SecurityProtectSettingActivity.class);
        intent.putExtra("intent_extra_jump_src", "intent_extra_jump_from_smart_order");
        intent.putExtra("HAS_BIND", false);
        this.startActivityForResult(intent, 0);
    }

    /**
     * Holds the activity weakly so a queued message does not keep a destroyed activity reachable;
     * if it has been collected, the message is dropped. Code 0 marks success, updates the view and
     * persists the flag; every code that reaches the switch then dismisses the loading dialog.
     */
    private static final class OrderHandler extends Handler {
        private WeakReference<SmartParseOrderActivity> activityRef;

        OrderHandler(SmartParseOrderActivity activity) {
            activityRef = new WeakReference<SmartParseOrderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            SmartParseOrderActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // 订购成功
                    activity.orderSuccess = true;
                    activity.showOrderResult();
                    activity.saveOrderState();
                    break;
                case 1:
                    FileLog.logDebug(TAG, "ORDER_RESULT_LOGIN_EXPIRED");
                    break;
                default:
                    break;
            }
            activity.dismissOrderDialog();

        }
    }

    private void showOrderDialog() {
        // Returns early if a dialog is already showing, so a repeated tap or a second order path
        // does not stack dialogs. The dialog is not cancelable, so it stays until a result
        // arrives.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder dBuilder = new DialogManager.DialogBuilder(SmartParseOrderActivity.this, this.getClass());
        dBuilder.setSecondaryMessageRes(R.string.ordering).setCancelable(false);
        loadingDialog = dBuilder.create(3);
        loadingDialog.show();
    }

    private void dismissOrderDialog() {
        // Skips dismissal while the activity is finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Switches the image, texts and button label to the ordered state; the button then closes the
     * page through the orderSuccess branch of the click listener.
     */
    private void showOrderResult() {
        try {
            ImageLoader.loadIntoImageView(orderImage, "https://pimcdn.3g.qq.com/Android/pic/gp/smart_pase_order_pic_result.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleText.setText(R.string.auto_parse_phone_number_line1_result);
        contentText.setText(R.string.auto_parse_phone_number_line2_result);
        experienceButton.setText(R.string.me_experience_result);
    }

    private Handler handler = new OrderHandler(this);

    private void saveOrderState() {
        try {
            String key = getOrderKey();
            // With no signed-in account there is no key, so nothing is saved.
            if (TextUtils.isEmpty(key)) {
                return;
            }
            FileLog.logInfo(TAG, "putOrderState() key = " + key);
            SharedPrefsSettings.getInstance().putBoolean(key, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean loadOrderState() {
        try {
            final String key = getOrderKey();
            FileLog.logInfo(TAG, "getOrderState() key = " + key);
            return SharedPrefsSettings.getInstance().getBoolean(key, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a per-account preference key, so the ordered state of one account does not show for
     * another. For account A the key is TextCodec.encode(encrypt(A)) followed by "_Smart_Order";
     * an empty account gives null.
     */
    private String getOrderKey() {
        String account = AccountApiProvider.getAccount().getAccount();
        if (TextUtils.isEmpty(account)) {
            return null;
        }
        FileLog.logInfo(TAG, "account = " + account);
        String encrypted = TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(account));
        return encrypted + "_Smart_Order";
    }
}
