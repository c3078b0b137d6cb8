/*
 * Drives a ListView scroll from a java.util.Timer: each tick of run() posts a message to a
 * main-looper Handler, which then scrolls the list by stepSize pixels on the UI thread and counts
 * the step. Once a positive maxCount is reached, it calls the callback instead of scrolling.
 */
package com.tencent.belnonor.ui.home.datatab.header.doctor.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import java.util.TimerTask;

public class AutoScrollTask extends TimerTask {
    private ListView listView;
    private int stepSize;
    private int maxCount;
    private int scrolledCount;
    private ScrollEndCallback callback;




    public AutoScrollTask(Context context, ListView listView, int stepSize, int maxCount, ScrollEndCallback callback) {
        this.listView = listView;
        this.maxCount = maxCount;
        this.stepSize = stepSize;
        this.callback = callback;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A maxCount of zero or less never ends, so the list scrolls until the timer is
            // cancelled. With maxCount 3, ticks one to three scroll, and every later tick calls
            // onFinish until the timer is cancelled.
            if (maxCount > 0 && scrolledCount >= maxCount) {
                if (callback != null) {
                    callback.onFinish();
                }
            } else {
                scrolledCount++;
                listView.smoothScrollBy(stepSize, 0);
            }
        }
    };

    @Override
    public void run() {
        Message message = handler.obtainMessage();
        handler.sendMessage(message);
    }

    public interface ScrollEndCallback {
        void onFinish();
    }
}
