/*
 * Coupon list response holding a return code, a CouponInfo list and a VoucherInfo list at tags 0,
 * 1 and 2. The code and coupon list are required on read, while the voucher list is optional both
 * when written and when read.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class GetCouponListResp extends PrileLia {

	public GetCouponListResp() {

	}

	public GetCouponListResp(int retCode, ArrayList<CouponInfo> couponList, ArrayList<VoucherInfo> voucherList) {
		this.retCode = retCode;
		this.couponList = couponList;
		this.voucherList = voucherList;
	}

	public int retCode = 0;
	
	/**
	 * Paired with the static block below, the single placeholder element tells the reader the
	 * element type of tag 1.
	 */
	static ArrayList<CouponInfo> cache_couponList = new ArrayList<CouponInfo>();
	static {
		cache_couponList.add(new CouponInfo());
	}
	
	public ArrayList<CouponInfo> couponList = null;
	
	static ArrayList<VoucherInfo> cache_voucherList = new ArrayList<VoucherInfo>();
	static {
		cache_voucherList.add(new VoucherInfo());
	}
	
	public ArrayList<VoucherInfo> voucherList = null;

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(retCode, 0);
		os.write(couponList, 1);
		// Tag 2 is written only when voucherList is non-null, which matches its optional read.
		// couponList has no such guard.
		if (this.voucherList != null) {
			os.write(voucherList, 2);
		}
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		this.retCode = is.read(retCode, 0, true);
		// Cast from the generic read result, and typed by the placeholder in cache_couponList.
		this.couponList = (ArrayList<CouponInfo>) is.read(cache_couponList, 1, true);
		this.voucherList = (ArrayList<VoucherInfo>) is.read(cache_voucherList, 2, false);
	}
}
