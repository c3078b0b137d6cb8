package app.view;

import app.coupon.Coupon;
import app.product.ProductInfo;

import java.util.List;

/**
 * Outcome of one VIP payment as handed to Presenter.setData and the pay dialogs: the payment
 * SDK's result codes and reserve fields, plus the product, coupons, serial id, scene and source
 * of the purchase it belongs to.
 */
public class PayResult {
    /** 0 is success. */
    public int resultCode = -1;
    public int resultInnerCode;
    public int realSaveNum;
    public int payChannel = -1;
    /** 0 is paid. */
    public int payState = -1;
    public int provideState = -1;
    public String resultMsg = "";
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";

    public ProductInfo product;
    /** Coupon chosen for this payment, or null. */
    public Coupon coupon;
    public List<Coupon> coupons;
    public long serialId;
    public int scene;
    public String source;
    public int productType;
    public int sourceType;
    public String sourceId;
}
