/*
 * Carries only a return code at tag 0, which is always written and required on read.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class UseCouponResp extends PrileLia {

	public UseCouponResp() {

	}

	public UseCouponResp(int retCode) {
		this.retCode = retCode;
	}

	public int retCode = 0;

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(retCode, 0);
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		// A stream without tag 0 fails the read instead of leaving retCode at 0.
		this.retCode = is.read(retCode, 0, true);
	}

}
