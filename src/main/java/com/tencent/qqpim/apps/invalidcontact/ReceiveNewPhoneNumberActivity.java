/*
 * Plain Activity whose onCreate only inflates its layout; it keeps no state and sets no listeners.
 */
package com.tencent.qqpim.apps.invalidcontact;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qqpim.R;

/**
 * 接受朋友公布的新手机号码
 */

public class ReceiveNewPhoneNumberActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_new_phone_numer);
    }
}
