/*
 * Turns a pushed three-value command into an on/off switch with a time window and keeps it in
 * shared preferences for later reads. parse converts the list into a DoctorDetectTypeInfo;
 * handleResult attaches the command entry, reports execution and saves the fields as one
 * semicolon-joined string; getCmd rebuilds the switch from that string. getCmd reports the switch
 * off whenever the stored text is missing, too short, or the current time lies outside the window.
 */
package com.tencent.belnonor.common.galrodor.business.doctordetecttype;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

/**
 * 云开关控制：是否启用及起止时间
 *
 */
public class DoctorDetectTypeObsv implements PushResultListener{
    private static final String TAG = DoctorDetectTypeObsv.class.getSimpleName();

    @Override
    public Object parse(List<String> list) {
        DoctorDetectTypeInfo result = new DoctorDetectTypeInfo();
        try {
            handleResp(result, list);
        } catch (Exception e) {
            // Any parse failure is swallowed, so the caller still gets a result with whatever
            // fields were set before the exception.
            e.printStackTrace();
        }
        return result;
    }

    private void handleResp(DoctorDetectTypeInfo result, List<String> list) throws Exception {
        if (list == null || list.size() <= 0) {
            return;
        }
        // Only the exact text "1" enables. With fewer than three entries a later list.get throws,
        // which leaves enabled set but both times zero.
        result.enabled = list.get(0).equals("1") ? true : false;
        // Incoming times are seconds; multiplying by 1000 gives milliseconds, so 1500 becomes
        // 1500000, which getCmd compares directly with currentTimeMillis().
        result.startTime = Long.valueOf(list.get(1)) * 1000;
        result.endTime = Long.valueOf(list.get(2)) * 1000;
    }

    @Override
    public void handleResult(int resultCode, GalroDorInfo cmdInfo, Object object,
                             long commandID, long pushId, GalroDorExtra galroDorExtra) {
        try {
            FileLog.logInfo(TAG, "DoctorDetectTypeObsv.handleResult()");
            if (resultCode != 0 || object == null) {
                return;
            }
            DoctorDetectTypeInfo result = (DoctorDetectTypeInfo) object;
            result.cmdInfo = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(result.cmdInfo, cmdInfo, commandID);
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
            StringBuffer savetxt = new StringBuffer();
            // Saved as enabled;start;end; for example true;5000;9000;. When getCmd splits it on
            // ";", the trailing empty piece is dropped, leaving exactly three parts.
            savetxt.append(result.enabled).append( ";").append(result.startTime).append(";").append(result.endTime).append(";");
            prefs.SharedPrefsSettings.getInstance().putString("DATA_MANAGE_USE_DOCTOR_TYPE", savetxt.toString());
            FileLog.logInfo(TAG, "savetxt:" + savetxt.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DoctorDetectTypeInfo getCmd() {
        DoctorDetectTypeInfo result = new DoctorDetectTypeInfo();
        String readtxt = prefs.SharedPrefsSettings.getInstance().getString(
                "DATA_MANAGE_USE_DOCTOR_TYPE", "");
        FileLog.logInfo(TAG, "readtxt:" + readtxt);
        if(!TextUtils.isEmpty(readtxt)){
            String[] split = readtxt.split(";");
            if(split != null && split.length >= 3){
                result.enabled = Boolean.valueOf(split[0]);
                result.startTime = Long.valueOf(split[1]);
                result.endTime = Long.valueOf(split[2]);
                // Outside the window the switch is reported off, even if it was saved as true.
                if(result.startTime > System.currentTimeMillis() || result.endTime < System.currentTimeMillis()){
                    result.enabled = false;
                }
            }else{
                result.enabled = false;
            }
        }else{
            result.enabled = false;
        }
        return result;
    }

}
