/*
 * Loads activity_mobile_news and puts a MobileNewFragment into its content container, tagged with
 * the fragment's simple class name so it can be looked up later.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tencent.belnonor.R;

public class MobileNewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_news);

        MobileNewFragment fragment = new MobileNewFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, MobileNewFragment.class.getSimpleName()).commit();
    }
}
