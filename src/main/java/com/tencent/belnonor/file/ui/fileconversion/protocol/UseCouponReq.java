/*
 * Request to use vouchers: a required AccInfo at tag 0 and a VoucherInfo list at tag 1, which
 * writeTo omits when null and readFrom treats as optional.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import NORVANO.AccInfo;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class UseCouponReq extends PrileLia {

	public UseCouponReq() {

	}

	public UseCouponReq(AccInfo belnonorAuthInfo, ArrayList<VoucherInfo> voucherlist) {
		this.belnonorAuthInfo = belnonorAuthInfo;
		this.voucherlist = voucherlist;
	}

	/**
	 * Type template for reading tag 0.
	 */
	static AccInfo cache_belnonorAuthInfo = new AccInfo();

	public AccInfo belnonorAuthInfo = null;

	/**
	 * Paired with the static block, one placeholder VoucherInfo gives the element type for tag 1.
	 */
	static ArrayList<VoucherInfo> cache_voucherlist = new ArrayList<VoucherInfo>();
	static {
		cache_voucherlist.add(new VoucherInfo());
	}

	public ArrayList<VoucherInfo> voucherlist = null;

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(belnonorAuthInfo, 0);
		if (this.voucherlist != null) {
			os.write(voucherlist, 1);
		}
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		// Tag 0 is required, so a stream without it fails the read.
		this.belnonorAuthInfo = (AccInfo) is.read(cache_belnonorAuthInfo, 0, true);
		this.voucherlist = (ArrayList<VoucherInfo>) is.read(cache_voucherlist, 1, false);
	}

}
