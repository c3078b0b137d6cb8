/*
 * Sets up the SDK by giving the Android Context to two process-wide holders, then querying
 * ImeiUtil. When a debug option is on, it also pushes pending usage and report data at once.
 */
package account.login2;

import android.content.Context;

import app.AppContext;
import app.device.ConfigFacade;
import app.elmezo.ReportManager;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISdkInitMgr;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.util.ImeiUtil;

public class SdkInitializer implements ISdkInitMgr {

    @Override
    public void initSdk(Context context) {
        AppContext.setContext(context);
        ContextHolder.setContext(context);
        // Runs after both context holders are set; its result is not used.
        ImeiUtil.isImeiDisabled();

        // Pending reports are flushed only when ConfigFacade.isDebugOptionEnabled() is true.
        if (ConfigFacade.isDebugOptionEnabled()) {
            SoftUseUploadManager.uploadImmediately();
            ReportManager.getInstance().flush();
        }
    }
}
