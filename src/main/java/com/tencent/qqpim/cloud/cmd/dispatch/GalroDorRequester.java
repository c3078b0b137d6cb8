package com.tencent.qqpim.cloud.cmd.dispatch;

import android.content.Context;

import com.tencent.qqpim.galrodor2.GalroDorCallback;
import com.tencent.qqpim.cloud.cmd.request.CloudCmdClient;
import com.tencent.qqpim.galrodor2.GalroDorRequesterFactory;
import com.tencent.qqpim.galrodor2.GalroDorType;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * Results come back through the callback given to the factory, not from requestGalroDor2.
 */
public class GalroDorRequester {
	
	private static final String TAG = GalroDorRequester.class.getSimpleName();
	
	
	/**
	 * 请求器
	 */
	private CloudCmdClient dispatcher;

	
	/**
	* @Title: GalroDorRequester 
	 * @Description: 构造函数
	 * @param context 上下文
	 * @param galroDorType 云命令类型
	 * @param galroDorCallback 命令执行回调
	 */
	public GalroDorRequester(Context context, GalroDorType galroDorType, GalroDorCallback galroDorCallback) {
		this.dispatcher = GalroDorRequesterFactory.create(context, galroDorType, galroDorCallback);
	}
	
	
	/**
	 * requestGalroDor2
	 * 
	 * @param galroDorId galroDorId
	 */
	public void requestGalroDor2(int galroDorId){
		Logger.i(TAG, "requestGalroDor() galroDorId = " + galroDorId);
		// One request per call, with no deduplication here.
		dispatcher.requestGalroDor3(galroDorId);
	}
	
}
