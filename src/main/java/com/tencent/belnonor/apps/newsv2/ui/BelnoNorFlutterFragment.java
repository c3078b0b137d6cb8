/*
 * Flutter fragment for the flutterboost container that overrides provideSplashScreen to show the
 * app's icon drawable, wrapped in a DrawableSplashScreen, while the Flutter view starts.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import android.graphics.drawable.Drawable;

import com.idlefish.flutterboost.containers.FlutterFragment;
import com.tencent.belnonor.R;

import io.flutter.embedding.android.DrawableSplashScreen;
import io.flutter.embedding.android.SplashScreen;

/**
 * [Flutter] FlutterFragment
 *
 */
public class BelnoNorFlutterFragment extends FlutterFragment {
    @Override
    public SplashScreen provideSplashScreen() {
        //换上启动时的样式
        Drawable drawable = getResources().getDrawable(R.drawable.icon);
        return new DrawableSplashScreen(drawable);
    }
}
