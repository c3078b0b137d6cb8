/*
 * Coupon record serialized with Jce tags 0 to 4: product, type, expiry time, valid time and id. On
 * read, product and type are required, and the three longs are optional.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 *  优惠券信息
 */
public final class CouponInfo extends PrileLia {

	/**
	 * Passed to the reader as the type template for decoding tag 0.
	 */
	static IAPProduct cache_productInfo = new IAPProduct();

	public IAPProduct productInfo = null;

	static int cache_type = 0;

	public int type = 0;

	/**
	 * 过期时间
	 */
	public long expireDate = 0L;

	/**
	 * 生效时间
	 */
	public long validTime = 0L;

	public long id = 0L;
	
	public CouponInfo() {
	}

	public CouponInfo(IAPProduct productInfo, int type, long expireDate, long validTime, long id) {
		this.productInfo = productInfo;
		this.type = type;
		this.expireDate = expireDate;
		this.validTime = validTime;
		this.id = id;
	}

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(productInfo, 0);
		os.write(type, 1);
		os.write(expireDate, 2);
		os.write(validTime, 3);
		os.write(id, 4);
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		// Tags 0 and 1 are required, so a stream lacking either fails the read.
		productInfo = (IAPProduct) is.read(cache_productInfo, 0, true);
		type = is.read(type, 1, true);
		// These optional reads pass the current field value in as the fallback for a missing tag,
		// which is 0 on a fresh instance.
		expireDate = is.read(expireDate, 2, false);
		validTime = is.read(validTime, 3, false);
		id = is.read(id, 4, false);
	}
}
