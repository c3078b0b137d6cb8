/*
 * Fetches RestoreParams from ConfigParserManager's tips config and logs the value before handing
 * it back.
 */
package app.restore2;

import com.tencent.wscl.wslib.platform.FileLog;

import app.configfile.parse.ConfigParserManager;

public class RestoreParamsProvider {

    public RestoreParams getRestoreParams(){
        RestoreParams params =  ConfigParserManager.getTipsConfig();
        FileLog.logInfoByObject(this,"param="+params);
        return params;
    }
}
