/*
 * Applies a pushed backup size limit and its dialog texts directly in parse. Each value is stored
 * in shared preferences, and then BackupManager is asked to reload the limit. handleResult only
 * reports execution.
 */
package com.tencent.belnonor.common.galrodor.business.filebackup;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import app.util.TextCodec;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.observer.PushResultListener;

/**
 * 备份文件大小限制云通知
 *
 */
public class FileBackupFileSizeLimitObsv implements PushResultListener{
    private static final String TAG = "FileBackupFileSizeLimitObsv";


    /**
     * All storing happens here; the list is returned once stored, otherwise null. Needs at least four entries
     * (size, title, description, button text); with fewer, every stored value is left unchanged.
     */
    @Override
    public Object parse(List<String> list) {

        if (list != null && list.size() >= 4) {
            String fileSizeStr = list.get(0);
            FileLog.logInfo(TAG,"fileSize:" + fileSizeStr);
            // isDigitsOnly rejects signs and decimals, so only non-negative whole numbers are
            // saved. A rejected size keeps the old limit, while the three texts are still
            // overwritten.
            if(!TextUtils.isEmpty(fileSizeStr) && TextUtils.isDigitsOnly(fileSizeStr)){
                Long fileSize = Long.valueOf(fileSizeStr);
                // The size is encrypted with the default key and then encoded by TextCodec before
                // storing, not saved as plain digits.
                prefs.SharedPrefsSettings.getInstance().putString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T" ,TextCodec.encode(EncryptTool.encryptStringWithDefaultKey(String.valueOf(fileSize))));
            }else{
                //非数字，抛弃
            }
            prefs.SharedPrefsSettings.getInstance().putString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T_TITLE", list.get(1));//标题
            prefs.SharedPrefsSettings.getInstance().putString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T_DESC", list.get(2));//描述
            prefs.SharedPrefsSettings.getInstance().putString("F_I_L_E_B_A_C_K_U_P_S_I_Z_E_L_I_M_I_T_BTN", list.get(3));//按钮

            app.filesearch.BackupManager.getInstance().loadSizeLimit();
            return list;
        }
        return null;
    }


    @Override
    public void handleResult(int i, GalroDorInfo galroDorInfo, Object o, long l, long l1, GalroDorExtra galroDorExtra) {
        // o is null when parse got fewer than four entries, so such commands are never reported.
        if (i != 0 || o == null) {
            return;
        }
        galrodor.engine.GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
    }
}
