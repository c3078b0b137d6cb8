/*
 * Turns one config file, read by the inherited parseConfigFile3 as a flat key-to-string map, into
 * a GlobalParams object. getConfig reads and null-checks the map, then buildGlobalParams copies
 * each key into a fresh GlobalParams, keeping initial values only for the keys it checks for
 * emptiness first.
 */
package app.globalconfig;

import android.text.TextUtils;

import app.config2.ConfigResult;
import app.configfile.parse.AbsConfigFileParser;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.Map;

public class GlobalParamsConfigParser extends AbsConfigFileParser
{

	@Override
	public ConfigResult getConfig(int fileId)
	{
		FileLog.logInfo("GlobalParamsConfigFileParser", "parseConfigFile() fileId = " + fileId);
		
		HashMap<String, String> cfgMap = parseConfigFile3(fileId);
		// A null map and any throw inside buildGlobalParams both reach the caller as null.
		if(cfgMap == null)
		{
			return null;
		}
		
		return buildGlobalParams(cfgMap);
	}
	
	/**
	 * A missing unguarded boolean key becomes false, and a missing galroDorVersion becomes null. A
	 * missing or non-numeric bgRandomTaskDelayTime or syncinitscoreguiderate throws, and the
	 * method then returns null.
	 */
	private ConfigResult buildGlobalParams(Map<String, String> cfgMap)
	{
		GlobalParams result = new GlobalParams();
		
		try
		{
			result.galroDorVersion = cfgMap.get("galroDorVersion");
			// Boolean.valueOf is true only for "true" in any letter case, so "1" or "yes" becomes
			// false.
			result.sharkHalfLongConnection = Boolean.valueOf(cfgMap.get("openSharkNetworkHalfLongConnection"));
			result.uninstallDaemon = Boolean.valueOf(cfgMap.get("openUninstallDaemon"));
			result.multiPhoneSmallSelect = Boolean.valueOf(cfgMap.get("openMultiPhoneSmallSelectSwith"));

			String syvaTra = cfgMap.get("openSyvaTra");
			if(!TextUtils.isEmpty(syvaTra))
			{
				result.syvaTra = Boolean.valueOf(syvaTra);
			}

			String scoreMarketApp = cfgMap.get("scoreMarketApp");
			if(!TextUtils.isEmpty(scoreMarketApp))
			{
				result.scoreMarketApp = scoreMarketApp;
			}

			String syncAccountInterval = cfgMap.get("syncAccountInterval");
			if(!TextUtils.isEmpty(syncAccountInterval))
			{
				// This inner catch keeps a bad interval local: "abc" leaves the 3600 default in
				// place and parsing goes on.
				try
				{
					result.syncAccountInterval = Long.valueOf(syncAccountInterval);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}

			result.bgRandomTask = Boolean.valueOf(cfgMap.get("isSuportBgRandomTask"));
			result.bgRandomTaskDelay = Integer.valueOf(cfgMap.get("bgRandomTaskDelayTime"));
			result.syncSyvaTraRate = Integer.valueOf(cfgMap.get("syncinitscoreguiderate"));

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		
		return result;
	}
}
