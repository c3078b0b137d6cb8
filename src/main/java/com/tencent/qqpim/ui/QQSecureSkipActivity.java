/*
 * Activity with no layout of its own that acts only on its launching intent. initData may open the
 * home activity with a product byte, then routes a product_package extra and a qqtransfer package
 * extra through JumpController, and then finishes at once. The other two lifecycle hooks are
 * empty.
 */
package com.tencent.qqpim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qqpim.jumpcontroller.JumpController;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.qqpim.ui.utils.RomUtil;
import app.ui.util.MiuiJumpUtil;

import java.util.HashMap;
import java.util.Map;

public class QQSecureSkipActivity extends PimBaseActivity {

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		// The three steps run in this order, and each catches its own exceptions, so a failure in
		// one still lets the next step and finish run.
		forwardProductExtras();
		jumpWithPackage();
		jumpFromQqTransfer();
		finish();
	}
	
	private void jumpWithPackage() {
		Intent intent = getIntent();
		Map<String, String> map = new HashMap<String, String>();
		if (intent != null) {
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String targetProductPackage = bundle.getString("product_package");
					// Only a non-null product_package triggers a jump, and the map passed on holds
					// just that one key.
					if (targetProductPackage != null) {
						map.put("product_package", targetProductPackage);
						Logger.i("QQSecureSkipActivity", "jumpFromNewQQSecure()");
						JumpController.handleJump(map, RomUtil.getRomInfo());
					}						
				}
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// This line is logged on every call, whether or not a jump was made.
		Logger.i("QQSecureSkipActivity", "jumpFromNewQQSecure()=null");
	}
	
	private void forwardProductExtras() {
		Intent intent = getIntent();
		Intent intentTransfer = new Intent();
		if(intent!=null) {
			try {
				Bundle bundle1 = intent.getExtras();
				if (bundle1 == null) {
					return;
				}
				
				// A missing product extra reads as 0, and 0 means no home activity is started.
				byte product = bundle1.getByte("product", (byte)0);
				if(product!=0) {
					Bundle bundle = new Bundle();
					bundle.putByte("product", product);
					// The target class comes from MiuiJumpUtil. The new intent carries only the
					// product byte, not the other incoming extras.
					intentTransfer.setClass(this, MiuiJumpUtil.getHomeActivityClass());
					intentTransfer.putExtras(bundle);
					startActivity(intentTransfer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	private void jumpFromQqTransfer() {
		Intent intent = getIntent();	
		Map<String, String> map = new HashMap<String, String>();
		if (intent != null) {
			try {
				Bundle mainBundle = intent.getExtras();
				if (mainBundle != null) {
					String productPackage = mainBundle.getString("qqtransfer_productPackage");
					// The package must be non-empty and exactly equal to the transfer package
					// name. Any other value, including null, leads to no jump.
					if (!TextUtils.isEmpty(productPackage) && productPackage.equals("com.tencent.transfer")) {
						Logger.i("QQSecureSkipActivity", "QQSecureSkipActivity jump from qqtransfer");
						Logger.i("QQSecureSkipActivity", "QQSecureSkipActivity qqtransferPackageName = " + productPackage);
						map.put("qqtransfer_productPackage", productPackage);
						JumpController.handleJump(map, RomUtil.getRomInfo());
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostSetup() {
		
	}

}
