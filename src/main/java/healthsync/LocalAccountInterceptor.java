/*
 * Fails the chain when the union id stored on this device differs from the logged-in account's
 * wxUnionId, after queueing a toast.
 */
package healthsync;

import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.belnonor.apps.gamereservate.gamepackage.data.WxLoginInfo;
import com.tencent.belnonor.apps.health.HealthLoginManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import prefs.SharedPrefsSettings;
import app.util4.MainThread2;

public class LocalAccountInterceptor implements Interceptor {
    @Override
    public void intercept(Next next) {
        FileLog.logInfo(toString(), "checkAccountLocal");
        // The toast is posted to the main thread while the result is reported at once, without
        // waiting for it.
        if (isBoundToOtherAccount()) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppContext.context, "本机已绑定其他微信帐号", Toast.LENGTH_LONG).show();
                }
            });
            next.onResult(false);
        } else {
            next.onResult(true);
        }
    }

    /**
     * The first call with nothing stored binds the device by saving the current wxUnionId and
     * passes; after that only an exactly equal id passes. getLoginInfo must return non-null here.
     */
    private boolean isBoundToOtherAccount() {
        String bindedWxUnionId = SharedPrefsSettings.getInstance().getString("K_HE_L_W_U_I", "");
        WxLoginInfo wxLoginInfo = HealthLoginManager.getInstance().getLoginInfo();
        if (TextUtils.isEmpty(bindedWxUnionId)) {
            SharedPrefsSettings.getInstance().putString("K_HE_L_W_U_I", wxLoginInfo.wxUnionId);
            return false;
        }
        return !bindedWxUnionId.equals(wxLoginInfo.wxUnionId);
    }
}
