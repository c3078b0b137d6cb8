/*
 * Builds a WordingConfig from a numbered config file whose keys are integer ids and whose values
 * hold five @@-joined fields. getConfig reads the pairs via parseConfigFile3, parseEntries makes
 * one WordingItem per usable pair, and fillEntry splits each value into times, text, extra and
 * color.
 */
package app.wording;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import configfile.util.ConfigFileUtil;

import java.util.HashMap;
import java.util.Map;

public class WordingConfigParser extends AbsConfigFileParser
{
    private static final String TAG = "c";

    @Override
    public ConfigResult getConfig(int version)
    {
        FileLog.logInfo(TAG, "parseConfigFile() fileId = " + version);
        HashMap<String, String> paramHashMap = parseConfigFile3(version);
        // Only null stops here; an empty map yields a config with no entries.
        if (paramHashMap == null)
        {
            return null;
        }
        return parseEntries(paramHashMap);
    }
    
    private WordingConfig parseEntries(Map<String, String> paramHashMap)
    {
        WordingConfig wordingConfig = new WordingConfig();
        try
        {
            wordingConfig.entries = new HashMap<Integer, WordingItem>();
            
            for (Map.Entry<String, String> entry : paramHashMap.entrySet())
            {
                if (entry == null)
                {
                    continue;
                }
                String key = entry.getKey();
                String val = entry.getValue();
                
                FileLog.logInfo(TAG, "parseConfigParam() key = " + key);
                FileLog.logInfo(TAG, "parseConfigParam() val = " + val);
                
                // Pairs with an empty key or value are skipped rather than failing the file.
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(val))
                {
                    continue;
                }
                
                WordingItem wordingItem = new WordingItem();
                // A non-numeric key, or a non-numeric color inside fillEntry, throws into the
                // catch below and the whole file yields null.
                wordingItem.id = Integer.valueOf(key);
                fillEntry(wordingItem, val);
                
                // Keys "1" and "01" both become id 1, so the pair iterated later replaces the
                // other.
                wordingConfig.entries.put(wordingItem.id, wordingItem);
             
            }
            
            return wordingConfig;
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
        return null;
    }
    
    // value format: startTime@@endTime@@text@@extra@@color
    private void fillEntry(WordingItem param, String value)
    {
        String[] arrayOfString = value.split("@@");
        // Other than five parts leaves the item's remaining fields at their initial values, yet it
        // is still stored; "a@@b@@c@@d@@" splits into four parts because trailing empties are
        // dropped.
        if ((arrayOfString.length <= 0) || (arrayOfString.length != 5))
        {
            return;
        }
        param.startTime = ConfigFileUtil.parseDateTimeToMillis(arrayOfString[0]);
        param.endTime = ConfigFileUtil.parseDateTimeToMillis(arrayOfString[1]);
        param.text = arrayOfString[2];
        param.extra = arrayOfString[3];
        param.color = Long.valueOf(arrayOfString[4]);

        FileLog.logInfo(TAG, "param.wordingColor = " + param.color);
    }
}
