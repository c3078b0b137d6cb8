/*
 * Shows a contact coupon in a dialog. onCreate removes the title, makes the window background
 * transparent and inflates the layout. It then finds the views and fills them from the
 * CouponRecord given to the constructor. Tapping the claim text reports a count, closes the dialog
 * and shows a success toast.
 */
package com.tencent.belnonor.apps.importandexport;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.util4.ToastHelper;

import coupon.CouponRecord;

import app.report2.SoftUseUploadController;

public class ContactCouponDialog extends Dialog {

	private TextView tvDaysNum;
	private TextView tvDaysEnd;
	private TextView tvRestTiems;
	private TextView tvMycouponTitle;
	private TextView tvOutTimeDate;
	private TextView tvContactCouponTips;
	private TextView tvContactCouponDes;
	private TextView tvContactGetCoupon;

	private CouponRecord voucherInfo;

	/**
	 * This constructor supplies the record that onCreate renders.
	 */
	public ContactCouponDialog(@NonNull Context context, CouponRecord voucherInfo) {
		super(context);
		this.voucherInfo = voucherInfo;
	}

	public ContactCouponDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		if (window != null) {
			// requestFeature has to run before setContentView, which follows a few lines later.
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(R.color.transparent);
		}
		setContentView(R.layout.layout_dialog_contact_coupon);
		setCancelable(true);

		initView();
		initCoupon(voucherInfo);
	}

	private void initView() {
		tvDaysNum = (TextView) findViewById(R.id.tv_days_num);
		tvDaysEnd = (TextView) findViewById(R.id.tv_days_end);
		tvRestTiems = (TextView) findViewById(R.id.tv_rest_tiems);
		tvMycouponTitle = (TextView) findViewById(R.id.tv_mycoupon_title);
		tvOutTimeDate = (TextView) findViewById(R.id.tv_out_time_date);
		tvContactCouponTips = (TextView) findViewById(R.id.tv_contact_coupon_tips);
		tvContactCouponDes = (TextView) findViewById(R.id.tv_contact_coupon_des);
		tvContactGetCoupon = (TextView) findViewById(R.id.tv_contact_get_coupon);
		tvContactGetCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoftUseUploadController.reportCount(36993,false);
				dismiss();
				ToastHelper.showToast("领取成功");
			}
		});


	}

	private void initCoupon(CouponRecord couponRecord) {
		// expireTime is multiplied by 1000 because Date takes milliseconds, so the field is read
		// as seconds.
		String outTimeDate = "有效期至：" + convertToDate(couponRecord.expireTime * 1000L);
		int couponRange = couponRecord.scope;
		String strDaysNum = "";
		// Scope 2 shows a remaining-use count with the 次 unit, and scope 1 shows days with 天. Any
		// other scope leaves both texts as laid out.
		if (couponRange == 2) {
			strDaysNum = String.valueOf(couponRecord.count);
			tvDaysNum.setText(strDaysNum);
			tvDaysEnd.setText("次");
			tvRestTiems.setVisibility(View.VISIBLE);
		} else if (couponRange == 1) {
			// endTime is read as seconds and turned into a day count that rounds up, with a
			// 100-second allowance. For example, 86400 gives 0+1 = 1 day, 86450 still gives 1, and
			// 86500 gives 1+1 = 2.
			int ts = (int) ((couponRecord.endTime - 100L) / (24 * 60 * 60L));
			strDaysNum = String.valueOf(ts + 1);
			tvDaysNum.setText(strDaysNum);
			tvDaysEnd.setText("天");
			tvRestTiems.setVisibility(View.GONE);
		}
		tvOutTimeDate.setText(outTimeDate);
	}

	public static String convertToDate(long time) {
		// A new formatter is made on each call, using the device's default time zone and locale.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		return format.format(new Date(time));
	}

}
