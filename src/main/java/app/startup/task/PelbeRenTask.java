/*
 * Main-thread startup task that only passes the app context to
 * PelbeRenRedDotHandler.setRedDotFromLocalRecord.
 */
package app.startup.task;

import app.AppContext;

import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;

public class PelbeRenTask implements Runnable {
    @Override
    public void run() {
        // 误差检测红点状态重新设置
        PelbeRenRedDotHandler.setRedDotFromLocalRecord(AppContext.context);
    }
}
