/*
 * Provides the setting result used after sync init: execute only logs, and getConfigData returns
 * ConfigParserManager's setting config or, when that has no items, a newly built SyncInitResult,
 * so it never returns null.
 */
package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import app.syncinit.SyncInitJumpParam;
import app.syncinit.SyncInitResult;

import com.tencent.wscl.wslib.platform.FileLog;

public class SyncInitResultConfigStrategy implements ConfigFileStrategy {
    private static final String TAG = "x";

    /**
     * Package-private, so only code in this package can construct it.
     */
    SyncInitResultConfigStrategy() {
        FileLog.logInfo(TAG, "SyncInitResultConfigFileStrategy()");
    }

    @Override
    public void execute() {
        FileLog.logInfo(TAG, "SyncInitResultConfigFileStrategy.execConfigFileStrategy()");
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo(TAG, "SyncInitResultConfigFileStrategy.getConfigFileData()");
        SyncInitResult syncInitResultParam = ConfigParserManager.getSettingConfig();

        // A null result, a null item list and an empty item list are all treated alike and
        // replaced.
        if (null == syncInitResultParam || null == syncInitResultParam.items || 0 == syncInitResultParam.items.size() ) {
            FileLog.logInfo(TAG, "syncInitResultParam == null");
            syncInitResultParam = new SyncInitResult();
            if (null != getDefaultInitResult()) {
                syncInitResultParam.items.add(getDefaultInitResult());
            }
        }

        return syncInitResultParam;
    }

    private SyncInitJumpParam getDefaultInitResult() {
        SyncInitJumpParam initResultParams = null;

        return initResultParams;
    }
}
