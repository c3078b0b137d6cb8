/*
 * Turns a downloaded config file into a ParsedSplashConfig and removes cached files of expired
 * splash entries. getConfig loads the raw bytes through the inherited loadBaseInfo. parseConfig
 * then reads them as UTF-8 lines: key=value lines go to the current SplashEntry, and any line
 * starting with # ends that entry. Entries inside their time window are kept and their weights
 * summed. URLs of expired entries are passed to SplashScreenFileCleaner, unless a live entry also
 * uses them.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import com.tencent.belnonor.common.galrodor.business.splashscreen.SplashScreenFileCleaner;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析启动页配置
 */
public class SplashConfigParser extends AbsConfigFileParser {

    private static final String TAG = "e";

    @Override
    public ConfigResult getConfig(int fileId) {
        FileLog.logInfo(TAG, "parseConfigFile fileId = " + fileId);
        ConfigResult result = loadBaseInfo(fileId);
        // A null base result means there is nothing to parse, so null is returned to the caller.
        if (result == null) {
            return null;
        }
        return parseConfig(result.data);
    }

    private ParsedSplashConfig parseConfig(byte[] data) {
        if (data == null) {
            return null;
        }
        ByteArrayInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            inputStream = new ByteArrayInputStream(data);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);

            List<String> expiredUrls =  new ArrayList<String>();
            List<String> activeUrls = new ArrayList<String>();

            SplashEntry entry = null;
            ParsedSplashConfig config = new ParsedSplashConfig();
            String line = null;
            // For example, the lines id=1, weight=3, #, id=2, weight=5 give two entries, the
            // second closed by the end-of-file block below; if both are in period, totalWeight is
            // 8.
            while ((line = bufferedReader.readLine()) != null) {
                // 如果读到 # 开启的行,说明入口结束，则保存
                if (line.startsWith("#")) {
                    // A # before any field line finds entry null and is skipped. Otherwise a fresh
                    // entry replaces the closed one, so a second # in a row closes an empty entry;
                    // that entry has endTime 0, counts as expired and contributes no URLs.
                    if (entry != null) {
                        if (!entry.isOutOfPeriod()) {
                            config.totalWeight += entry.getWeight();
                            config.entries.add(entry);
                            entry.collectActiveUrls(activeUrls);
                        } else {
                            entry.collectExpiredUrls(expiredUrls);
                        }
                        entry = new SplashEntry();
                    }
                    continue;
                }
                // 如果启动页字段入口项为空，则重建
                if (entry == null) {
                    entry = new SplashEntry();
                }
                entry.setField(line);

            }
            // 没有以#作为结束，在文件末尾的也要加入
            if (entry != null) {
                if (!entry.isOutOfPeriod()) {
                    config.totalWeight += entry.getWeight();
                    config.entries.add(entry);
                    entry.collectActiveUrls(activeUrls);
                } else {
                    entry.collectExpiredUrls(expiredUrls);
                }
            }

            // Removing active URLs first keeps any file shared with an in-period entry from being
            // deleted.
            expiredUrls.removeAll(activeUrls);
            if (!expiredUrls.isEmpty()) {
                SplashScreenFileCleaner.deleteFiles(expiredUrls);
            }

            return config;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
