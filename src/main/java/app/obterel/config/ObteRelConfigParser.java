/*
 * Reads a flat key/value config and copies its keys into a new ObteRelConfig, turning dates into
 * milliseconds through ConfigFileUtil and day counts into milliseconds by arithmetic. Any
 * exception while copying, including one raised by a missing required key, discards the whole
 * object and returns null.
 */
package app.obterel.config;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import configfile.util.ConfigFileUtil;

import java.util.HashMap;
import java.util.Map;

public class ObteRelConfigParser extends AbsConfigFileParser {

    /**
     * 根据配置文件fileID读取文件并解析内容为config，如果出错则返回null
     */
	@Override
	public ConfigResult getConfig(int fileId) {
        FileLog.logInfo("ObteRelConfigFileParser", "parseConfigFile() fileId = " + fileId);

        // A null map, which means the config could not be read, ends here with null before any
        // field is set.
        HashMap<String, String> map = parseConfigFile3(fileId);
        if(map == null){
            return null;
        }
        
        return buildObteRelConfig(map);
	}

    /**
     * 根据配置map解析成SoftBoxConfig对象供外部调用
     */
    private ObteRelConfig buildObteRelConfig(Map<String, String> map) {
    	ObteRelConfig config = new ObteRelConfig();

        try {
            // The four date keys are optional: when one is absent, its field keeps its initial
            // value of 0.
            String startTime = map.get("startTime");
            if (startTime != null) {
                config.startTime = ConfigFileUtil.parseDateToMillis(startTime);
            }

            String endTime = map.get("endTime");
            if (endTime != null) {
                config.endTime = ConfigFileUtil.parseDateToMillis(endTime);
            }
            
            
            String rtti = map.get("rootTipsTimeInterval");
            // This key is required: Integer.parseInt throws on null or on a non-integer, and the
            // method then returns null. The days × 24 × 3600 product is computed as an int before
            // the 1000L factor widens it, so counts above 24855 wrap first. "15" gives
            // 1,296,000,000.
            config.rootTipsTimeInterval = Integer.parseInt(rtti) * 24 * 3600 * 1000L;
            
            String softUpdateTabvisiable = map.get("softUpdateTabVisiable");
            // Boolean.parseBoolean returns true only for "true" in any letter case. A missing key
            // gives false, so these flags ignore their initializers; justHideMiuiBanner, initially
            // true, becomes false when its key is absent.
            config.softUpdateTabVisible = Boolean.parseBoolean(softUpdateTabvisiable);
            
            String notifyBarTipsOpen = map.get("notifyBarTipsOpen");
            config.notifyBarTipsOpen = Boolean.parseBoolean(notifyBarTipsOpen);
            
            String isHideBanner = map.get("isHideBanner");
            config.isHideBanner = Boolean.parseBoolean(isHideBanner);
            
            String justHideMiuiBanner = map.get("justHideMiuiBanner");
            config.justHideMiuiBanner = Boolean.parseBoolean(justHideMiuiBanner);
            
            String notifyBarTipsTimeInterval = map.get("notifyBarTipsTimeInterval");
            // This uses the same required key rule and the same conversion as
            // rootTipsTimeInterval; "14" gives 1,209,600,000.
            config.notifyBarTipsTimeInterval = Integer.parseInt(notifyBarTipsTimeInterval) * 24 * 3600 * 1000L;
            
            String obterelIcon = map.get("obterelIcon");
            config.obterelIcon = StringUtil.nullToEmpty(obterelIcon);

            String obterelIconStartTime = map.get("obterelIconStartTime");
            if (obterelIconStartTime != null) {
                config.obterelIconStartTime = ConfigFileUtil.parseDateToMillis(obterelIconStartTime);
            }

            String obterelIconEndTime = map.get("obterelIconEndTime");
            if (obterelIconEndTime != null) {
                config.obterelIconEndTime = ConfigFileUtil.parseDateToMillis(obterelIconEndTime);
            }

            // From here on, each key is applied only when present, so absent keys keep the
            // ObteRelConfig defaults.
            String closeAccessibility = map.get("closeAccessibility");
            if (closeAccessibility != null) {
                config.closeAccessibility = Boolean.parseBoolean(closeAccessibility);
            }
            
            String preDownloadStayDays = map.get("preDownloadApkStayDays");
            if (preDownloadStayDays != null) {
                // Stored as the plain day count, with no conversion to milliseconds; a non-integer
                // value fails the whole config.
                config.preDownloadApkStayDays = Integer.parseInt(preDownloadStayDays);
            }
            
            String clickRecoverSoftAndGoToRecommendSoft = map.get("clickRecoverSoftAndGoToRecommendSoft");
    		if(clickRecoverSoftAndGoToRecommendSoft != null) {
    			config.clickRecoverSoftAndGoToRecommendSoft = Boolean.parseBoolean(clickRecoverSoftAndGoToRecommendSoft);
    		}
    		
    		String clickIgnoreAndGoToRecommendSoft = map.get("clickIgnoreAndGoToRecommendSoft");
    		if(clickIgnoreAndGoToRecommendSoft != null) {
    			config.clickIgnoreAndGoToRecommendSoft = Boolean.parseBoolean(clickIgnoreAndGoToRecommendSoft);
    		}
    		
    		String enterAppInstallAndDownloadImmediately = map.get("enterAppInstallAndDownloadImmediately");
    		if(enterAppInstallAndDownloadImmediately != null) {
    			config.enterAppInstallAndDownloadImmediately = Boolean.parseBoolean(enterAppInstallAndDownloadImmediately);
    		}

        } catch (Exception e) {
        	// Catching Exception here turns every parse failure into a null result, and the fields
        	// already set are lost.
        	e.printStackTrace();
            return null;
        }
        return config;
    }
}
