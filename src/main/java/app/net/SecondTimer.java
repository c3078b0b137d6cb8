/*
 * Counts whole seconds down on a java.util.Timer thread and calls a TimeoutListener when the count
 * is used up. start sets the count and replaces any running timer. restart only resets the count
 * on the timer already running. stop cancels the timer.
 */
package app.net;

import app.callback3.TimeoutListener;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 每秒触发一次的倒计时定时器，倒计时结束后回调超时
 */
public class SecondTimer {

    /**
     * Volatile because restart writes it on the caller's thread while TickTask reads it on the
     * timer thread.
     */
    private volatile long remaining = 0;

    private Timer timer;

    private TimeoutListener callback = null;

    public SecondTimer(TimeoutListener callback) {
        this.callback = callback;
    }

    /**
     * 启动定时任务
     *
     * @param delay 倒计时时长(秒)
     */
    public void start(int delay) {
        FileLog.logInfo("SecondTimer", "startTimer scheduleTimeOutTimer:" + delay);

        // 初始化
        setRemaining(delay);

        try {
            if (null != timer) {
                // Cancels an earlier timer so two tick tasks never count down the same field.
                timer.cancel();
                timer.purge();
            }

            timer = new Timer();
            // The first tick comes one second after start. For example, start(3) counts 3→2→1→0
            // over three ticks, and onTimeout fires on the fourth tick, about 4 seconds in.
            timer.schedule(new TickTask(), 1000, 1000);

        } catch (Exception e) {
            FileLog.logError("SecondTimer", "startTimer():" + e.toString());
        }
    }

    /**
     * 重新设置倒计时时长
     */
    public void restart(int delay) {
        FileLog.logInfo("SecondTimer", "reStartTimer" + delay);
        // This has no effect on a stopped timer until start is called again.
        setRemaining(delay);
    }

    public void stop() {
        FileLog.logInfo("SecondTimer", "stopTimer");

        try {
            if (null != timer) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } catch (Exception e) {
            FileLog.logError("SecondTimer", "stopTimer():" + e.toString());
        }
    }

    private void setRemaining(int second) {
        remaining = second;
    }

    private long getRemaining() {
        return remaining;
    }

    private long tick() {
        remaining--;
        return remaining;
    }

    /**
     * 定时触发
     */
    private class TickTask extends TimerTask {

        @Override
        public void run() {
            // Once the count reaches zero nothing resets it, so onTimeout fires again every second
            // until stop, start or restart is called.
            if (getRemaining() <= 0) {
                FileLog.logInfo("SecondTimer", "SecondTimer time out stop");
                callback.onTimeout(0);
            } else {
                tick();
            }
        }
    }

}
