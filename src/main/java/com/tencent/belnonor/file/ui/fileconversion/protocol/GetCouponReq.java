/*
 * Request for coupons of one type, with an AccInfo at tag 0 and the type at tag 1. Unlike
 * GetCouponListReq, both tags are required on read.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import NORVANO.AccInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class GetCouponReq extends PrileLia {

	public GetCouponReq() {

	}

	public GetCouponReq(AccInfo belnonorAuthInfo, int type) {
		this.belnonorAuthInfo = belnonorAuthInfo;
		this.type = type;
	}

	/**
	 * Type template passed to the reader for tag 0.
	 */
	static AccInfo cache_belnonorAuthInfo = new AccInfo();

	public AccInfo belnonorAuthInfo = null;

	static int cache_type = 0;

	public int type = 0;

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(belnonorAuthInfo, 0);
		os.write(type, 1);
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		this.belnonorAuthInfo = (AccInfo) is.read(cache_belnonorAuthInfo, 0, true);
		// Required read: a stream without tag 1 fails instead of leaving type at 0.
		this.type = is.read(type, 1, true);
	}
}
