/*
 * Wraps a list of ProductConfig at tag 0, its only field. The list is optional both ways, since
 * writeTo skips a null list and readFrom does not require it.
 */
package com.tencent.belnonor.file.ui.fileconversion.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ProductConfigList extends PrileLia {

	public ProductConfigList() {

	}

	public ProductConfigList(ArrayList<ProductConfig> products) {
		this.products = products;
	}

	/**
	 * The placeholder added in the static block fixes the element type used when decoding tag 0.
	 */
	static ArrayList<ProductConfig> cache_products = new ArrayList<ProductConfig>();

	static {
		cache_products.add(new ProductConfig());
	}

	public ArrayList<ProductConfig> products = null;

	/**
	 * 序列化
	 */
	@Override
	public void writeTo(JceOutputStream os) {
		if (this.products != null) {
			os.write(products, 0);
		}
	}

	/**
	 * 反序列化
	 */
	@Override
	public void readFrom(JceInputStream is) {
		// Optional read of the only tag.
		this.products = (ArrayList<ProductConfig>) is.read(cache_products, 0, false);
	}
}
