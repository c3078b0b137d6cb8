/*
 * Shows a contact-permission guide page and, when the confirm button is tapped, checks the
 * permission on a pool thread and handles the answer on the handler's thread.
 * checkContactPermission shows a non-cancelable checking dialog, runs ContactPermissionChecker
 * through ThreadPoolManager and posts message 1 carrying a Boolean. ActivityHandler then closes
 * that dialog and does one of three things: shows a toast, shows the warm tip dialog, or sets
 * RESULT_OK with DETECT_RESULT_NEED_ADD_SCORE true and finishes. initData must run before any
 * check, because the runnable uses messageHandler. Every dialog is built with this class as its
 * key, so onDestroy can dismiss them together.
 */
package com.tencent.qqpim.apps.doctor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.thread.ThreadPoolManager;
import prefs.SharedPrefsSettings;
import app.permission2.ContactPermissionChecker;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.common.webview.WebViewEx;
import com.tencent.belnonor.ui.dialog.DialogManager;

import java.lang.ref.WeakReference;

public class DoctorContactPermissionGuideActivity extends PimBaseActivity {

    /**
     * Created and shown by showCheckingDialog, and closed by dismissCheckingDialog when the check
     * result arrives.
     */
    private Dialog checkingDialog;
    /**
     * Kept so that a later result does not stack a second warm tip dialog while one is still
     * showing.
     */
    private Dialog warmTipDialog;

    private ActivityHandler messageHandler;
    /**
     * Holds the activity only weakly, so a message that arrives after the activity is gone is
     * dropped at the null check. The no-argument Handler constructor binds it to the Looper of the
     * thread that builds it in initData.
     */
    private static final class ActivityHandler extends Handler {
        private final WeakReference<DoctorContactPermissionGuideActivity> activityRef;

        public ActivityHandler(DoctorContactPermissionGuideActivity activity) {
            activityRef = new WeakReference<DoctorContactPermissionGuideActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final DoctorContactPermissionGuideActivity activity = this.activityRef.get();

            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    activity.dismissCheckingDialog();

                    // Boolean.class.cast throws if obj is not a Boolean; the only sender in this
                    // class posts Boolean.valueOf, so obj is a non-null Boolean here.
                    boolean hasPermission = Boolean.class.cast(msg.obj).booleanValue();
                    if (hasPermission) {
                        // The toast is shown only once; afterwards the warm tip dialog is shown
                        if (!SharedPrefsSettings.getInstance().getBoolean(
                                "D_D_C_P_O_H_C",
                                false)) {
                            // With no stored value, the getBoolean default of false selects this
                            // branch, so the first granted check shows the toast and leaves the
                            // page open rather than finishing.
                            SharedPrefsSettings.getInstance().putBoolean(
                                    "D_D_C_P_O_H_C",
                                    true);

                            Toast.makeText(
                                    activity,
                                    activity.getString(R.string.doctor_contact_permission_toast),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            activity.showWarmTipDialog();
                        }
                    } else {
                        // A false result sets RESULT_OK with the extra set to true and closes the
                        // page.
                        Intent i = new Intent(activity, DoctorDetectNewActivity.class);
                        i.putExtra("DETECT_RESULT_NEED_ADD_SCORE", true);
                        activity.setResult(RESULT_OK, i);
                        activity.finish();
                    }
                    break;
            }
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.doctor_contacts_permission_confirm_btn:
                    checkContactPermission();
                    break;
                // The back arrow registered in initTopBar ends the page with RESULT_CANCELED and
                // no data intent.
                case R.id.left_edge_image_relative:
                    setResult(RESULT_CANCELED);
                    Intent i = new Intent(DoctorContactPermissionGuideActivity.this, DoctorDetectNewActivity.class);
                    i.putExtra("DETECT_RESULT_NEED_ADD_SCORE", false);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void initData() {
        messageHandler = new ActivityHandler(this);
    }

    @Override
    protected void initViews() {
        // The layout must be set first, because initTopBar and the button lookup both find their
        // views inside it.
        setContentView(R.layout.doctor_contacts_permission);
        initTopBar();

        findViewById(R.id.doctor_contacts_permission_confirm_btn).setOnClickListener(clickListener);

        WebViewEx permissionGuide = (WebViewEx) findViewById(R.id.doctor_contacts_permission_web_view);
        // removeJavascriptInterface exists only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            permissionGuide.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        try {
            // Any exception from the settings call is printed, and the page still loads.
            permissionGuide.getSettings().setJavaScriptEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Setting a plain WebViewClient makes the WebView load the links it navigates to itself,
        // instead of handing them to another app.
        permissionGuide.setWebViewClient(new WebViewClient());
        // GBK applies only when the asset page does not declare its own encoding.
        permissionGuide.getSettings().setDefaultTextEncodingName("GBK");
        permissionGuide.loadUrl("file:///android_asset/33003error.html");
    }

    @Override
    protected void onUIInitFinished() {
        return;
    }

    private void initTopBar() {
        AndroidLTopbar localAndroidLTopbar = (AndroidLTopbar) findViewById(R.id.doctor_contacts_permission_top_bar);

        localAndroidLTopbar.setTitleText(R.string.doctor_contact_permission_title);
        localAndroidLTopbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
    }

    /**
     * Only the dialog is shown on the calling thread; the check runs on a pool thread and its
     * result comes back through messageHandler.
     */
    private void checkContactPermission() {
        showCheckingDialog();
        ThreadPoolManager.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                boolean hasPermission = ContactPermissionChecker.checkContactPermission(true);
                Message msg = messageHandler.obtainMessage();
                msg.what = 1;
                msg.obj = Boolean.valueOf(hasPermission);

                messageHandler.sendMessage(msg);
            }
        });
    }

    private void showWarmTipDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(DoctorContactPermissionGuideActivity.this, DoctorDetectNewActivity.class);
                i.putExtra("DETECT_RESULT_NEED_ADD_SCORE", true);
                setResult(RESULT_CANCELED, i);
                finish();
            }
        };
        // A new dialog is built only when none is showing, so repeated results do not open a
        // second one.
        if (warmTipDialog == null || !warmTipDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
            // The ignore button sets RESULT_CANCELED with the extra true and finishes; the open
            // button only dismisses the dialog and leaves the page open.
            builder.setTitleRes(R.string.str_warmtip_title)
                    .setMessageRes(R.string.doctor_contact_permission_wording)
                    .setNegativeButtonRes(R.string.doctor_contact_permission_ignore, listener)
                    .setPositiveButtonRes(R.string.doctor_contact_permission_open, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            warmTipDialog = builder.create(2);
            warmTipDialog.show();
        }
    }

    private void showCheckingDialog() {
        if (checkingDialog == null || !checkingDialog.isShowing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
            // Non-cancelable, so the back key cannot close it; only dismissCheckingDialog or the
            // dismissAll call in onDestroy does.
            builder.setMessageRes(R.string.doctor_contact_permission_checking)
                    .setCancelable(false);
            checkingDialog = builder.create(3);
            checkingDialog.show();
        }
    }

    private void dismissCheckingDialog() {
        // Skips the dismiss once the activity is finishing; onDestroy then clears the dialog
        // through DialogManager.dismissAll.
        if (checkingDialog != null && checkingDialog.isShowing() && !isFinishing()) {
            checkingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Uses the same class key that was passed to every DialogBuilder here.
        DialogManager.dismissAll(getClass());
    }
}
