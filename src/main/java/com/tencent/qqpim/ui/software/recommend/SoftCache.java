/*
 * Serializable holder that pairs a software list with PNG icon bytes;
 * SoftRecommendActivity.saveCache fills both, with a null entry wherever no icon bitmap was
 * available.
 */
package com.tencent.qqpim.ui.software.recommend;

import java.io.Serializable;
import java.util.ArrayList;

import jce.SoftInfo;

/**
 * 软件缓存业务对象 
 */

public class SoftCache implements Serializable {

	private ArrayList<SoftInfo> softList = new ArrayList<SoftInfo>();
	
	private ArrayList<byte[]> iconBytes = new ArrayList<byte[]>();

	public ArrayList<SoftInfo> getSoftList() {
		return softList;
	}

	public void setSoftList(ArrayList<SoftInfo> softList) {
		this.softList = softList;
	}

	public void setIconBytes(ArrayList<byte[]> iconBytes) {
		this.iconBytes = iconBytes;
	}

	public ArrayList<byte[]> getIconBytes() {
		return iconBytes;
	}
}
