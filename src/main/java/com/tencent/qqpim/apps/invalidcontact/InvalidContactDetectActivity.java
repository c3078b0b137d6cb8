/*
 * Plain Activity, not PimBaseActivity, so all setup happens in onCreate. It inflates the layout,
 * gives the top bar a title and a back button, and wires the test button. Both listeners get this
 * activity.
 */
package com.tencent.qqpim.apps.invalidcontact;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

/**
 * 通讯录失联关爱，检测
 */

public class InvalidContactDetectActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_contact_detect);

        final AndroidLTopbar mTopbar = (AndroidLTopbar) findViewById(R.id.activity_invalid_contact_detect_topbar);
        mTopbar.setTitleText(R.string.invalid_contact_title);
        mTopbar.setLeftImageView(true,
                new DetectBackListener(this), R.drawable.topbar_back_def);

        final View testButton = findViewById(R.id.test_invalid_contact_list);
        testButton.setOnClickListener(new TestListClickListener(this));
    }
}
