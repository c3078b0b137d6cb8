/*
 * Shows the account-protection FAQ layout and closes when its confirm button is tapped.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpim.R;

/**
 * 功能介绍：帐号保护有关FAQ
 *
 */
public class SecurityFAQDialogActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_security_faq);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // 确认按钮的点击处理
        View okButton = findViewById(R.id.dialog_security_faq_btn);
        // The listener is attached in onResume, so it is set again each time the screen returns to
        // the foreground; each call replaces the previous listener.
        okButton.setOnClickListener(new FaqOkClickListener(this));
    }

    /** 确认按钮：关闭FAQ对话框 */
    private static class FaqOkClickListener implements View.OnClickListener {
        /**
         * The activity is held so that a click can finish it.
         */
        private final Activity activity;

        FaqOkClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
    
}
