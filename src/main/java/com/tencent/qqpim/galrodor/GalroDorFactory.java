package com.tencent.qqpim.galrodor;

import android.content.Context;

import com.tencent.qqpim.galrodor2.GalroDorType;

/**
 * 云命令 调用工厂类
 */
public class GalroDorFactory {

	/**
	 * Returns a new GalroDorAdapter only for CLOUD_CMD_3_0. Every other type, and null, yields
	 * null.
	 */
	public static GalroDorService createGalroDor(Context context, GalroDorType galroDorType) {
		GalroDorService service = null;
		if (galroDorType == GalroDorType.CLOUD_CMD_3_0) {
			service = new GalroDorAdapter(context);
		} else if (galroDorType == GalroDorType.OLD_CLOUD_CMD) {

		}
		return service;
	}	
}
