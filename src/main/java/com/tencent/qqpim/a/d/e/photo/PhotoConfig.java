package com.tencent.qqpim.a.d.e.photo;

import com.tencent.qqpim.config.model.ConfigFileContent;

/**
 * 加载的config配置文件类
 **/
public class PhotoConfig extends ConfigFileContent {

	//照片是否打开上报功能
	public boolean reportPhotoTest = false;
	
	//检测手机是否可以使用照片管理功能的开关
	public boolean canUsePhotoModel = true;
	
	//检测手机速度计算值
	public int moveSpeedInitValue = 6;
	
	//加载照片数据后滑动列表速度上限
	public int photoLoadInitViewSpeed = 5;
	
	//照片相似度匹配值
	public int photoSimilarLevel = 80;
	
	//照片是否开启动态切片功能
	public boolean isPhotoDyncSlice = false;
	 
}
