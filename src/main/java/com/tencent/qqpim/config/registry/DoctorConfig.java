/*
 * Supplies the speed-up tip settings and never returns null. getDoctorConfigParam reads the loaded
 * config data, falling back to values built from string resources when the data is absent or the
 * device locale isn't Simplified Chinese. execute only logs.
 */
package com.tencent.qqpim.config.registry;

import android.text.TextUtils;

import com.tencent.qqpim.R;
import com.tencent.qqpim.config.parse.ConfigLoader;
import com.tencent.qqpim.config.local.DoctorConfigData;
import configfile.util.ConfigFileUtil;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.Locale;

/**
 * 医生加速提示配置文件
 */
public class DoctorConfig implements ConfigStrategy {

	private static final String TAG = DoctorConfig.class.getSimpleName();
	
	public DoctorConfig() {
		
	}
	
	@Override
	public void execute() {
		Logger.i(TAG, "execConfigFileStrategy()");
	}
	
	/**
	 * 获取加速提示的参数
	 */
	public DoctorConfigData getDoctorConfigParam() {
		Logger.i(TAG, "getDoctorConfigParam()");
		DoctorConfigData doctorConfigParam = ConfigLoader.loadDoctorConfig(ContextHolder.context);
		if(doctorConfigParam == null){
			Logger.i(TAG, "doctorConfigParam = null");
			doctorConfigParam = createDefaultDoctorConfig();	
		} else {
			// Only a non-empty tip gets its placeholder filled; an empty or null tip is kept as
			// loaded.
			if (TextUtils.isEmpty(doctorConfigParam.noTidyTips1) == false) {
				doctorConfigParam.noTidyTips1 = ConfigFileUtil.fillRandomPlaceholder(doctorConfigParam.noTidyTips1);
			}
			// Any locale other than Simplified Chinese discards the loaded data, even when it was
			// read successfully, and the resource defaults are used instead.
			if(Locale.SIMPLIFIED_CHINESE.equals(PlatformInfo.getLocale()) == false){
				doctorConfigParam = createDefaultDoctorConfig();	
			}
		}
		return doctorConfigParam;
	}
	
	/**
	 * 创建默认加速提示的参数
	 */
	private DoctorConfigData createDefaultDoctorConfig() {
		DoctorConfigData doctorConfigParam = new DoctorConfigData();
		// These are fixed defaults. The tip texts come from the context's resources, so they
		// follow the app's resource locale, and tips1 gets the same placeholder fill as loaded
		// data.
		doctorConfigParam.displayStyle = 5;
		doctorConfigParam.shortcutTips = ContextHolder.context.getString(R.string.doctor_shortcut_tips);
		doctorConfigParam.shortcutButton = ContextHolder.context.getString(R.string.doctor_shortcut_btn_wording);
		doctorConfigParam.noTidyCount = 1200;
		doctorConfigParam.noTidyTips1 = ContextHolder.context.getString(R.string.doctor_shortcut_tips1_wording);
		doctorConfigParam.noTidyTips1 = ConfigFileUtil.fillRandomPlaceholder(doctorConfigParam.noTidyTips1);
		Logger.i(TAG, "param.noTidyTips1 = " + doctorConfigParam.noTidyTips1);
		doctorConfigParam.noTidyTips2 = ContextHolder.context.getString(R.string.doctor_shortcut_tips2_wording);
		doctorConfigParam.validDuration = 604800;
		return doctorConfigParam;
	}
}
