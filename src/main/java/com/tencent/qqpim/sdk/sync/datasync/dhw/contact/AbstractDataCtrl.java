/*
 * Shared base for the per-data-type sync controllers. It keeps the channel key, the two version
 * numbers, the Android context, an optional progress listener and an error stage that subclasses
 * set. setBatchSize records whether the current operation code is a post code, and subclasses read
 * that through isPostOp. encodeDataList and decodeDataList are mirror pipelines (serialize,
 * compress, encrypt with the key, and the reverse), so initContext or setKey must supply the key
 * before either is used.
 */
package com.tencent.qqpim.sdk.sync.datasync.dhw.contact;

import android.content.Context;

import com.protocol.codec.io.MessageInputStream;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.DataSyncCtrl;
import com.tencent.qqpim.sdk.sync.datasync.dhw.sms.api.ProgressListener;
import com.tencent.belnonor.sdk.sync.datasync.dhw.entity.DataBlock;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.util.ZipUtil;

import app.messages.AttachmentListMessage;
import com.tencent.wscl.wslib.platform.EncryptTool;

/**
 * 
 * 各数据类型的共同点抽象
 * 
 *
 */
public abstract class AbstractDataCtrl implements DataSyncCtrl {
	
	/**
	 * Used by both encodeDataList and decodeDataList, so a packet can only be decoded with the
	 * same key that encoded it.
	 */
	private byte[] key = null;
	private int remoteVersion = 1;
	private int localVersion = 1;
	private final String logTag = "DhwDataCtrl";
	private boolean postOp = false;
	private Context context = null;
	private ProgressListener listener = null;
	/**
	 * Starts at 1 and is reported unchanged by getErrorCode until a subclass calls setStage.
	 */
	private int stage = 1;

	@Override
	public void initContext(int remoteVersion, int localVersion,
			byte[] key, Context context) {
		
		setKey(key);
		this.remoteVersion = remoteVersion;
		this.localVersion = localVersion;
		this.context = context;
	}
	
	@Override
	public DataStatus getStatus() {
		// Always reports post here; a subclass that needs another status must override this.
		return DataStatus.DATA_STATUS_POST;
	}

	/**
	 * 根据对应的协议来处理post和get的情况
	 * @param opType 协议中的操作码
	 */
	@Override
	public void setBatchSize(int opType) {
		
		Logger.i(logTag, "setOpType = " + opType);
		
		// Only codes 200 and 202 turn post mode on; 213, 215, 201 and any other code turn it off,
		// so each call overrides the previous one.
		switch (opType){
			case 200:
			case 202:
				postOp = true;
				break;
				
			case 213:
			case 215:
			case 201:
				postOp = false;
				break;
				
			default:	
				postOp = false;
				break;
		}
	}
	
	/**
	 * get手机远端传过来的version
	 * @return int remote version
	 */
	protected int getRemoteVersion(){
		return localVersion;
	}
	/**
	 * get本地数据version
	 * @return int local version
	 */
	protected int getLocalVersion(){
		return remoteVersion;
	}
	/**
	 * 目前是否在创建快照（post）的情况
	 * @return true 目前处在post，创建快照过程 false 目前处在get，发送数据过程 
	 */
	protected boolean isPostOp(){
		return postOp;
	}

	/**
	 * getter for app context
	 * @return app context
	 */
	protected Context getContext() {
		return context;
	}

	public void setKey(byte[] key){
		
		this.key = key;
	}
	/**
	 * 获取传输通道的密钥，子类需要使用
	 * @return byte[] 当前通道的密钥
	 */
	public byte[] getKey(){
		
		return key;
	}
	@Override
	public DataBlock getCounter(){
		
		return null;
	}
	
	@Override
	public int getErrorCode(){
		
		return stage;
	}
	
	
	/**
	 * 设置同步发生的异常所处的阶段
	 * @param stage 异常所处的阶段
	 */
	protected void setStage(int stage){
		
		this.stage = stage;
	}
	
	
	/**
	 * AttachmentListMessage 转byte[]
	 * @param dataList 要加密的数据
	 * @return byte[] 加密后的字节数组
	 */
	protected byte[] encodeDataList(AttachmentListMessage dataList){
		
		byte[] encodedMessage = null;
		
		if (dataList != null){
			byte[] pms = dataList.toByteArray();
		
			// Compression comes before encryption, so decodeDataList must decrypt first and then
			// decompress.
			byte[] pmsZipArray = ZipUtil.compress(pms);
		
			if (pmsZipArray != null){

				encodedMessage = EncryptTool.encryptBytes(pmsZipArray, getKey());
				if (encodedMessage != null){

					Logger.i(logTag, "bytes lenth:" + encodedMessage.length);
				}
			}
		}
		
		// Null when dataList is null or when compression or encryption returns null.
		return encodedMessage;
	}

	
	/**
	 * byte[] 转AttachmentListMessage
	 * @param encodedBytes 需要解压的byte[] 数组
	 * @return AttachmentListMessage 包含有服务端需要的list（能直接发给服务端的list）
	 */
	protected AttachmentListMessage decodeDataList(byte[] encodedBytes){
		
		AttachmentListMessage dataList = null;
		
		if (encodedBytes != null)
		{			
			try {
				
				// Both steps and the parse run inside the try, so a wrong key or corrupt bytes end
				// in the catch below rather than reaching the caller.
				byte[] pmsDataArray = EncryptTool.decryptBytes(encodedBytes, getKey());
				
				if (pmsDataArray != null)
				{
					byte[] pksArray = ZipUtil.decompress(pmsDataArray);
					if (pksArray != null){
						
						MessageInputStream cis = new MessageInputStream(pksArray);
						
						AttachmentListMessage message = new AttachmentListMessage();
						
						message.readFrom(cis);
						
						dataList = message;
						
					}
				}	
				
			} catch (Throwable t) {
				
				// Every failure is logged and swallowed, so callers get null both for null input
				// and for bytes that cannot be decoded.
				Logger.e(logTag, "byte2DataList() error = " + t.toString());
			}
			
		}
		
		return dataList;
	}
	
	@Override
	public void setListener(ProgressListener listener) {
		
		this.listener = listener;
	}
	
	
	/**
	 * 告诉listener（观察者）正在同步到哪个阶段啦
	 * @param type 数据类型
	 * @param action   上传/下载
	 * @param inProgress   一共有多少个
	 * @param outProgress  处理了多少个
	 * @param detail  详细信息
	 */
	protected void notifyListener(int type, int action, int inProgress, int outProgress, Object detail) {
		
		// Progress is dropped silently when no listener has been set.
		if (listener != null)
			listener.onProgress(type, action, inProgress, outProgress, detail);
		
	}
	

}
