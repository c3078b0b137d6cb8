/*
 * Groups a product list under a type int at tags 0 and 1. Both are written unconditionally and
 * both are required on read.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ProductConfig extends PrileLia {

	public ProductConfig() {

	}

	public ProductConfig(int type, ArrayList<IAPProduct> productList) {
		this.type = type;
		this.productList = productList;
	}

	/**
	 * 商品类型
	 */
	public int type = 0;

	/**
	 * One placeholder IAPProduct in the static block below gives the reader the list's element
	 * type.
	 */
	static ArrayList<IAPProduct> cache_productList = new ArrayList<IAPProduct>();
	static {
		cache_productList.add(new IAPProduct());
	}

	public ArrayList<IAPProduct> productList = null;

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		os.write(type, 0);
		os.write(productList, 1);
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		this.type = is.read(type, 0, true);
		// Required list: a stream without tag 1 fails the read.
		this.productList = (ArrayList<IAPProduct>) is.read(cache_productList, 1, true);
	}
}
