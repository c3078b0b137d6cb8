/*
 * Shows a disclaimer as a dialog-styled activity and opens a target activity, with the same
 * extras, only when the positive button is pressed. jumpToMe starts this activity from the
 * application context, packing the caller's extras plus the target class under "TARGET_ACTIVITY".
 * onCreate reads them back and falls back to BelnoNorWebViewActivity when the class is absent or
 * unreadable. Tapping the background or the negative button just finishes; the positive button
 * forwards and then finishes.
 */
package com.tencent.belnonor.common.webview.disclaimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.Logger;
import bratetec.AppContextHolder;

public class DisclaimerDialogActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "DisclaimerDialogActivity";

    private View              backgroundView;

    private TextView          messageView;

    private View              negativeButton;

    private View              positiveButton;
    private Bundle            extras;

    private Class<?>          targetActivity;

    private View              dialogView;


    /**
     * The new-task flag lets this start from a non-activity context; a launch failure is only
     * printed, and the caller still finishes afterwards.
     */
    private static void startTargetActivity(Context context, Bundle extras, Class<?> target) {
        Logger.i(TAG, "test_rex jumpToMe: extra = " + extras);
        try {
            Intent intent = new Intent(context, target);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The application context has no task of its own, hence the new-task flag; the target class
     * travels as a Serializable extra.
     */
    public static void jumpToMe(Bundle extras, Class<?> target) {
        Intent intent = new Intent(AppContextHolder.context, DisclaimerDialogActivity.class);
        intent.putExtras(extras);
        intent.putExtra("TARGET_ACTIVITY", target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_disclaimer_dialog_activity);
        backgroundView = findViewById(R.id.disclaimer_bg);
        messageView = (TextView) findViewById(R.id.disclaimer_msg);
        negativeButton = findViewById(R.id.disclaimer_negative_btn);
        positiveButton = findViewById(R.id.disclaimer_positive_btn);
        dialogView = findViewById(R.id.disclaimer_dialog);
        backgroundView.setOnClickListener(this);
        // Clicks on the dialog body fall to the default branch, so they are consumed without
        // closing, unlike background taps.
        dialogView.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        final Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            try {
                // A failed cast or unreadable extra leaves targetActivity null, which the fallback
                // below covers.
                targetActivity = (Class<?>) intent.getSerializableExtra("TARGET_ACTIVITY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (targetActivity == null) {
            targetActivity = BelnoNorWebViewActivity.class;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.disclaimer_bg:
                finish();
                break;
            case R.id.disclaimer_negative_btn: {
                this.onNegativeClick();
                break;
            }
            case R.id.disclaimer_positive_btn: {
                this.onPositiveClick();
                break;
            }
            default:
                break;
        }
    }

    private void onNegativeClick() {
        finish();
    }

    private void onPositiveClick() {
        // Forwards the extras as received, so they still include the "TARGET_ACTIVITY" entry.
        DisclaimerDialogActivity.startTargetActivity(this, extras, targetActivity);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
