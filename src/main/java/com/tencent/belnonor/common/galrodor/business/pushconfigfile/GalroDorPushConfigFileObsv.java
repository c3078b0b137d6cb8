/*
 * Handles a pushed command that names config files to refresh. parse turns the raw parameter list
 * into a PushConfigFileInfo, and handleResult, given that object afterwards, fills its
 * galroDorObject, logs the entries and passes numeric file ids to CloudConfigFileManager.
 * params[0] is read as an integer flag, where non-zero means autoUpdate, and params[1] as a
 * semicolon-separated list of file names. Only names ending in ".dat" with a numeric stem become
 * ids. A failed parse yields null, which handleResult treats as nothing to do.
 */
package com.tencent.belnonor.common.galrodor.business.pushconfigfile;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import configfile.pull.CloudConfigFileManager;

public class GalroDorPushConfigFileObsv implements PushResultListener {

    private final static String TAG = "GalroDorPushConfigFileObsv";

    @Override
    public Object parse(List<String> params) {
        // Catches only IndexOutOfBoundsException (fewer than two params) and NumberFormatException
        // (non-numeric flag); either one makes parse return null.
        try {
            PushConfigFileInfo pushConfigFileResult = new PushConfigFileInfo();
            handleResp(pushConfigFileResult, params);
            return pushConfigFileResult;
        } catch (IndexOutOfBoundsException e1) {
            FileLog.logError(TAG, "e1 = " + e1.getMessage());
            e1.printStackTrace();
        } catch (NumberFormatException e2) {
            FileLog.logError(TAG, "e2 = " + e2.getMessage());
            e2.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int errorCode, GalroDorInfo cmdInfo, Object parseResult, long tipsSeqId, long configSeqId, GalroDorExtra galroDorExtra) {
        FileLog.logInfo(TAG, "retCode = " + errorCode);
        // Returns without reporting on a non-zero errorCode, a failed parse or a missing cmdInfo;
        // cmdInfo is needed below for fillGalroDorObject and for cmdId.
        if (errorCode != 0 || null == parseResult || cmdInfo == null) {
            return;
        }
        PushConfigFileInfo pushConfigFile = (PushConfigFileInfo) parseResult;
        pushConfigFile.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(pushConfigFile.galroDorObject, cmdInfo, tipsSeqId);
        // A successful push reports twice: once with the fixed id inside the private handleResult
        // and once here with the command's own cmdId.
        handleResult(pushConfigFile);
        GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
    }

    /**
     * 处理对返回参数ret的解析
     *
     * @param params
     * @throws Exception
     */
    private void handleResp(PushConfigFileInfo pushConfigFileResult, List<String> params) throws IndexOutOfBoundsException,
            NumberFormatException {
        // "0" gives false and "2" gives true; "abc" throws NumberFormatException, which parse
        // catches.
        pushConfigFileResult.autoUpdate = (Integer.valueOf(params.get(0)).intValue() != 0 ? true : false);
        // The list is created before the empty check so handleResult can call size() on it even
        // when params[1] is empty.
        pushConfigFileResult.configFileList = new ArrayList<String>();
        String configFileStr = params.get(1);
        if (TextUtils.isEmpty(configFileStr)) {
            return;
        }
        FileLog.logInfo(TAG, "configFileStr = " + configFileStr);
        // 解析configFile描述符
        parseConfigFileStr(pushConfigFileResult.configFileList, configFileStr);
    }

    private void parseConfigFileStr(List<String> configFileList, String configStr) {
        // "101.dat;;102.dat" splits into "101.dat", "" and "102.dat", and the empty middle entry
        // is skipped below; a string of only separators such as ";;" gives an empty array.
        String[] configFileArr = configStr.split(";");
        if (configFileArr.length <= 0) {
            return;
        }
        for (String configFileStr : configFileArr) {
            if (TextUtils.isEmpty(configFileStr)) {
                continue;
            }
            configFileList.add(configFileStr);
        }
    }

    private void handleResult(PushConfigFileInfo configFileInfo) {
        FileLog.logInfo(TAG, "pushConfigFile.isAutoUpdate = " + configFileInfo.autoUpdate);
        FileLog.logInfo(TAG, "pushConfigFile.configFileList.size = " + configFileInfo.configFileList.size());
        for (int i = 0; i < configFileInfo.configFileList.size(); i++) {
            FileLog.logInfo(TAG, "To pull config file from server fileId = " + configFileInfo.configFileList.get(i));
        }
        // The list may be empty, in which case an empty id list is still passed on.
        toPullConfigFile(configFileInfo.configFileList);
        GalroDorReport.reportCmdExecResult(615, 1);
    }

    /**
     * 进行下载
     *
     * @param configFileList
     */
    private void toPullConfigFile(List<String> configFileList) {
        FileLog.logInfo(TAG, "toPullConfigFile() configFileList.size = " + configFileList.size());
        try {
            // A name such as "abc.dat" throws NumberFormatException inside convertConfigFileId; it
            // is caught here, so no id from that push reaches onConfigFilePush.
            List<Integer> idList = convertConfigFileId(configFileList);
            // 更新配置文件
            CloudConfigFileManager.getInstance().onConfigFilePush(idList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把配置文件名转换成配置文件Id
     *
     * @param configFileList
     * @return
     */
    private List<Integer> convertConfigFileId(List<String> configFileList) throws Exception {
        List<Integer> configFileIdList = new ArrayList<Integer>();
        if (null == configFileList || configFileList.size() <= 0) {
            return configFileIdList;
        }
        for (String configFileName : configFileList) {
            if (TextUtils.isEmpty(configFileName)) {
                continue;
            }
            // Names without the ".dat" suffix, such as "101.txt", are dropped without logging.
            if (configFileName.endsWith(".dat")) {
                FileLog.logInfo(TAG, "convertConfigFileId() reqeust configfileName = " + configFileName);
                // Drops the four-character suffix: "101.dat" becomes "101" and then the id 101.
                int configFileId = Integer.valueOf(configFileName.substring(0,
                        configFileName.length() - 4));
                FileLog.logInfo(TAG, "configFileId = " + configFileId);
                configFileIdList.add(configFileId);
            }
        }
        return configFileIdList;
    }

}
