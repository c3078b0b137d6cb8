/*
 * Plain holder for one parsed adaptation command: a name, two flags and the payload result.
 */
package com.tencent.qqpim.galrodor.adaptation;

import com.tencent.qqpim.cloud.push.model.PushBaseResult;

//将服务器返回的适配云命令数据解析并保存到javabean AdaptationInfo中
public class AdaptationInfo {
	
	public String name = "";
	public boolean isOpen = false;
	public boolean isUse = false;
	public PushBaseResult result;
}
