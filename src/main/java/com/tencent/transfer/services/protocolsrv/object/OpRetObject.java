/*
 * Carries the result of one operation sent to the protocol layer: operation type, client id,
 * server-assigned id, picture id, status code and photo MD5, each read and written through a plain
 * getter/setter pair.
 */
package com.tencent.transfer.services.protocolsrv.object;

/**
 * 描述：opret 对象，对应通行层命令RET对象
 * 传输给协议层上一次请求发送命令，协议层即可通过此获取数据
 * 
 *
 */

public class OpRetObject {
	private int opType = -1;
	private String clentId = null;
	private int serverId = -1;	// 服务器分配的id
	private String picId = null;	// 上传的pictureid
	/**
	 * Not initialised, so it starts at 0, which matches none of the ProtocolSTATUS codes (1 to 13)
	 * until setStatus is called.
	 */
	private int status;//协议状态返回码
	private String newPhotoMd5 = null;//MD5值用于数据验证是否存在，或是否被改变
	
	public void setOpType(int opType) {
		this.opType = opType;
	}

	public int getOpType() {
		return opType;
	}

	public void setClentId(String clentId) {
		this.clentId = clentId;
	}

	public String getClentId() {
		return clentId;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	public int getServerId() {
		return serverId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicId() {
		return picId;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setNewPhotoMd5(String newPhotoMd5) {
		this.newPhotoMd5 = newPhotoMd5;
	}

	public String getNewPhotoMd5() {
		return newPhotoMd5;
	}
	
}
