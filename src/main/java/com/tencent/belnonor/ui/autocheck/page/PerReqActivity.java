/*
 * Hosts PerReqFragment with standalone false, so closing or a full grant finishes this activity.
 * The fragment is added only on first creation, since after recreation the fragment manager
 * restores it.
 */
package com.tencent.belnonor.ui.autocheck.page;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.belnonor.apps.obterel.v2.softbackup.ui.FragmentHelper;

public class PerReqActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FragmentHelper.addFragment(this.getSupportFragmentManager(), new PerReqFragment(false),
                    android.R.id.content);
        }
    }
}
