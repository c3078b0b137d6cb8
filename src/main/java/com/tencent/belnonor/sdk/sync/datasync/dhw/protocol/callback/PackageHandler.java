package com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.callback;

import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.PackageHeader;

import app.messages.Bundle2;

import java.util.ArrayList;

/**
 * 数据包处理器
 */
public interface PackageHandler {

	/**
	 * 处理数据包头
	 * 
	 * @param header
	 */
	public void handleHeader(PackageHeader header);
	
	/**
	 * 发送文件列表
	 */
	public void sendFileList(ArrayList<String> fileList);
	
	/**
	 * 发送通用数据
	 * 
	 * @param stream
	 */
	public void sendStream(Bundle2 stream);

	/**
	 * 处理确认
	 * 
	 * @param ackNo
	 */
	public void handleAck(int ackNo);

	/**
	 * 处理错误
	 * 
	 * @param errorNo
	 */
	public void handleError(int errorNo);

	/**
	 * 构建流
	 * 
	 * @param actionId
	 * @return
	 */
	public Bundle2 buildStream(int actionId);
}
