/*
 * Extends the sync-processor observer with controls for a login or sync processor: starting it,
 * setting mode, state, flags, time-range account info and log filter config, attaching a context
 * and error callback, checking whether it is running or cancelled, and recording the login result.
 */
package app.login.api;

import android.content.Context;

import app.callback.ErrorCallback;
import app.config4.LogFilterConfig;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessorObsv;
import com.tencent.belnonor.ui.object.TimeRangeFilter;

public interface LoginProcessor extends ISyncProcessorObsv {

    public void start();

    public void setAccountInfo(TimeRangeFilter tf);

    public void setMode(int mode);

    public boolean isRunning();

    public void setState(int mState);

    public int getState();

    public void setFlag(short value, boolean def);

    public void setFilterConfig(LogFilterConfig mFilterConfig);

    public void setContext(Context context);

    public boolean isCancelled();

    public void setCallback(ErrorCallback errorCallback);

    public void setLoginResult(int loginResult, String loginUin, String loginA2);

}
