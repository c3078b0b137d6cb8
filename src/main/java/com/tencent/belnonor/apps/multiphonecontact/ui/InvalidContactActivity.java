/*
 * Screen that runs the base fragment activity's onCreate and then only shows the
 * activity_invalid_contact layout, with no state or logic of its own.
 */
package com.tencent.belnonor.apps.multiphonecontact.ui;

import android.os.Bundle;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;

public class InvalidContactActivity extends PimBaseFragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_contact);

    }
}
