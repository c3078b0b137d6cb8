package com.tencent.belnonor.apps.startreceiver.tasks;

import app.launcher3.LauncherAliasManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 初始化别名切换模块
 * 延迟进行探针选择，之后再确认配置已加载
 *
 */
public class CheckAliasChangeTask extends BgTaskBase {
    public final static String TAG = CheckAliasChangeTask.class.getCanonicalName();

    /**
     * 探针切换的延迟时间
     */
    private final static long AWAKEN_CHANGE_DELAY_TIME = 5 * 1000;

    /**
     * 没有配置时再拉取的时间
     */
    private final static long CONFIG_LOAD_DELAY_TIME = 10 * 1000;

    public CheckAliasChangeTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        // The Timer's thread is not a daemon. run() returns at once, and both steps run later on
        // that thread.
        final Timer timer = new Timer();

        TimerTask delayTask = new TimerTask() {
            public void run() {
                LauncherAliasManager launcherAliasManager = LauncherAliasManager.getInstance();
                launcherAliasManager.checkShowByAwaken();

                TimerTask task = new TimerTask() {
                    public void run() {
                        timer.cancel();
                        LauncherAliasManager.getInstance().ensureConfigLoaded();
                    }
                };

                //如果没有配置的话再次确认加载配置
                timer.schedule(task, CONFIG_LOAD_DELAY_TIME);
            }
        };

        // Timeline: the awaken check runs at 5 s, and the config check runs 10 s after that, about
        // 15 s after run().
        timer.schedule(delayTask, AWAKEN_CHANGE_DELAY_TIME);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
