/*
 * Background startup task that initialises privacy modules only once the privacy dialog reports
 * consent; the application context is cast to Application.
 */
package app.startup.task;

import android.app.Application;

import app.AppContext;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.qqpim.AppInitializer;

public class PrivacyAllowedTask implements Runnable {
    @Override
    public void run() {
        if (PrivacyDialogActivity.hasAllowed()) {
            AppInitializer.initPrivacyModules((Application) AppContext.context.getApplicationContext(), true);
        }
    }
}
