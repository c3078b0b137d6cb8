/*
 * Opens with no UI of its own: when this app is the default SMS app it hands the launch to
 * UiSmsInterceptor, otherwise it brings up FirstActivity with FLAG_ACTIVITY_CLEAR_TOP, and either
 * way it finishes itself at once.
 */
package com.tencent.transfer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.transfer.tool.SmsDefaultUtil;
import com.tencent.transfer.tool.UiSmsInterceptor;

public class ComposeSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SmsDefaultUtil.isDefaultSmsApp(this)) {
            final UiSmsInterceptor uiSmsInterceptor = new UiSmsInterceptor(this);
            uiSmsInterceptor.handle();
        } else {
            Intent i = new Intent(this, FirstActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
        return;
    }

}
