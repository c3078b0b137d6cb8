/*
 * Response with the same layout as GetCouponListResp: a return code at tag 0, a required
 * CouponInfo list at tag 1 and an optional VoucherInfo list at tag 2. Only the field names differ.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class GetCouponResp extends PrileLia {

	public GetCouponResp() {

	}

	public GetCouponResp(int retCode, ArrayList<CouponInfo> couponInfos, ArrayList<VoucherInfo> voucherInfos) {
		this.retCode = retCode;
		this.couponInfos = couponInfos;
		this.voucherInfos = voucherInfos;
	}

	public int retCode = 0;

	/**
	 * Together with the static block, one placeholder CouponInfo gives the reader the element type
	 * for tag 1.
	 */
	static ArrayList<CouponInfo> cache_couponInfos = new ArrayList<CouponInfo>();

	static {
		cache_couponInfos.add(new CouponInfo());
	}

	public ArrayList<CouponInfo> couponInfos = null;

	/**
	 * Placeholder list that gives the element type for the optional tag 2.
	 */
	static ArrayList<VoucherInfo> cache_voucherInfos = new ArrayList<VoucherInfo>();

	static {
		cache_voucherInfos.add(new VoucherInfo());
	}

	public ArrayList<VoucherInfo> voucherInfos = null;

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(retCode, 0);
		os.write(couponInfos, 1);
		// Skips tag 2 when voucherInfos is null, so the read side must treat it as optional, as
		// readFrom does.
		if (this.voucherInfos != null) {
			os.write(voucherInfos, 2);
		}
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		// retCode and couponInfos are required, so a stream missing either one fails the read.
		this.retCode = is.read(retCode, 0, true);
		this.couponInfos = (ArrayList<CouponInfo>) is.read(cache_couponInfos, 1, true);
		this.voucherInfos = (ArrayList<VoucherInfo>) is.read(cache_voucherInfos, 2, false);
	}
}
