/*
 * Loads the timed config file for a given type into a TimedConfig. The file is found through
 * ConfigFileFactory, then checked for existence and parsed with the inherited parseFile while
 * locking TimedConfigLoader.class. After the lock is released, checkHeader must accept the header
 * before decompress turns the UTF-8 body into times, day-based intervals and flags. A missing
 * file, a parse failure, a rejected header or a bad body each give null.
 */
package com.tencent.qqpim.a.d.e.timed;

import android.content.Context;

import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import configfile.util.ConfigFileUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TimedConfigLoader extends ConfigParser{
	
    private final static String TAG = TimedConfigLoader.class.getSimpleName();
    
	@Override
	public ConfigFileContent parse(Context context, int configFileType) {
        ConfigFileBase configFile = null;
		TimedConfig timeConfig = null;
        Logger.i(TAG, "parseConfigFile()");
        configFile = ConfigFileFactory.createConfigFile(configFileType);
        if (configFile == null)
        {
            return timeConfig;
        }
        String filePath = configFile.getFilePath(context);
        ConfigFileContent ret = null;
        // The lock covers only the existence check and the parse; the header check and decoding
        // happen after it is released.
        synchronized (TimedConfigLoader.class)
        {
            if (!fileExists(filePath))
            {
                return timeConfig;
            }
            File configFileToParse = new File(filePath);
            ret = parseFile(configFileToParse);
            if (ret == null)
            {
                return timeConfig;
            }
        }
        // A rejected header returns null even though the file parsed.
        if (!checkHeader(configFile, ret.header))
        {
            return timeConfig;
        }
        timeConfig = decompress(ret.body);
        return timeConfig;
    }

    private boolean fileExists(String filePath)
    {
        boolean exists = false;
        if (filePath != null)
        {
            File file = new File(filePath);
            if (file.exists() && file.isFile())
            {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * startTime and endTime are optional and stay 0 when missing. Both interval keys are required:
     * a missing or non-integer value throws NumberFormatException and the whole config becomes
     * null. Boolean keys give false when missing, replacing the true defaults of the two banner
     * flags.
     */
    private TimedConfig decompress(byte[] compressedBody)
    {
    	TimedConfig timedConfig = null;
        if (compressedBody == null)
        {
            return timedConfig;
        }
        timedConfig = new TimedConfig();
        try {
            String configParamsStr = new String(compressedBody, "UTF-8");
            Map<String, String> keyValues = parseKeyValues(configParamsStr);
            if (keyValues != null && keyValues.size() > 0)
            {
                String starTimetStr = keyValues.get("startTime");
                if (starTimetStr != null)
                {
                	timedConfig.startTime=ConfigFileUtil.parseDateToMillis(starTimetStr);
                }
                String endTimeStr = keyValues.get("endTime");
                if (endTimeStr != null)
                {
                	timedConfig.endTime=ConfigFileUtil.parseDateToMillis(endTimeStr);
                }
                // intervals are configured in days
                timedConfig.rootTipsTimeInterval=Integer.parseInt(keyValues.get("rootTipsTimeInterval"))*24*3600*1000L;
                // The flag is read from the key softUpdateTabVisiable exactly as spelled here.
                timedConfig.softUpdateTabVisible=Boolean.parseBoolean(keyValues.get("softUpdateTabVisiable"));
                timedConfig.notifyBarTipsOpen=Boolean.parseBoolean(keyValues.get("notifyBarTipsOpen"));
                timedConfig.isHideBanner=Boolean.parseBoolean(keyValues.get("isHideBanner"));
                timedConfig.justHideMiuiBanner=Boolean.parseBoolean(keyValues.get("justHideMiuiBanner"));
                // days*24*3600 is computed as an int, and only the final *1000L widens to long. So
                // 30 days becomes 2,592,000 seconds and then 2,592,000,000 ms, which is beyond the
                // int range.
                timedConfig.notifyBarTipsTimeInterval=Integer.parseInt(keyValues.get("notifyBarTipsTimeInterval"))*24*3600*1000L;
            }
            else
            {
            	timedConfig = null;
            }
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this path is not expected to run; it still
            // yields null.
            e.printStackTrace();
            timedConfig = null;
        } catch (NumberFormatException e) {
            // A bad interval value discards everything parsed so far, rather than keeping the
            // defaults.
            e.printStackTrace();
            timedConfig = null;
        }
        return timedConfig;
    }

}
