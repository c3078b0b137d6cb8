/*
 * Serializable record of one recommended item: its name, logo, APK link, picture and description,
 * all as public strings.
 */
package com.tencent.transfer.apps.softboxrecommend.defconfig;

import java.io.Serializable;

public class DefTopicInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public String mName;

	public String mLogoUrl;

	public String mApkUrl;

	public String mPictureUrl;

	public String mDescription;

}
