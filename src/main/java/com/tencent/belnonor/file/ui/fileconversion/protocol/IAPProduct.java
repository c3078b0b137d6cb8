/*
 * Purchasable product description with twelve tagged fields, 0 to 11: ids, name, original and
 * current price, type, default flag, month, storage, service id and two version ints. Tags 0 to 8
 * are required when read and 9 to 11 are optional. Strings are read with readString, so they need
 * no template instance.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IAPProduct extends PrileLia {

	/**
	 * An empty-string default means a new instance has non-null text for tags 0 to 2, which
	 * writeTo writes without a null check.
	 */
	public String productID = "";

	/**
	 * offerid
	 */
	public String offerID = "";

	/**
	 * 商品名称
	 */
	public String productName = "";

	/**
	 * 原价
	 */
	public double originalPrice = 0;

	/**
	 * 当前价格
	 */
	public double currentPrice = 0;

	/**
	 * 商品类型
	 */
	static int cache_productType = 0;

	public int productType = 0;

	/**
	 * 本商品是否是默认商品
	 */
	public boolean isDefault = true;

	/**
	 * 月份
	 */
	public int month = 0;

	/**
	 * 存储量
	 */
	public int storage = 0;

	/**
	 * 服务id
	 */
	public String serviceID = "";

	public int oldversion = 0;

	public int newversion = 0;

	public IAPProduct() {

	}

	/**
	 * Arguments follow tag order 0 to 11, from productID through newversion.
	 */
	public IAPProduct(String productID, String offerID, String productName, double originalPrice, double currentPrice, int productType,
			boolean isDefault, int month, int storage, String serviceID, int oldversion, int newversion) {
		this.productID = productID;
		this.offerID = offerID;
		this.productName = productName;
		this.originalPrice = originalPrice;
		this.currentPrice = currentPrice;
		this.productType = productType;
		this.isDefault = isDefault;
		this.month = month;
		this.storage = storage;
		this.serviceID = serviceID;
		this.oldversion = oldversion;
		this.newversion = newversion;
	}

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(productID, 0);
		os.write(offerID, 1);
		os.write(productName, 2);
		os.write(originalPrice, 3);
		os.write(currentPrice, 4);
		os.write(productType, 5);
		os.write(isDefault, 6);
		os.write(month, 7);
		os.write(storage, 8);
		// serviceID is the only field written conditionally, so a null value leaves tag 9 out of
		// the stream.
		if (this.serviceID != null) {
			os.write(serviceID, 9);
		}
		os.write(oldversion, 10);
		os.write(newversion, 11);
	}

	@Override
	public void readFrom(JceInputStream is) {
		// Tags 0 to 8 are read as required, so a missing one fails the whole product, including
		// any product nested in CouponInfo or ProductConfig.
		this.productID = is.readString(0, true);
		this.offerID = is.readString(1, true);
		this.productName = is.readString(2, true);
		this.originalPrice = is.read(originalPrice, 3, true);
		this.currentPrice = is.read(currentPrice, 4, true);
		this.productType = is.read(productType, 5, true);
		this.isDefault = is.read(isDefault, 6, true);
		this.month = is.read(month, 7, true);
		this.storage = is.read(storage, 8, true);
		// No default is passed to readString, so the field is replaced by whatever the call
		// returns rather than keeping its current value.
		this.serviceID = is.readString(9, false);
		// The version ints fall back to their current values when tags 10 and 11 are absent.
		this.oldversion = is.read(oldversion, 10, false);
		this.newversion = is.read(newversion, 11, false);
	}
}
