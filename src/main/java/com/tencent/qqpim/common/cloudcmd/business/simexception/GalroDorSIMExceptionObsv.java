/*
 * Handles a pushed cloud command about SIM exceptions. parse turns the string parameters into a
 * SIMExceptionConfig, and handleResult takes that object back, attaches the command's base info,
 * saves both flags and the validity end time to shared preferences, and reports execution.
 * handleResult acts only for cmdId 0 and a non-null object, so a failed parse leaves the stored
 * settings unchanged.
 */
package com.tencent.qqpim.common.cloudcmd.business.simexception;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import galrodor.observer.PushResultListener;
import galrodor.engine.GalroDorReport;
import com.tencent.qqpim.common.cloudcmd.util.CloudCmdUtil;
import prefs.SharedPrefsSettings;

import java.util.List;

public class GalroDorSIMExceptionObsv implements PushResultListener
{

	private static final String TAG = "GalroDorSIMExceptionObsv";

	

	@Override
	public Object parse(List<String> params)
	{
		try
		{
			SIMExceptionConfig filterRule = new SIMExceptionConfig();
			// Any value above zero turns a flag on: "1" gives true, while "0" or "-2" give false.
			// A non-numeric string, or fewer than two params, lands in a catch and the method
			// returns null.
			filterRule.onException = Integer.valueOf(params.get(0)).intValue() > 0 ? true : false;
			filterRule.onNormal = Integer.valueOf(params.get(1)).intValue() > 0 ? true : false;
			return filterRule;
		} catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return null;
	}


	@Override
	public void handleResult(
		int cmdId,
		GalroDorInfo data,
		Object obj,
		long innerCmdId,
		long dataID,
		GalroDorExtra resp)
	{
		if (0 == cmdId && null != obj)
		{
			SIMExceptionConfig filterRule = (SIMExceptionConfig) obj;
			filterRule.cmdInfo = new PushBaseResult();
			CloudCmdUtil.fillBaseObject(filterRule.cmdInfo, data);
			new StringBuilder("onException = ").append(filterRule.onException);
			new StringBuilder("onNormal = ").append(filterRule.onNormal);
			new StringBuilder("validEndTime = ").append(filterRule.cmdInfo.validEndTime);
			// The three writes are done under the class lock, so other code that locks the same
			// object sees them as one set.
			synchronized (GalroDorSIMExceptionObsv.class)
			{
				SharedPrefsSettings.getInstance().putBoolean(
					"s_o_e_s",
					filterRule.onException);
				SharedPrefsSettings.getInstance().putBoolean(
					"s_o_n_s",
					filterRule.onNormal);
				SharedPrefsSettings.getInstance().putLong(
					"s_s_e_t",
					filterRule.cmdInfo.validEndTime);
			}
			GalroDorReport.reportCmdExecResult(1462, 1);
		}
	}



}
