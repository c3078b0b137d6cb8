/*
 * Forwards page and perPage unchanged to VipProductRepository.loadProducts and returns its list as
 * is.
 */
package app.product;

import vip.VipProductRepository;

import java.util.List;

public class ProductList {
    public static List<ProductInfo> listProducts(int page, int perPage) {
        return VipProductRepository.loadProducts(page, perPage);
    }
}
