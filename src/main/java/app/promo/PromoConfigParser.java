/*
 * Turns one config file, read as a flat key-to-string map, into a GalleryTransitConfig. getConfig
 * returns null when the map itself is null. Otherwise buildPromoConfig copies the keys. If any
 * step throws, it discards the partial object and returns the complete defaults from
 * defaultPromoConfig.
 */
package app.promo;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

public class PromoConfigParser extends AbsConfigFileParser
{
    private static final String TAG = "a";

	@Override
	public ConfigResult getConfig(int fileId)
	{
		FileLog.logInfo(TAG, "parseConfigFile() fileId = " + fileId);
		
		HashMap<String, String> cfgMap = parseConfigFile3(fileId);
		if(cfgMap == null)
		{
			return null;
		}
		
		return buildPromoConfig(cfgMap);
	}
	
	private ConfigResult buildPromoConfig(Map<String, String> cfgMap)
	{
		GalleryTransitConfig cfg = new GalleryTransitConfig();
		
		try
		{
			cfg.switchOn = Boolean.valueOf(cfgMap.get("switch"));
			// Integer.valueOf throws on a missing or non-numeric percent or localnumthreshold,
			// which sends the whole result to the defaults; missing string keys just stay null.
			cfg.percent = Integer.valueOf(cfgMap.get("percent"));
			cfg.localNumThreshold = Integer.valueOf(cfgMap.get("localnumthreshold"));
			
			cfg.guideSwitch = Boolean.valueOf(cfgMap.get("guideswitch"));
			
			cfg.mainSwitch = Boolean.valueOf(cfgMap.get("mainswitch"));
							
			cfg.apkUrl = cfgMap.get("apkurl");
			cfg.backupIcon = cfgMap.get("backupicon");
			cfg.backupTitle = cfgMap.get("backuptitle");
			cfg.backupDesc = cfgMap.get("backupdesc");
			cfg.backupBtn = cfgMap.get("backupbtn");
			
			cfg.downloadIcon = cfgMap.get("downloadicon");
			cfg.downloadTitle = cfgMap.get("downloadtitle");
			cfg.downloadDesc = cfgMap.get("downloaddesc");
			cfg.downloadBtn = cfgMap.get("downloadbtn");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return defaultPromoConfig();
		}
		
		return cfg;
	}
	
	/**
	 * Builds a new object on each call with all three switches off, percent 100 and
	 * localNumThreshold 10, so a caller may change it without touching later results.
	 */
	public static GalleryTransitConfig defaultPromoConfig()
	{
		GalleryTransitConfig galleryConfig = new GalleryTransitConfig();
		galleryConfig.switchOn = false;
		galleryConfig.guideSwitch = false;
		galleryConfig.mainSwitch = false;
		galleryConfig.localNumThreshold = 10;
		galleryConfig.percent = 100;
		
		galleryConfig.apkUrl = "http://download.example/s?aid=index&p=14&c=102321&vt=1&pf=0";
		galleryConfig.backupIcon = "http://images.example/icons/gallery-icon.png";
		galleryConfig.backupTitle = "换机照片中转站";
		galleryConfig.backupDesc = "无限容量极速上传下载";
		galleryConfig.backupBtn = "立即使用";
		
		galleryConfig.downloadIcon = "http://images.example/icons/gallery-icon.png";
		// Unlike the other texts, this title carries a %d placeholder.
		galleryConfig.downloadTitle = "中转站%d张照片可下载";
		galleryConfig.downloadDesc = "上传后7天将自动清空";
		galleryConfig.downloadBtn = "立即下载";
		
		return galleryConfig;
	}
}
