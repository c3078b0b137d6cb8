/*
 * Provides the parsed more-data config and treats one with no items as absent; execute only logs.
 */
package app.config.strategy;

import app.moredata.MoreDataConfig;
import app.configfile.parse.ConfigParserManager;
import com.tencent.wscl.wslib.platform.FileLog;

public class MoreDataConfigStrategy implements ConfigFileStrategy {

    private final static String TAG = "q";


    @Override
    public void execute() {
        FileLog.logInfo(TAG, "execConfigFileStrategy()");
    }

    @Override
    public Object getConfigData() {
        FileLog.logInfo(TAG, "getMoreDataV2ConfigFile()");
        MoreDataConfig moreDataV2ConfigParam = ConfigParserManager.getTaskDoctorConfig();
        // A null config, a null items list and an empty list all give a null result, so callers
        // must handle null.
        if (moreDataV2ConfigParam == null || moreDataV2ConfigParam.items == null || moreDataV2ConfigParam.items.size() <= 0) {
            FileLog.logInfo(TAG, "param=null");
            moreDataV2ConfigParam = null;
        }
        return moreDataV2ConfigParam;
    }
}
