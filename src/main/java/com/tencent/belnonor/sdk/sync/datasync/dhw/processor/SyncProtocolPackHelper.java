/*
 * Turns raw bytes into a Bundle2 and classifies packets by header revision against a fixed command
 * set. unpackPacket Base64-decodes the bytes and then reads JCE, returning null on any failure.
 * isDataPack and isDataCmd share the same list, which the constructor fills.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.processor;

import com.qq.taf.jce.JceInputStream;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;

import app.messages.Bundle2;
import app.messages.ConfigMessage;

import java.util.ArrayList;
import java.util.List;

public class SyncProtocolPackHelper {
	private final static String TAG = "SyncProtocolPackHelper";

	/**
	 * Built once from DATA_CMDS. Boxed Integers let contains match an int revision.
	 */
	private final List<Integer> dataCmdList = new ArrayList<Integer>();
	
	private final static int[] DATA_CMDS = {
			4, 5, 6, 12, 13, 1004, 1005, 1006, 1012, 1013
	};
	
	public SyncProtocolPackHelper() {
		initDataCmdList();
	}
	
	private void initDataCmdList() {
		for (int data_cmd : DATA_CMDS) {
			dataCmdList.add(data_cmd);
		}
	}

	public Bundle2 unpackPacket(byte[] bodyData) {
		Bundle2 dhwPackage = null;
		try {

			bodyData = Base64Util.decode(bodyData);
			if (bodyData == null) {
				return null;
			}

			JceInputStream in2 = new JceInputStream(bodyData);
			dhwPackage = new Bundle2();
			// If parsing throws, null is returned instead of the partly filled package.
			dhwPackage.readFrom(in2);
		} catch (Throwable e) {
			Logger.e(TAG, "unPack() " + e.toString());
			dhwPackage = null;
		}

		return dhwPackage;
	}

	/**
	 * The package must be non-null, but a null config gives false. For example, revision 1012
	 * gives true and 1003 gives false.
	 */
	public boolean isDataPack(Bundle2 dhwPackage) {
		boolean isDataPack = false;
		
		ConfigMessage cmd = dhwPackage.config;
		
		if (cmd == null) {
			Logger.d(TAG, "isDataPack cmd is null");
		} else {
			Logger.d(TAG, "isDataPack cmd=" + cmd.revision);
		}

		if (cmd != null && dataCmdList.contains(cmd.revision)) {
			isDataPack = true;
			Logger.d(TAG, "isDataPack true");
		} else {
			isDataPack = false;
			Logger.d(TAG, "isDataPack false");
		}

		return isDataPack;
	}
	
	/**
	 * Applies the same membership test to a bare command number, with log lines reading
	 * isDataPack.
	 */
	public boolean isDataCmd(int cmd) {
		boolean isDataCmd = false;
		
		if (dataCmdList.contains(cmd)) {
			isDataCmd = true;
			Logger.d(TAG, "isDataPack true");
		} else {
			isDataCmd = false;
			Logger.d(TAG, "isDataPack false");
		}

		return isDataCmd;
	}
}
