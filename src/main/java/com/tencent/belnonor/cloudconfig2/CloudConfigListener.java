package com.tencent.belnonor.cloudconfig2;

import app.sync.ConfInfo;

/**
 * 获取云设置回调接口
 */
public interface CloudConfigListener
{
	/**
	 * 配置更新
	 * @param configInfo 服务器下发的真正的单个文件的云设置
	 */
	public void onConfigUpdated( ConfInfo configInfo );
	
	/**
	 * 配置失败
	 * @param errorCode 错误码
	 */
	public void onConfigError( int errorCode );
}
