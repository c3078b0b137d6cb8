/*
 * Persists the six display fields of a PelneVioProgressData under fixed SharedPrefsSettings keys
 * and rebuilds an object from them on demand. save and load use the same keys, so the two must
 * change together. baseResult is not stored, so a loaded object always has it null.
 */
package com.tencent.belnonor.common.galrodor.business.offlineallianceprogress;

import prefs.SharedPrefsSettings;

/**
 * 离线联盟进度云指令配置缓存
 */
public class PelneVioProgressCache {

	private static final String TAG = "b";

	/**
	 * 保存配置
	 * 
	 * @param data
	 */
	public static void save(PelneVioProgressData data) {
		// A null argument leaves every stored value as it was.
		if (data == null) {
			return;
		}

		SharedPrefsSettings.getInstance().putString("O_A_P_C_C_DFT", data.firstDayTime);
		SharedPrefsSettings.getInstance().putString("O_A_P_C_C_DFD", data.firstDayDate);
		SharedPrefsSettings.getInstance().putString("O_A_P_C_C_DNFT", data.otherDayTime);
		SharedPrefsSettings.getInstance().putString("O_A_P_C_C_DNFD", data.otherDayDate);
		SharedPrefsSettings.getInstance().putLong("O_A_P_C_C_STARTT", data.startTime);
		SharedPrefsSettings.getInstance().putLong("O_A_P_C_C_ENDT", data.endTime);

		return;
	}

	/**
	 * 加载缓存的配置
	 * 
	 * @return
	 */
	public static PelneVioProgressData load() {
		// Keys never written come back as empty strings and 0, so a load before any save yields an
		// object with those defaults.
		PelneVioProgressData retData = new PelneVioProgressData();

		long startTime = SharedPrefsSettings.getInstance().getLong("O_A_P_C_C_STARTT", 0L);
		long endTime = SharedPrefsSettings.getInstance().getLong("O_A_P_C_C_ENDT", 0L);
		String firstDayTime = SharedPrefsSettings.getInstance().getString("O_A_P_C_C_DFT", "");
		String firstDayDate = SharedPrefsSettings.getInstance().getString("O_A_P_C_C_DFD", "");
		String otherDayTime = SharedPrefsSettings.getInstance().getString("O_A_P_C_C_DNFT", "");
		String otherDayDate = SharedPrefsSettings.getInstance().getString("O_A_P_C_C_DNFD", "");

		retData.startTime = startTime;
		retData.endTime = endTime;
		retData.firstDayTime = firstDayTime;
		retData.firstDayDate = firstDayDate;
		retData.otherDayTime = otherDayTime;
		retData.otherDayDate = otherDayDate;

		return retData;
	}

}
