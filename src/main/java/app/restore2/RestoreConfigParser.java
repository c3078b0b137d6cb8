/*
 * Maps a flat key/value config file onto RestoreParams: a numeric threshold plus texts for restore
 * and rcmd flows, each with a toast and ignore and few variants holding message, sub-message,
 * positive and negative texts. getConfig returns null only when the file yields no map; otherwise
 * a RestoreParams object comes back even when parsing fails partway.
 */
package app.restore2;

import com.tencent.wscl.wslib.platform.FileLog;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import app.device.ConfigFacade;

import java.util.Map;

public class RestoreConfigParser extends AbsConfigFileParser {
    /**
     * Key names as they appear in the config file; each field of RestoreParams is looked up by
     * exactly one of them.
     */
    private final String thresholdKey = "threshold";

    private final String restoreToastKey = "restoreToast";

    private final String restoreIgnoreMsgKey = "restoreIgnoreMsg";

    private final String restoreIgnoreSubMsgKey = "restoreIgnoreSubMsg";

    private final String restoreIgnorePositiveKey = "restoreIgnorePositive";
    
    private final String restoreIgnoreNegativeKey = "restoreIgnoreNegative";

    private final String restoreFewMsgKey = "restoreFewMsg";
    
    private final String restoreFewSubMsgKey = "restoreFewSubMsg";
    
    private final String restoreFewPositiveKey = "restoreFewPositive";
    
    private final String restoreFewNegativeKey = "restoreFewNegative";
    
    private final String rcmdToastKey = "rcmdToast";
    
    private final String rcmdIgnoreMsgKey = "rcmdIgnoreMsg";
    
    private final String rcmdIgnoreSubMsgKey = "rcmdIgnoreSubMsg";
    
    private final String rcmdIgnorePositiveKey = "rcmdIgnorePositive";
    
    private final String rcmdIgnoreNegativeKey = "rcmdIgnoreNegative";
    
    private final String rcmdFewMsgKey = "rcmdFewMsg";
    
    private final String rcmdFewSubMsgKey = "rcmdFewSubMsg";
    
    private final String rcmdFewPositiveKey = "rcmdFewPositive";
    
    private final String rcmdFewNegativeKey = "rcmdFewNegative";

    @Override
    public ConfigResult getConfig(int fileId) {
        Map<String, String> map = parseConfigFile3(fileId);
        if(null==map){
            FileLog.logInfoByObject(this,"null==map");
            return null;
        }
        if (ConfigFacade.isDebugSwitch()){
            FileLog.logInfoByObject(this,""+map);
        }
        RestoreParams param = null;
        try {
            // The object is created before any parsing, so an exception still returns it rather
            // than null.
            param = new RestoreParams();
            // threshold is parsed first: a missing or non-numeric value throws here, so none of
            // the text fields below are copied.
            param.threshold = Integer.parseInt(map.get(thresholdKey));
            // A missing text key simply stores null; only threshold can stop the copying.
            param.restoreToast = map.get(restoreToastKey);
            param.restoreIgnoreMsg = map.get(restoreIgnoreMsgKey);
            param.restoreIgnoreSubMsg = map.get(restoreIgnoreSubMsgKey);
            param.restoreIgnorePositive = map.get(restoreIgnorePositiveKey);
            param.restoreIgnoreNegative = map.get(restoreIgnoreNegativeKey);
            param.restoreFewMsg = map.get(restoreFewMsgKey);
            param.restoreFewSubMsg = map.get(restoreFewSubMsgKey);
            param.restoreFewPositive = map.get(restoreFewPositiveKey);
            param.restoreFewNegative = map.get(restoreFewNegativeKey);
            param.rcmdToast = map.get(rcmdToastKey);
            param.rcmdIgnoreMsg = map.get(rcmdIgnoreMsgKey);
            param.rcmdIgnoreSubMsg = map.get(rcmdIgnoreSubMsgKey);
            param.rcmdIgnorePositive = map.get(rcmdIgnorePositiveKey);
            param.rcmdIgnoreNegative = map.get(rcmdIgnoreNegativeKey);
            param.rcmdFewMsg = map.get(rcmdFewMsgKey);
            param.rcmdFewSubMsg = map.get(rcmdFewSubMsgKey);
            param.rcmdFewPositive = map.get(rcmdFewPositiveKey);
            param.rcmdFewNegative = map.get(rcmdFewNegativeKey);
        }catch (Exception e){
            FileLog.logErrorByObject(this,e.toString());
        }
        // Callers must cope with a RestoreParams whose fields were never filled from the file.
        return param;
    }
}
