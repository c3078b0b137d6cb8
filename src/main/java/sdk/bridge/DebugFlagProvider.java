/*
 * Reports the toggle as on exactly when the file logger's logcat output is enabled.
 */
package sdk.bridge;

import app.pref.Toggle;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 日志开关
 *
 */
public class DebugFlagProvider implements Toggle {
    @Override
    public boolean isEnabled() {
        return FileLog.isLogcatEnabled();
    }
}
