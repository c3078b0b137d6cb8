/*
 * Reports a result taken straight from stored preferences: skipped is the boolean under W_H_S_T_U,
 * defaulting to false, and no query runs.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.securedownload.sdk.util.PreferenceStore;

/**
 * 设备检测:读取配置标记
 */
public class ConfigFlagTask extends DoctorTask {
    private static final String TAG = ConfigFlagTask.class.getSimpleName();

    public ConfigFlagTask(Checker checker) {
        super(checker);
        this.taskType = 17;
    }

    @Override
    public CheckContext executeCheck() {
        CheckContext checkInfo = new CheckContext();
        checkInfo.total = 17;
        checkInfo.max = 0;
        // SoftwareUpdateTask writes this key, so the value reflects its last update check or its
        // default.
        checkInfo.skipped = PreferenceStore.getInstance().getBoolean("W_H_S_T_U", false);
        return checkInfo;
    }

    @Override
    public void startResultActivity(Activity activity, int requestCode) {
        //这里有点特殊，因为只是检测相关的配置标记，没有具体结果跳转
    }

}
