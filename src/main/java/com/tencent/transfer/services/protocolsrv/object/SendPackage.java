/*
 * Holder for one outgoing package. It carries a sequence number, the raw bytes, the package type
 * and an optional dataType that defaults to 0.
 */
package com.tencent.transfer.services.protocolsrv.object;

import com.tencent.transfer.services.protocolsrv.BasePackage;

/**
 * 描述：发送对象
 * 
 */
public class SendPackage implements BasePackage{

	public int seqNo = 0;
	public int dataType = 0;
	public byte[] packageData = null;
	private PackageType packageType;
	private int stateCode = 0;
	private int errcode=0;
	
	public SendPackage(int _seqNo, byte[] _packageData,
			PackageType _packageType) {
		
		seqNo = _seqNo;
		packageData = _packageData;
		packageType = _packageType;
	}
	
	public SendPackage(int _seqNo, byte[] _packageData,
			PackageType _packageType,int dataType) {
		
		seqNo = _seqNo;
		packageData = _packageData;
		packageType = _packageType;
		this.dataType = dataType;
	}
	
	/**
	 * Status-only form: packageData stays null and seqNo stays 0, so it carries only the type,
	 * state code and error code.
	 */
	public SendPackage(PackageType _packageType,int _stateCode,int _errcode){
		
		packageType = _packageType;
		stateCode = _stateCode;
		errcode = _errcode;
	}

}
