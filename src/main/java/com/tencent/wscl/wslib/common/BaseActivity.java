/*
 * Base activity that runs ActivityInitializer.beforeCreate on itself before the platform onCreate,
 * for every subclass.
 */
package com.tencent.wscl.wslib.common;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInitializer.beforeCreate(this);
        super.onCreate(savedInstanceState);
    }
}
