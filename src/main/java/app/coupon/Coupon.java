package app.coupon;

/**
 * One coupon the user can use on a product (CouponList): the coupon card and batch it comes from,
 * its code, title and logo, how much it takes off, the least price it applies from and when it
 * ends.
 */
public class Coupon {
    public String cardId;
    public String batchId;
    public String codeId;
    public String title;
    public String logo;
    public double amount;
    public double leastPrice;
    public long endTime;
}
