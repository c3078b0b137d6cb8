// Stand-in for com.idlefish.flutterboost.interfaces.INativeRouter of Flutter Boost (not served by
// any registry): the app's router for native pages opened from Flutter.
package com.idlefish.flutterboost.interfaces;

import android.content.Context;

import java.util.Map;

public interface INativeRouter {

    void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts);
}
