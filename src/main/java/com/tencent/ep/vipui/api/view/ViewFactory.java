/*
 * Builds a view callback and a product view factory for a given activity.
 */
package com.tencent.ep.vipui.api.view;

import android.app.Activity;

public interface ViewFactory {
    ViewCallback createCallback(Activity activity);
    ProductSelectViewFactory createProductView(Activity activity);
}
