/*
 * Shows a disclaimer screen between a caller and the activity it wants to open. jumpToMe starts
 * this screen with the caller's bundle plus the target class under "TARGET_ACTIVITY". onCreate
 * reads both back and falls back to BelnoNorWebViewActivity when no class arrives. Confirm
 * forwards the same extras to the target and closes the screen; close and cancel only close it.
 */
package com.tencent.belnonor.common.disclaimer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bratetec.AppContextHolder;
import com.tencent.belnonor.R;

import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.common.BaseActivity;
import com.tencent.wscl.wslib.platform.Logger;

public class DisclaimerDialogActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DisclaimerDialogActivity.class.getSimpleName();
    private View agreeButton;
    private View cancelButton;
    private View closeButton;
    private View confirmButton;
    private TextView disclaimerText;
    private Bundle extras;
    /**
     * The screen to open on confirm; it is never null once onCreate has run, because of the
     * fallback there.
     */
    private Class<?> targetActivity;

    /**
     * 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. Any exception from building or starting the
     * intent is printed and swallowed, so a failed launch goes unreported to the caller.
     */
    private static void startTargetActivity(Context context, Bundle bundle, Class<?> cls) {
        Logger.i(TAG, "test_jam jumpToMe: extra = " + bundle);
        try {
            Intent intent = new Intent(context, cls);
            intent.putExtras(bundle);
            intent.addFlags(268435456);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the application context, which has no task of its own, so the NEW_TASK flag is
     * needed for startActivity to succeed. The Class object travels as a Serializable extra.
     */
    public static void jumpToMe(Bundle bundle, Class<?> cls) {
        Intent intent = new Intent(AppContextHolder.context, DisclaimerDialogActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("TARGET_ACTIVITY", cls);
        intent.addFlags(268435456);
        AppContextHolder.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_disclaimer_dialog);
        this.closeButton = findViewById(R.id.disclaimer_close_button);
        this.disclaimerText = (TextView) findViewById(R.id.disclaimer_text);
        this.cancelButton = findViewById(R.id.disclaimer_cancel_button);
        this.confirmButton = findViewById(R.id.disclaimer_confirm_button);
        this.agreeButton = findViewById(R.id.disclaimer_agree_button);
        this.closeButton.setOnClickListener(this);
        this.agreeButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // These extras hold the caller's entries and also the TARGET_ACTIVITY entry, so the
            // target receives both.
            this.extras = intent.getExtras();
            try {
                // A missing key yields null, and a value that is not a Class throws inside this
                // try; both cases end in the fallback below.
                this.targetActivity = (Class) intent.getSerializableExtra("TARGET_ACTIVITY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.targetActivity == null) {
            this.targetActivity = BelnoNorWebViewActivity.class;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.disclaimer_close_button) {
            finish();
        } else if (id == R.id.disclaimer_cancel_button) {
            onCancel();
        } else if (id == R.id.disclaimer_confirm_button) {
            onConfirm();
        }
    }

    private void onCancel() {
        finish();
    }

    /**
     * The target is started before finish, and finish runs even when the launch failed and was
     * swallowed.
     */
    private void onConfirm() {
        startTargetActivity(this, this.extras, this.targetActivity);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
