/*
 * Plain Activity whose onCreate only inflates its layout; it keeps no state and attaches no
 * listeners.
 */
package com.tencent.qqpim.apps.invalidcontact;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qqpim.R;

/**
 * 添加好友获取Ta的电话号码
 */

public class GetPhoneNumberFromFriendActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_phone_number_from_friend);
    }
}
