/*
 * Splash screen that starts background work and then moves on to the first-run guide or the choose
 * screen. initLogic attaches the background service with an observer that sets connected on
 * message 10, stores whether a given package is installed in PathConfig, starts
 * FirstBackgroundStartRunnable on a named thread and logs a usage event. The static helpers take
 * the activity as an argument: runUiTask posts FirstUiRunnable to the UI thread, while
 * startFirstGuide and startChooseDelayed open the next screen and finish this one.
 */
package com.tencent.transfer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.services.configsrv.IConfigManager;
import com.tencent.transfer.tool.PathConfig;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.transfer.sdk.logic.BackgroundServiceLogic;
import app.launcher.AppLauncher;
import com.tencent.belnonor.R;

public class FirstActivity extends BaseActivity {

    /**
     * Volatile, so a write made by LogicObserver is visible to other threads.
     */
    private volatile boolean connected=false;

    static void runUiTask(FirstActivity activity) {
        activity.runOnUiThread(new FirstUiRunnable(activity));
    }

    static void startFirstGuide(FirstActivity activity) {
        activity.startActivity(new Intent(activity, FirstGuideActivity.class));
        activity.finish();
    }
    
    @Override
    protected final void initData() {
    }

    @Override
	protected final void initViews() {
        setContentView(R.layout.first);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
    protected final void initLogic() {

        ILogicObsv observer = new LogicObserver();
        BackgroundServiceLogic attacher = new BackgroundServiceLogic();
        attacher.attachBackground(getApplicationContext(), observer);

        PathConfig.belnonorInstalled = AppLauncher.isAppInstalled("com.tencent.belnonor");

        Thread bgStart = new Thread(new FirstBackgroundStartRunnable(this), "FIRST_BACKGROUND_START");
        bgStart.start();

        SoftUseInfoUploadLogic.add(90001);
    }

    private final class LogicObserver implements ILogicObsv {

        @Override
        public final void notifyMessage(Message msg) {
            if(10==msg.what){
                connected = true;
            }
        }
    }
    
    /** Returns true on the first run after install or after a version change, and records the current version. */
    final boolean checkFirstRun() {
        boolean b = false;
        IConfigManager config = (IConfigManager) WsServiceContext.getService("WsConfigManager");
        // Without the config service the check reports false and records nothing.
        if (config == null) {
            b = false;
        } else {
            int recordsCode = config.getIntValue(IConfigManager.ConfigValueTag.SOFT_VERSION_CODE, 0);
            // Starting from the recorded code means a failed package lookup counts as no version
            // change, so only the stored first-run flag decides.
            int currentCode = recordsCode;
            final String pk = getApplicationContext().getPackageName();
            try {
                currentCode = getApplicationContext().getPackageManager().getPackageInfo(pk, 0).versionCode;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            b = config.getBooleanValue(IConfigManager.ConfigValueTag.SOFT_FIRST_RUN_AFTER_INSTALL, true);
            // Example: with the flag already false, recorded 5 and current 6, the result is true
            // and 6 is stored; the next call sees 6 against 6 and returns false.
            b |= (recordsCode != currentCode);
            
            if (b) {
                config.setBooleanValue(IConfigManager.ConfigValueTag.SOFT_FIRST_RUN_AFTER_INSTALL, false);
                config.setIntValue(IConfigManager.ConfigValueTag.SOFT_VERSION_CODE, currentCode);
            }
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the splash screen cannot be left before it moves on.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Blocks the calling thread for 500 ms. The finally block runs even when the sleep throws, so
     * ChooseActivity is still started and this activity finished; a failed start is only logged.
     */
    static void startChooseDelayed(FirstActivity activity) {
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            Intent intent = new Intent(activity, ChooseActivity.class);
            try {
                activity.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            activity.finish();
        }
    }
}
