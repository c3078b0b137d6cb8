/*
 * Caches in a static flag whether the user holds any coupon of kind 120001, refreshed by an
 * asynchronous coupon list request. isVip returns the cached value, which stays false until a
 * successful response arrives. Errors leave the previous value.
 */
package com.tencent.qqpim.file.ui.fileconversion;

import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;

import coupon.CouponListResponse;
import coupon.CouponProtocol;
import coupon.CouponRecord;

public class VipStatusChecker {
    private static boolean vipFlag = false;
    public static void refreshVipStatus(){
        CouponProtocol.getCouponList(new CouponProtocol.CouponListCallback() {
            @Override
            public void onSuccess(CouponListResponse couponListResponse) {
                List<CouponRecord> list = new ArrayList<CouponRecord>();
                if(!CollectionUtils.isCollectionEmpty(couponListResponse.records)){
                    for(int i = 0;i<couponListResponse.records.size();i++){
                        if (couponListResponse.records.get(i).couponKind == 120001) {
                            list.add(couponListResponse.records.get(i));
                        }
                    }
                }
                // An empty record list sets the flag to false, so each success fully overwrites
                // the last result.
                vipFlag = !(CollectionUtils.isCollectionEmpty(list));
            }

            @Override
            public void onError(int i) {
            }
        });
    }
    public static boolean isVip(){
        return vipFlag;
    }
}
