/*
 * Builds a Bundle with the given url and JavaScript enabled, then hands it with the application
 * context to the ActivityLauncher service from the registry to open the page.
 */
package com.tencent.vipcenter;

import android.os.Bundle;

import app.AppContext;
import app.launch.ActivityLauncher;
import app.service.ServiceRegistry;

public class H5PageOpener {
    private static final String TAG = "";

    public static void openH5Page(final String url) {
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("jsenabled", true);
        ServiceRegistry.getInstance().getService(ActivityLauncher.class).launch(AppContext.context, bundle);
    }
}
