/*
 * Rate-limits an action to once per ten seconds using one static timestamp.
 */
package throttle;

import android.widget.Toast;

import com.tencent.wscl.wslib.platform.ToastUtil;

public class ThrottleGuard {

    /**
     * Starts at 0, so the first canProceed call passes; recordAction starts the ten-second wait.
     */
    private static long lastActionTime;

    public static boolean canProceed() {
        return System.currentTimeMillis() - lastActionTime >= 10 * 1000;
    }

    public static void recordAction() {
        lastActionTime = System.currentTimeMillis();
    }

    public static void showTooFastToast() {
        ToastUtil.showToast("手速太快了，休息一下吧。", Toast.LENGTH_SHORT);
    }

}
