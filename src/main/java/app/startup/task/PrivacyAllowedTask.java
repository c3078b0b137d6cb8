package app.startup.task;

import app.AppContext;
import app.privacy.PrivacyGrantedInitializer;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

public class PrivacyAllowedTask implements Runnable {
    @Override
    public void run() {
        // Initialization runs only once the privacy dialog has been allowed. Otherwise nothing
        // happens.
        if (PrivacyDialogActivity.hasAllowed()) {
            PrivacyGrantedInitializer.init(AppContext.context);
        }
    }
}
