// Part of the local replacement of the app's server (see LocalServer): the coupons of the
// import/export tools. 7200 lists the coupons of the signed-in account from the store (Catalog
// "coupons": one object a coupon, its "account" and its record as the app reads it: couponKind,
// scope, startTime, endTime, usedTime, expireTime, count); none when the store holds none for it.
// retCode 0, or 2 when the login key is not valid.
package localserver;

import com.qq.taf.jce.PrileLia;

import coupon.CouponListRequest;
import coupon.CouponListResponse;
import coupon.CouponRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class CouponHandler {

    private final LocalServer server;

    CouponHandler(LocalServer server) {
        this.server = server;
    }

    PrileLia answer(byte[] body) {
        CouponListRequest request = LocalServer.decode(body, new CouponListRequest());
        CouponListResponse reply = new CouponListResponse();
        reply.coupons = new ArrayList<>();
        reply.records = new ArrayList<>();
        if (request.account == null || server.accounts.byLoginKey(request.account.account, request.account.loginKey) == null) {
            reply.retCode = 2;
            return reply;
        }
        JSONArray stored = Catalog.list(server, "coupons");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject coupon = stored.optJSONObject(i);
            if (coupon != null && request.account.account.equals(coupon.optString("account"))) {
                CouponRecord record = new CouponRecord();
                record.couponKind = coupon.optInt("couponKind");
                record.scope = coupon.optInt("scope");
                record.startTime = coupon.optLong("startTime");
                record.endTime = coupon.optLong("endTime");
                record.usedTime = coupon.optLong("usedTime");
                record.expireTime = coupon.optLong("expireTime");
                record.count = coupon.optInt("count");
                reply.records.add(record);
            }
        }
        return reply;
    }
}
