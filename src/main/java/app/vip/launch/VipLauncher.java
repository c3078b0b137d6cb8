package app.vip.launch;

import androidx.annotation.NonNull;

import app.coupon.CouponApi;
import app.coupon.ShowCoupon;
import app.coupon.ShowCouponListener;

import java.util.List;

import account.AccountApiProvider;
import producttype.ProductTypeMapper;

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
		// Only onShowCoupons forwards to the callback; the account prompts (select account,
		// login, re-login) are dropped. With an empty scene no request is sent, so the callback
		// never runs.
		CouponApi.requestShowCoupons(scene, 7, new ShowCouponListener() {
			@Override
			public void onShow() {

			}

			@Override
			public void onHide() {

			}

			@Override
			public void onShowCoupons(int code, List<ShowCoupon> couponList) {
				// Success means a code of exactly 0; the list is passed through even when the
				// request fails.
				callback.onResult(code == 0, couponList);
			}

			@Override
			public void onClose() {

			}

			@Override
			public int getPageType() {
				return ProductTypeMapper.toProductType(AccountApiProvider.getAccount().getAccountType());
			}
		});
	}

	/**
	 * 获取弹窗资源
	 *
	 * @param scene scene
	 * @param errorListener 回调监听
	 */
	public static void fetchWithListener(String scene, ShowCouponListener errorListener) {
		CouponApi.requestShowCoupons(scene, 7, errorListener);
	}

}
