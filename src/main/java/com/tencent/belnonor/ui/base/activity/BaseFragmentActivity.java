/*
 * Base activity for fragment hosts that runs ActivityInitializer.beforeCreate on each instance
 * ahead of the framework's own onCreate.
 */
package com.tencent.belnonor.ui.base.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.wscl.wslib.common.ActivityInitializer;

public abstract class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so its work comes before the framework restores saved state
        // and fragments.
        ActivityInitializer.beforeCreate(this);
        super.onCreate(savedInstanceState);
    }
}
