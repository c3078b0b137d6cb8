/*
 * Reads the animation config. It gets the file descriptor from ConfigFileFactory by id and reads
 * and decodes the file through parseFile while holding the DesktopAnimConfigFile class lock. After
 * releasing the lock it checks the digest with checkHeader, then maps the UTF-8 key=value body
 * into an AnimConfig. The digest check and the field mapping work only on the in-memory copy. An
 * unknown id, a missing file, a failed read, a digest mismatch or an empty body all yield null.
 */
package com.tencent.qqpim.core.config.parse.anim;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqpim.config.parse.ConfigParser;
import com.tencent.qqpim.config.model.ConfigFileContent;
import com.tencent.belnonor.config.store.ConfigFileBase;
import com.tencent.belnonor.config.store.ConfigFileFactory;
import com.tencent.belnonor.config.store.DesktopAnimConfigFile;
import configfile.util.ConfigFileUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.util.Md5Utils;

/**
 * 动画配置文件解析
 */
public class AnimConfigParser extends ConfigParser {
    private static final String TAG = AnimConfigParser.class.getSimpleName();

    /**
     * 解析配置文件
     */
    @Override
    public ConfigFileContent parse(Context context, int configFileId) {
        Logger.i(TAG, "parseConfigFile()");
        AnimConfig animConfig = null;
        ConfigFileContent configFileContent = null;
        ConfigFileBase configFile = ConfigFileFactory
                .createConfigFile(configFileId);
        if (configFile == null) {
            return animConfig;
        }
        String filePath = configFile.getFilePath(context);
        // The existence check and the read happen under one class-wide lock, which keeps them
        // consistent with any other code that synchronizes on the same class.
        synchronized (DesktopAnimConfigFile.class) {
            if (!isExistingFile(filePath)) {
                return animConfig;
            }
            // 解析转换为目标参数的二进制形式
            configFileContent = super.parseFile(new File(filePath));
            if (configFileContent == null) {
                return animConfig;
            }
            Logger.i(TAG, "commInfo = " + Md5Utils.toHex(configFileContent.header.payload));
        }
        // Only a matching digest leads to parseData; on a mismatch the method returns null even
        // though the body was read.
        if (super.checkHeader(configFile, configFileContent.header)) {
            animConfig = parseData(configFileContent.body);
        }
        return animConfig;
    }

    /**
     * 将配置文件数据转换为动画参数实体
     * 
     * @param data
     * @return
     */
    private AnimConfig parseData(byte[] data) {
        Logger.i(TAG, "parseData()");
        if (data == null) {
            return null;
        }
        // 初始化结果
        AnimConfig animConfig = new AnimConfig();

        String content = null;
        try {
            content = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        Map<String, String> kv = super.parseKeyValues(content);
        // An empty body splits into one empty line, which gives an empty map, and that yields
        // null.
        if (kv == null || kv.size() <= 0) {
            return null;
        }
        String startTime = kv.get("startTime");
        if (startTime != null) {
            // The text is converted by ConfigFileUtil.parseDateToMillis; a missing key leaves the
            // time at 0.
            animConfig.startTime = ConfigFileUtil.parseDateToMillis(startTime);
        }
        String endTime = kv.get("endTime");
        if (endTime != null) {
            animConfig.endTime = ConfigFileUtil.parseDateToMillis(endTime);
        }
        // animType is required: a missing or non-numeric value makes Integer.parseInt throw
        // NumberFormatException, which is not caught here.
        animConfig.animType = Integer.parseInt(kv.get("animType"));
        // For example, "f1;f2;f3" gives [f1, f2, f3]; a missing key gives null.
        animConfig.animFrame = splitSemicolonList(kv.get("animFrame"));
        // success and failure are copied as raw strings and stay null when absent.
        animConfig.success = kv.get("success");
        animConfig.failure = kv.get("failure");
        return animConfig;
    }

    /***
     * 校验文件的合法性
     * 
     * @param filePath
     * @return
     */
    private boolean isExistingFile(String filePath) {
        boolean flag = false;
        if (filePath == null) {
            return flag;
        }
        File file = new File(filePath);
        // Only an existing regular file passes; a directory at the path or a null path gives
        // false.
        if (file != null && file.exists() && file.isFile()) {
            flag = true;
        }
        return flag;
    }

    /**
     * Null or empty input gives null, not an empty list. Only one leading and one trailing ";"
     * are stripped, and inner empty items are kept. For example, ";a;;b;" gives [a, "", b].
     */
    private static List<String> splitSemicolonList(final String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        String target = str.trim();
        if (target.startsWith(";")) {
            target = target.substring(1);
        }
        if (target.endsWith(";")) {
            target = target.substring(0, target.length() - 1);
        }
        // String.split also drops trailing empty items: "a;;" loses one ";" to the trim above,
        // becomes "a;", and splits to [a].
        String[] array = target.split(";");
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }
}
