/*
 * Request for a coupon list that carries an AccInfo at tag 0 and a platform int at tag 1. Only the
 * AccInfo is required when read.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import NORVANO.AccInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class GetCouponListReq extends PrileLia {

	public GetCouponListReq() {

	}

	public GetCouponListReq(AccInfo belnonorAuthInfo, int platform) {
		this.belnonorAuthInfo = belnonorAuthInfo;
		this.platform = platform;
	}
	
	/**
	 * Shared type template handed to the reader for tag 0.
	 */
	static AccInfo cache_belnonorAuthInfo = new AccInfo();
	
	public AccInfo belnonorAuthInfo = null;
	
	public int platform = 0;
	
	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(belnonorAuthInfo, 0);
		os.write(platform, 1);
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		this.belnonorAuthInfo = (AccInfo) is.read(cache_belnonorAuthInfo, 0, true);
		// Optional read: if tag 1 is missing, platform keeps its current value, which is 0 for a
		// new instance.
		this.platform = is.read(platform, 1, false);
	}

}
