package com.tencent.transfer.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.tool.VersionConfig;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.wscl.wslib.platform.ApConnectInfo;
import res.Res;
import share.ShareDialog;
import uiutil.ClipboardUtil;
import uiutil.ToastUtil;

public class FollowUsActivity  extends BaseActivity2 {
	
	ShareDialog shareHelper = null;
	
	@Override
	protected final void initData() {
		
	}
	
	@Override
	protected final void initUI() {
		setContentView(Res.LayoutRes.follow_us);
		
		initTopBar(Res.IdRes.follow_us_top_bar, Res.StringRes2.follow_us_title);
		
		RelativeLayout rootLayout = (RelativeLayout) this.findViewById(Res.IdRes.follow_us_root);
		rootLayout.setBackgroundColor(getResources().getColor(Res.DimenRes.follow_us_background));
		
		TopBar topBar = (TopBar)findViewById(Res.IdRes.follow_us_top_bar);
		topBar.setRightButton(true,null, Res.ColorRes.right_button_icon);
		
		findViewById(Res.IdRes.license_entry).setOnClickListener(clickListener);
		
		StringBuilder builder = new StringBuilder();
		builder.append(ApConnectInfo.getVersionName()).append(" build ").append(ApConnectInfo.getBuildNumber());
		if(VersionConfig.isTestVersion){
			builder.append("(").append(getString(Res.StringRes2.test_version)).append(")");
		}
		((TextView)findViewById(Res.IdRes.version_text)).setText(builder.toString());
		
		final Button qqGroupBtn = (Button)findViewById(Res.IdRes.qq_group_button);
		// append adds the number after the text the button already has.
		qqGroupBtn.append(getString(Res.StringRes2.qq_group_number));
			
		((Button)findViewById(Res.IdRes.email_button)).setText(getString(Res.StringRes2.email_label) + getString(Res.StringRes2.email_address));
		
		findViewById(Res.IdRes.email_button).setOnClickListener(clickListener);
		findViewById(Res.IdRes.share_button).setOnClickListener(clickListener);
		findViewById(Res.IdRes.qq_group_button).setOnClickListener(clickListener);
	}
	
	@Override
    protected final void initAfterUI() {

    }
	
	@Override
	protected final boolean handleClick(View v) {
		// The base class handles the click first and returns true when it consumed it. False lets
		// the caller handle it.
		if (super.handleClick(v)) {
			return true;
		}
	    int id = v.getId();
	    if (id == Res.IdRes.license_entry) {
            Intent intent = new Intent();
            intent.setClass(this, WebUI.class);
            intent.putExtra("url", "file:///android_asset/we_share_lc.html");
            startActivity(intent);
	    } else if(id == Res.IdRes.share_button) {
	    	// The share dialog is created on first use and reused afterwards.
	    	if (shareHelper == null) {
	    		shareHelper = new ShareDialog(this);
			}
	    	shareHelper.show(true);
	    	
	    	SoftUseInfoUploadLogic.add(90048);
	    } else if (id == Res.IdRes.email_button) {
	    	Uri uri = Uri.parse("mailto:" + getString(Res.StringRes2.email_address));
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.setData(uri);
	    	// With no app for mailto, startActivity throws, and a toast is shown instead.
	    	try {
				startActivity(intent);
			} catch (Exception e) {
				ToastUtil.show(getString(Res.StringRes2.no_mail_app));
			}
	    } else if (id == Res.IdRes.qq_group_button) {
	    	// copies the group number to the clipboard
	    	if( ClipboardUtil.copy("qqGroup", getString(Res.StringRes2.qq_group_number)) ){
	    		// The toast appears only when the copy reports success.
	    		ToastUtil.show(getString(Res.StringRes2.qq_group_copied));
	    	}
	    } else {
	    	return false;
	    }
	    return true;
	 }
}
