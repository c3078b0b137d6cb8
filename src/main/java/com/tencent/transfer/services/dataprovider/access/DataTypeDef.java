package com.tencent.transfer.services.dataprovider.access;

/**
 * 数据类型定义
 * 
 */
public enum DataTypeDef {
	/**
	 * DataProviderFactory picks a provider for each value by its own case, so a new value needs a
	 * case there.
	 */
	DATA_CONTACT, 
	DATA_GROUP, 
	
	DATA_SMS, 
	DATA_CALLLOG,  //通话记录
	DATA_BOOKMARK, //网络浏览器书签
	DATA_CALENDAR, //日历
	
	DATA_TRANS_STREAM_HEAD, //传输数据时的增量文件头
	
	DATA_PICTURE_STREAM, //图片流
	DATA_VIDEO_STREAM,   //视频流
	DATA_AUDIO_STREAM,   //音频流
	DATA_SOFTWARE_STREAM,//软件流
	
	DATA_PICTURE_LIST, //图片列表信息
	DATA_VIDEO_LIST,   //视频列表信息
	DATA_AUDIO_LIST,   //音频列表信息
	DATA_SOFTWARE_LIST,//软件列表信息
}
