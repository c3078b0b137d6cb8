/*
 * Main-thread startup task that creates the SoundPlayer instance early and discards the returned
 * reference.
 */
package app.startup.task;

import app.AppContext;
import app.ui.util.SoundPlayer;

public class AdTask implements Runnable {
    @Override
    public void run() {
        // 声音播放类 初始化
        SoundPlayer.getInstance(AppContext.context);
    }
}
