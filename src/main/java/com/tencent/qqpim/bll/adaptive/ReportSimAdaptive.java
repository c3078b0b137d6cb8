/*
 * Builds one pipe-separated report line and hands it to SoftUseUploadController under the caller's
 * action id. The line holds device info, model, ROM display string, SDK level and release version,
 * followed by the caller's cell and SIM values. Each device field is read in its own try block and
 * becomes UNKNOWN when the read throws or returns empty, so one missing value never stops the
 * report.
 */
package com.tencent.qqpim.bll.adaptive;

import android.os.Build;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import app.report2.SoftUseUploadController;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Locale;

public class ReportSimAdaptive
{
	/**
	 * 上报SIM自适应相关信息
	 * 
	 * @param actionId
	 *            上报的操作ID
	 */
	public static void reportSimAdaptive(
		int actionId,
		int cell_id,
		int lac_id,
		int mcc_val,
		int mnc_val,
		String sim_op_name,
		String sim_ope_ver)
	{
		String deviceInfo = null;
		try
		{
			deviceInfo = PlatformInfo.getDeviceInfo();
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(deviceInfo))
		{
			deviceInfo = "UNKNOWN";
		}
		// 手机ROM细分版本信息
		String displayStr = null;
		try
		{
			displayStr = Build.DISPLAY;
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(displayStr))
		{
			displayStr = "UNKNOWN";
		}
		// 手机机型
		String modelStr = null;
		try
		{
			modelStr = Build.MODEL;
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(modelStr))
		{
			modelStr = "UNKNOWN";
		}
		// 系统SDK版本
		String sdkverstr = null;
		try
		{
			// String.valueOf of an int is never empty, so for this field UNKNOWN only appears if
			// the read throws.
			sdkverstr = String.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(sdkverstr))
		{
			sdkverstr = "UNKNOWN";
		}
		// 系统版本号
		String userverstr = null;
		try
		{
			userverstr = android.os.Build.VERSION.RELEASE;
		} catch (Throwable e)
		{
			e.printStackTrace();
		}
		if (StringUtil.isEmpty(userverstr))
		{
			userverstr = "UNKNOWN";
		}
		// Locale.ROOT keeps the %d values in ASCII digits whatever the device language. The order
		// is device|model|display|sdk|release|cell|lac|mcc|mnc|opName|opVer, and a null SIM string
		// is written as the text null.
		String value = String.format(Locale.ROOT, "%s|%s|%s|%s|%s|%d|%d|%d|%d|%s|%s", deviceInfo,
			modelStr, displayStr, sdkverstr, userverstr,
			cell_id, lac_id, mcc_val, mnc_val, sim_op_name, sim_ope_ver);
		SoftUseUploadController.reportCountWithParam(actionId, value, false);
	}

}
