package app.vip.launch;

import androidx.annotation.NonNull;

import app.coupon.CouponApi;
import app.coupon.CouponErrorListener;
import app.coupon.ShowCoupon;
import app.coupon.ShowCouponListener;

import java.util.List;

import account.AccountApiProvider;
import usertype.UserTypeResolver;

/**
 * 获取运营资源工具类
 */
public class VipLauncher {

	/**
	 * 弹窗资源结果回调
	 */
	public interface ResultCallback {

		void onResult(boolean b, List<ShowCoupon> list);
	}

	/**
	 * 获取弹窗资源
	 *
	 * @param scene scene
	 * @param callback callback
	 */
	public static void fetchWithCallback(String scene, @NonNull final ResultCallback callback) {
		// Only onShowCoupons forwards to the callback; loading, empty and finish events are
		// dropped, so on an empty result the callback may never run.
		CouponApi.requestShowCoupons(scene, 7, new ShowCouponListener() {
			@Override
			public void onLoading() {

			}

			@Override
			public void onEmpty() {

			}

			@Override
			public void onShowCoupons(int code, List<ShowCoupon> couponList) {
				// Success means a code of exactly 0; the list is passed through even when the
				// request fails.
				callback.onResult(code == 0, couponList);
			}

			@Override
			public void onFinish() {

			}

			@Override
			public int getUserType() {
				return UserTypeResolver.resolve(AccountApiProvider.getAccount().getMainAccountInfo());
			}
		});
	}

	/**
	 * 获取弹窗资源
	 *
	 * @param scene scene
	 * @param errorListener 回调监听
	 */
	public static void fetchWithListener(String scene, CouponErrorListener errorListener) {
		CouponApi.requestShowCoupons(scene, 7, errorListener);
	}

}
