/*
 * Loads the activity config file for a given type and turns it into an ActivityConfig. parse finds
 * the file through ConfigFileFactory, checks that it exists and reads it with the inherited
 * parseFile while holding a lock, then checks the header. Only after those steps does decompress
 * decode the body. The body is read as UTF-8 key/value pairs: an optional time window, a list of
 * "@@"-separated entry URIs under "activity", and one web-page entry under "weburlv2". Any failed
 * step returns null instead of a partial config.
 */
package com.tencent.qqpim.a.d.e.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import com.tencent.qqpim.config.store.SyncRecommendConfigStore;
import configfile.util.ConfigFileUtil;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityConfigLoader extends ConfigParser{
	
    private final static String TAG = ActivityConfigLoader.class.getSimpleName();
    
	@Override
	public ConfigFileContent parse(Context context, int configFileType) {
        Logger.i(TAG, "parseConfigFile()");
        // The factory can return null for a type it does not handle, and the method then returns
        // null before touching the file system.
        ConfigFileBase configFile = ConfigFileFactory.createConfigFile(configFileType);
        if (configFile == null) {
            return null;
        }
        String filePath = configFile.getFilePath(context);
        ConfigFileContent ret = null;
        // The lock covers both the existence check and the read, so the file is checked and parsed
        // as one step. Header checking and decoding run after the lock is released.
        synchronized (SyncRecommendConfigStore.class) {
            if (!isValidFile(filePath)) {
                return null;
            }
            File configFileToParse = new File(filePath);
            ret = parseFile(configFileToParse);
            if (ret == null) {
                return null;
            }
        }
        // A body is decoded only when checkHeader accepts the header. ret is then replaced by the
        // ActivityConfig built from that body, which may itself be null.
        if (checkHeader(configFile, ret.header)) {
            ret = decompress(ret.body);
            return ret;
        }
        return null;
    }

    /**
     * Decodes the body as UTF-8 and splits it with the inherited parseKeyValues. A null body, or
     * text that yields no pairs, gives null. A missing startTime or endTime key leaves that field
     * at 0.
     */
    private ActivityConfig decompress(byte[] compressedBody) {
        if (compressedBody == null)
            return null;
        try {
            ActivityConfig result = new ActivityConfig();
            String configParamsStr = new String(compressedBody, "UTF-8");
            Map<String, String> keyValues = parseKeyValues(configParamsStr);
            if (keyValues == null || keyValues.size() <= 0) {
                return null;
            }
            String starTimetStr = keyValues.get("startTime");
            if (starTimetStr != null) {
                result.startTime = ConfigFileUtil.parseDateToMillis(starTimetStr);
            }
            String endTimeStr = keyValues.get("endTime");
            if (endTimeStr != null) {
                result.endTime = ConfigFileUtil.parseDateToMillis(endTimeStr);
            }
            // entries is created before either list key is read, so a non-null result always has a
            // non-null, possibly empty, list.
            result.entries = new ArrayList<ActivityEntry>();
            String activityStr = keyValues.get("activity");
            if (activityStr != null) {
                parseActivityList(activityStr, result.entries);
            }
            // The web entry is appended after all URI entries. TextUtils.isEmpty treats both null
            // and "" as absent.
            String webUrl = keyValues.get("weburlv2");
            if (!TextUtils.isEmpty(webUrl)) {
            	Logger.i(TAG, "webLine = " + webUrl);
                parseWebLine(webUrl, result.entries);
            }
            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void parseActivityList(String activityStr, List<ActivityEntry> result) {
        String[] activities = activityStr.split("@@");
        if (activities == null || activities.length <= 0)
            return;
        for (String activityItem : activities) {
            if (activityItem == null)
                continue;
            ActivityEntry activityEntry = parseActivityUri(activityItem);
            if (activityEntry != null) {
                result.add(activityEntry);
            }
        }
    }

    /**
     * An entry needs both a host and a query, and any exception yields null. Values that are
     * empty, "{}" or "0" are skipped, so the matching field stays null. Only entryIcon, entryName
     * and activityParam are read; other keys are ignored.
     */
    private ActivityEntry parseActivityUri(String uriLine) {
    	ActivityEntry activityEntry = new ActivityEntry();
        try {
            Uri mUri = Uri.parse(uriLine);
            String host = mUri.getHost();
            if (host == null) {
                return null;
            }
            activityEntry.host = host;
            String query = mUri.getQuery();
            if (query == null) {
                return null;
            }
            Map<String, String> keyValues = JumpUriBuilder.parseAmpParams(query);
            if (keyValues == null) {
                return null;
            }
            for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)
                        || value.equals("{}") || value.equals("0")) {
                    continue;
                }
                if (key.equals("entryIcon")) {
                	activityEntry.entryIcon = value;
                } else if (key.equals("entryName")) {
                	activityEntry.entryName = value;
                } else if (key.equals("activityParam")) {
                    // strip the surrounding braces
                    if (value.startsWith("{")) {
                        value = value.substring(1);
                    }
                    if (value.endsWith("}")) {
                        value = value.substring(0, value.length() - 1);
                    }
                    activityEntry.activityParam = value;
                }
            }
            // activityParams is filled only when activityParam was found, so it stays null
            // otherwise.
            if (activityEntry.activityParam != null) {
            	activityEntry.activityParams = JumpUriBuilder.parseSemicolonParams(activityEntry.activityParam);
            }
            // Every entry that reaches this point is marked enabled, whatever keys it had.
            activityEntry.enabled = true;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return activityEntry;
    }

    /**
     * Builds exactly one entry from the web line. The entry is added only if at least one pair
     * parsed, and an exception adds nothing. enabled becomes true only when an entryIcon value is
     * present.
     */
    private void parseWebLine(String webLine, List<ActivityEntry> result) {
        try {
            ActivityEntry activityEntry = new ActivityEntry();
            Map<String, String> keyValues = parseAtParams(webLine);
            if (keyValues != null && keyValues.size() > 0) {
            	activityEntry.page = new ActivityPage();
            	for (Map.Entry<String, String> entry : keyValues.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (key.equals("entryIcon")) {
                    	activityEntry.entryIcon = value;
                    	activityEntry.enabled = true;
                        continue;
                    }
                    if (key.equals("entryName")) {
                    	activityEntry.entryName = value;
                        continue;
                    }
                    if (key.equals("activityPage")) {
                    	activityEntry.activityPage = value;
                        continue;
                    }
                    if (key.equals("startTime")) {
                    	activityEntry.page.startTime = ConfigFileUtil.parseDateToMillis(value);
                        continue;
                    }
                    if (key.equals("endTime")) {
                    	activityEntry.page.endTime = ConfigFileUtil.parseDateToMillis(value);
                        continue;
                    }
                    if (key.equals("title")) {
                    	activityEntry.page.title = value;
                        continue;
                    }
                    if (key.equals("description")) {
                    	activityEntry.page.description = value;
                        continue;
                    }
                    if (key.equals("shareUrl")) {
                    	activityEntry.page.shareUrl = value;
                        continue;
                    }
                    if (key.equals("shareIcon")) {
                    	activityEntry.page.shareIcon = value;
                        continue;
                    }
                }
                // The entry is added even if no recognised key matched. In that case page keeps
                // its defaults of zero times and null strings.
                result.add(activityEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for an existing regular file. A null path or a directory gives false.
     */
    private boolean isValidFile(String filePath) {
        boolean valid = false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                valid = true;
            }
        }
        return valid;
    }

    private static Map<String, String> parseAtParams(String webLine) {
        HashMap<String, String> result = null;
        if (!TextUtils.isEmpty(webLine)) {
            String [] pairs = webLine.split("@@");
            if (pairs != null && pairs.length > 0) {
                result = new HashMap<String, String>();
                for (String pair : pairs) {
                    if (!TextUtils.isEmpty(pair)) {
                        String [] kv = pair.split("=");
                        if (kv != null && kv.length == 2) {
                            Logger.i(TAG, "key / val = " + kv[0] + " / " + kv[1]);
                            result.put(kv[0], kv[1]);
                        }
                    }
                }
            }
        }
        return result;
    }
}
