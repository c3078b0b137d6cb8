/*
 * Activity that shows a MobileNewFragment in its flutter_container slot, with the support action
 * bar hidden and a back area that finishes the activity.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.belnonor.R;

public class MobileNewActivity extends AppCompatActivity {

    private LinearLayout backContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older versions skip this step and
        // keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes =  getWindow().getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        setContentView(R.layout.activity_mobile_new);
        backContainer = findViewById(R.id.back_container);
        backContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().hide();
        MobileNewFragment f = new MobileNewFragment();
        // replace() clears anything already in flutter_container. The "MobileNewFragment" tag lets
        // the fragment be found again, and the commit runs in onCreate, before any state is saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.flutter_container,f,"MobileNewFragment").commit();
    }
}
