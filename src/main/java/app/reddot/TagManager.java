/*
 * Lazily created singleton, built with the same double-checked locking as RedDotManager, whose
 * constructor also creates a DefaultConfigStrategy held in tagStore.
 */
package app.reddot;

import com.tencent.wscl.wslib.platform.FileLog;
import app.config.strategy.ConfigFileStrategy;
import app.config.strategy.DefaultConfigStrategy;
import prefs.SharedPrefsSettings;

/**
 * 需要保存的标签状态
 */
public class TagManager {
    private static final String TAG = "c";
    private static volatile TagManager instance;

    public static TagManager getInstance() {
        if (instance == null) {
            synchronized (TagManager.class) {
                if (instance == null) {
                    instance = new TagManager();
                }
            }
        }
        return instance;
    }

    private TagManager() {
        FileLog.logInfo(TAG, "TagManager()");
        tagStore = new DefaultConfigStrategy();
    }

    //标签是否有更新
    public synchronized void setTagUpdated(final int uin, final boolean updated) {
    	// The uin is appended to the key, giving each uin its own flag; uin 12345 writes
    	// T_U_H_U_12345.
    	SharedPrefsSettings.getInstance().putBoolean("T_U_H_U_" + uin, updated);
    }

    private ConfigFileStrategy tagStore;
}
