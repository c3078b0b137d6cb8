/*
 * Shows a card suggesting a home-screen shortcut and creates the shortcut on request. execute and
 * handleResult both call evaluateShortcut and pass its card to the listener, so a recheck follows
 * the same rules. launch creates the shortcut on BackgroundExecutor.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import app.shortcut.guide.ShortcutUtil;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import recommend.model.CardItem;

public class PelbeRenShortcutTask extends DoctorTask {


    public PelbeRenShortcutTask() {
        super(1012, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("PelbeRenShortcutTask listener is NOT NULL");
        }
        listener.notifyStatus(getTaskId());

        CardItem result = evaluateShortcut();
        listener.notifyResult(getTaskId(), result);
    }


    private CardItem evaluateShortcut() {
        CardItem result = new CardItem();
        result.code = 1012;

        // Order matters. K_SH_SU true hides the card without consuming the first-run flag.
        // Otherwise the first evaluation ever hides the card and flips the flag, and later ones
        // show it only when ShortcutUtil finds no shortcut.
        if (SharedPrefsSettings.getInstance().getBoolean("K_SH_SU", false)) {
            result.visible = false;
        } else if (consumeFirstRunFlag()) {
            result.visible = false;
        } else {
            result.visible = !ShortcutUtil.hasShortcut();
        }
        FileLog.logInfo("PelbeRenShortcutTask",
                "PelbeRenShortcutTask needHandle = " + result.visible);

        if (result.visible) {
            SoftUseUploadController
                    .reportCount(32033, false);
        }
        return result;
    }

    @Override
    public void launch(final Activity activity, final int requestCode) {
        FileLog.logInfo("PelbeRenShortcutTask",
                "PelbeRenShortcutTask action requestCode = " + requestCode);

        SoftUseUploadController.reportCount(32034, false);

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the calling thread; nothing here notifies the listener.
                ShortcutUtil.createShortcut(activity);
            }
        });
    }

    /**
     * 消费掉第一次运行的标志
     */
    private boolean consumeFirstRunFlag() {
        // Returns true only once: the flag defaults to true, is written false on the first call,
        // and every later call returns false.
        boolean firstRun = SharedPrefsSettings.getInstance()
                .getBoolean("us_n_fir_in_dtr", true);
        if (firstRun) {
            SharedPrefsSettings.getInstance().putBoolean("us_n_fir_in_dtr", false);
        }
        return firstRun;
    }

    @Override
    public void handleResult(Activity activity, int resultCode, Intent data,
            DoctorTaskListener listener) {
        FileLog.logInfo(toString(), "handleRecheck");

        CardItem result = evaluateShortcut();
        listener.notifyResult(getTaskId(), result);
    }

}
