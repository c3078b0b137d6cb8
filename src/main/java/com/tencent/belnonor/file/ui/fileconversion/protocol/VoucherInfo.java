/*
 * Voucher record with seven tagged fields: coupon and voucher type ints, expiry and valid times,
 * id, available count and status. Only the two type ints at tags 0 and 1 are required on read, and
 * the other five keep their current values when absent.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *  优惠券实体
 */
public final class VoucherInfo extends PrileLia {
	public VoucherInfo() {

	}

	/**
	 * Arguments follow tag order 0 to 6, from couponType to couponStatus.
	 */
	public VoucherInfo(int couponType, int voucherType, long expireDate, long validTime, long id,
			long availableCount, int couponStatus) {
		this.couponType = couponType;
		this.voucherType = voucherType;
		this.expireDate = expireDate;
		this.validTime = validTime;
		this.id = id;
		this.availableCount = availableCount;
		this.couponStatus = couponStatus;
	}

	static int cache_couponType = 0;
	
	public int couponType = 0;
	
	/**
	 * 券类别
	 */
	static int cache_voucherType = 0;

	public int voucherType = 0;

	/**
	 * 过期时间
	 */
	public long expireDate = 0;

	/**
	 * 生效时间
	 */
	public long validTime = 0;

	/**
	 * 券id
	 */
	public long id = 0;

	/**
	 * 可使用次数
	 */
	public long availableCount = 0;

	/**
	 * 券状态
	 */
	static int cache_couponStatus = 0;
	
	public int couponStatus = 0;
	
	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		// All seven fields are primitives, so writeTo needs no null checks and always emits tags 0
		// to 6.
		os.write(couponType, 0);
		os.write(voucherType, 1);
		os.write(expireDate, 2);
		os.write(validTime, 3);
		os.write(id, 4);
		os.write(availableCount, 5);
		os.write(couponStatus, 6);
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		this.couponType = is.read(couponType, 0, true);
		this.voucherType = is.read(voucherType, 1, true);
		// On a fresh instance, a stream holding only tags 0 and 1 leaves expireDate, validTime,
		// id, availableCount and couponStatus at 0.
		this.expireDate = is.read(expireDate, 2, false);
		this.validTime = is.read(validTime, 3, false);
		this.id = is.read(id, 4, false);
		this.availableCount = is.read(availableCount, 5, false);
		this.couponStatus = is.read(couponStatus, 6, false);
	}
}
