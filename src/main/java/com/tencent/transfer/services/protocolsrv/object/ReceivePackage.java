/*
 * Mutable holder for one received package. One constructor records only a status and error code.
 * The other records a sequence number and a parsed payload object. Fields that a constructor does
 * not set keep their defaults: 0 for the ints and null for the references.
 */
package com.tencent.transfer.services.protocolsrv.object;

import com.tencent.transfer.services.protocolsrv.BasePackage;

/**
 * 描述：接收包
 * 
 */
public class ReceivePackage implements BasePackage{

	public int seqNo;
	public int dataType = 0;
	public PackageType packageType;
	public Object packageObject;
	public int stateCode = 0;
	public int errcode=0;
	
	public ReceivePackage() {

	}
	
	public ReceivePackage(PackageType _packageType,int _stateCode,int _errcode){
		
		packageType = _packageType;
		stateCode = _stateCode;
		errcode = _errcode;
	}

	public ReceivePackage(int _seqNo, PackageType _packageType,
			Object _packageObject) {
		seqNo = _seqNo;
		packageType = _packageType;
		packageObject = _packageObject;
	}
	
}
