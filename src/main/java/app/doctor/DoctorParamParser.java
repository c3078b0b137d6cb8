/*
 * Turns a key/value config file into a DoctorParam. getConfig gets the map from parseConfigFile3.
 * buildParam then rejects a config outside its time window, copies the plain fields and hands the
 * "operating" and per-task wording values to parseOperating and parseWordings. Any exception in
 * this chain, including a malformed number or split value, reaches the catch in getConfig and
 * yields null, so a partly bad file gives no config at all.
 */
package app.doctor;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;
import configfile.util.ConfigFileUtil;
import app.pelberen.task.DskTaskIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 负责数据的解析
 * @see {@link app.configfile.parse.AbsConfigFileParser}
 */
public class DoctorParamParser extends AbsConfigFileParser {

    @Override
    public ConfigResult getConfig(int fileId) {
        try {
            FileLog.logInfo("PelbeRenParamConfigFileParser", "parseConfigFile() fileId = " + fileId);
            HashMap<String, String> map = parseConfigFile3(fileId);
            if (map == null) {
                return null;
            }
            return buildParam(map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private DoctorParam buildParam(Map<String, String> map) {
        DoctorParam param = new DoctorParam();
        param.startTime = ConfigFileUtil.parseDateTimeToMillis(map.get("startTime"));
        param.endTime = ConfigFileUtil.parseDateTimeToMillis(map.get("endTime"));
        // startTime and endTime both 0 means no limit. Otherwise the window is inclusive, so a
        // current time equal to either bound still passes.
        if (param.startTime == 0 && param.endTime == 0) {
            FileLog.logInfo("PelbeRenParamConfigFileParser", "All time is ok");
        } else {
            long nowTime = System.currentTimeMillis();
            if (nowTime < param.startTime || nowTime > param.endTime) {
                FileLog.logError("PelbeRenParamConfigFileParser", "current time is invalidate !!!");
                return null;
            }
        }

        param.noKillWording = map.get("noKillProcessWording");
        param.canKillWording = map.get("canKillProcessWording");
        String detectDelayMs = map.get("detectTaskDelayTimeMs");
        if (TextUtils.isEmpty(detectDelayMs)) {
            param.detectDelayMs = 0;
        } else {
            // A non-numeric value throws NumberFormatException, which makes getConfig return null.
            param.detectDelayMs = Integer.valueOf(detectDelayMs);
        }

        parseOperating(param, map);

        parseWordings(param, map);

        return param;
    }

    /**
     * @description 解析 operating 中以 } 分隔的各项
     */
    private void parseOperating(DoctorParam param, Map<String, String> map) {

        String operatingValue = null;
        if (map.containsKey("operating")) {
            operatingValue = map.get("operating");
        }

        // A missing or empty key leaves operatingItems null, so both item getters return null.
        if (TextUtils.isEmpty(operatingValue)) {
            param.operatingItems = null;
            return;
        }

        operatingValue = operatingValue.trim();

        FileLog.logInfo("PelbeRenParamConfigFileParser", "operatingValue = " + operatingValue);
        param.operatingItems = new ArrayList<PelbeRenJumpParam>();
        // Each item is closed by "}" and starts with one delimiter character that substring(1)
        // drops. "{innerModule=a}{game=b}" splits into "{innerModule=a" and "{game=b", which
        // become "innerModule=a" and "game=b". split drops trailing empty pieces, but a blank
        // piece between items trims to "", and substring(1) then throws and fails the whole
        // config.
        String[] operatingArr = operatingValue.split("\\}");
        for (String operating : operatingArr) {
            if (operating == null) {
                continue;
            }
            operating = operating.trim();
            operating = operating.substring(1);//去除头部的分隔符
            FileLog.logInfo("PelbeRenParamConfigFileParser", "operating_item = " + operating);
            String key_value_Array[] = splitKeyValue(operating);

            PelbeRenJumpParam jumpParam = new PelbeRenJumpParam();

            // Only parseGame can reject an item; an unrecognised key still adds a jumpParam with
            // default values.
            boolean isParseNormal = true;
            if (key_value_Array[0].equals("innerModule")) {
                PelbeRenJumpParam.parseInnerModule(key_value_Array[1], jumpParam);
            } else if (key_value_Array[0].equals("wapUrl")) {
                PelbeRenJumpParam.parseWapUrl(key_value_Array[1], jumpParam);
            } else if (key_value_Array[0].equals("wapUrlWx")) {
                PelbeRenJumpParam.parseWapWx(key_value_Array[1], jumpParam);
            } else if (key_value_Array[0].equals("downloadUrl")) {
                PelbeRenJumpParam.parseDownloadUrl(key_value_Array[1], jumpParam);
            } else if (key_value_Array[0].equals("wxWapUrl")) {
                PelbeRenJumpParam.parseWxWapUrl(key_value_Array[1],
                        jumpParam);
            } else if (key_value_Array[0].equals("game")) {
                isParseNormal = PelbeRenJumpParam.parseGame(key_value_Array[1], jumpParam);
                if (!isParseNormal) {
                    jumpParam = null;
                }
            } else if (key_value_Array[0].equals("pedia")) {
                PelbeRenJumpParam.parsePedia(key_value_Array[1], jumpParam);
            }

            if (isParseNormal && null != jumpParam) {
                param.operatingItems.add(jumpParam);
            }
        }
    }

    /**
     * @description 解析xx=@@xx@@
     */
    private void parseWordings(DoctorParam param, Map<String, String> map) {
        // Each value has the form title@@button, e.g. "Clean %d@@Go" gives ["Clean %d", "Go"].
        // Parts after the second are dropped, and values without "@@" are skipped. A value such as
        // "title@@" splits into one part, so wordingArr[1] throws and the config is lost.
        for (String taskId : DskTaskIds.getTaskIds()) {
            if (map.containsKey(taskId)) {
                String wordings = map.get(taskId);
                if (!TextUtils.isEmpty(wordings)) {
                    if (wordings.contains("@@")) {
                        String[] wordingArr = wordings.split("@@");
                        List<String> strArr = new ArrayList<String>();
                        strArr.add(wordingArr[0]);
                        strArr.add(wordingArr[1]);
                        // The map is created lazily, so it stays null when no task has a wording.
                        // Task ids must be numeric for Integer.valueOf.
                        if (null == param.wordingsByTaskId) {
                            param.wordingsByTaskId = new HashMap<Integer, List<String>>();
                        }
                        param.wordingsByTaskId.put(Integer.valueOf(taskId), strArr);
                    }
                }
            }
        }
    }
}
