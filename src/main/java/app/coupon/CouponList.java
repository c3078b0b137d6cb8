/*
 * Holds a user's coupon definitions and derives, for one product, a flat sorted list of applicable
 * coupons. getAvailableCoupons walks coupon, then card, then batch. It keeps only coupons whose
 * minimum spend is within the product price and cards that allow the product's offer id. It emits
 * one Coupon per batch and then sorts the result in place. totalNum is carried alongside and only
 * printed; nothing here ties it to couponList's size.
 */
package app.coupon;

import app.product.ProductInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CouponList {
    public List<CouponInfo> couponList = new ArrayList();
    public int totalNum;

    // Usable coupons first, then larger amount, then higher minimum price, then earlier expiry.
    private void sortCoupons(List<Coupon> list, final ProductInfo product) {
        // Worked order: amounts 10 and 5 give -1, so 10 comes first. With equal amounts, minimums
        // 50 and 30 put 50 first. With both equal, endTime 100 and 200 put 100 first.
        // getAvailableCoupons already drops coupons whose minimum exceeds the price, so every
        // entry it sorts reaches the amount comparison.
        Collections.sort(list, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon left, Coupon right) {
                return compareCoupons(left, right);
            }

            public int compareCoupons(Coupon left, Coupon right) {
                if (left.leastPrice > product.price && right.leastPrice <= product.price) {
                    return 1;
                } else if (left.leastPrice > product.price && right.leastPrice > product.price) {
                    return -1;
                } else if (left.leastPrice > product.price || right.leastPrice > product.price) {
                    return -1;
                } else if (left.amount < right.amount) {
                    return 1;
                } else if (left.amount > right.amount) {
                    return -1;
                } else {
                    if (left.leastPrice < right.leastPrice) {
                        return 1;
                    }
                    if (left.leastPrice > right.leastPrice) {
                        return -1;
                    }
                    if (left.endTime > right.endTime) {
                        return 1;
                    }
                    return left.endTime < right.endTime ? -1 : 0;
                }
            }
        });
    }

    /**
     * A null product returns an empty list, never null. Example: one coupon with two cards, where
     * only the first lists the product's offer and has three batches, yields three Coupons. They
     * share amount, title and cardId but each has its own codeId and endTime.
     */
    public List<Coupon> getAvailableCoupons(ProductInfo product) {
        List<Coupon> list = new ArrayList();
        if (product == null) {
            return list;
        }

        for (CouponInfo couponInfo : couponList) {
            ArrayList<CouponCardInfo> cardInfos = couponInfo.cardInfos;
            // A null card list or a minimum spend above the price drops the whole coupon before
            // any card is checked.
            if (cardInfos == null || couponInfo.leastPrice > product.price) {
                continue;
            }

            for (CouponCardInfo cardInfo : cardInfos) {
                if (!cardInfo.allowsOffer(product.mOffer)
                    || cardInfo.batchInfos == null) {
                    continue;
                }

                for (CouponBatchInfo batchInfo : cardInfo.batchInfos) {
                    Coupon coupon = new Coupon();
                    coupon.amount = couponInfo.amount;
                    coupon.endTime = batchInfo.endTime;
                    coupon.leastPrice = couponInfo.leastPrice;
                    coupon.logo = couponInfo.logo;
                    coupon.title = couponInfo.title;
                    coupon.codeId = batchInfo.codeId;
                    coupon.cardId = couponInfo.cardId;
                    coupon.batchId = cardInfo.batchId;
                    list.add(coupon);
                }
            }
        }

        sortCoupons(list, product);
        return list;
    }

    @Override
    public String toString() {
        return "CouponList{" +
                "totalNum=" + totalNum +
                ", couponList=" + couponList +
                '}';
    }
}
