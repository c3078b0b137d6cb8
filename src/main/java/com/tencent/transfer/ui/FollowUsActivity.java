/*
 * About screen that shows the version line and offers license, share, email and group-number
 * actions. initViews fills the views and routes the four entries to one click listener.
 * handleViewClick dispatches on the view id after giving the base class the first chance. The
 * share dialog is built on first use and then reused.
 */
package com.tencent.transfer.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.transfer.ui.component.TopBar;
import app.util.AppInfo;
import com.tencent.belnonor.R;
import com.tencent.qqpim.ui.WebUI;
import share.ShareDialog;
import com.tencent.transfer.ui.util.CopeToClipboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;
import android.widget.Toast;

public class FollowUsActivity  extends BaseActivity2 {
	
	ShareDialog shareHelper = null;
	
	@Override
	protected final void initData() {
		
	}
	
	@Override
	protected final void initViews() {
		setContentView(R.layout.follow_us);
		
		initTopBar(R.id.follow_us_top_bar, R.string.follow_us_title);
		
		RelativeLayout rootLayout = (RelativeLayout) this.findViewById(R.id.follow_us_root);
		rootLayout.setBackgroundColor(getResources().getColor(R.dimen.follow_us_background));
		
		TopBar topBar = (TopBar)findViewById(R.id.follow_us_top_bar);
		topBar.setRightButton(true,null, R.color.right_button_icon);
		
		findViewById(R.id.license_entry).setOnClickListener(clickListener);
		
		StringBuilder builder = new StringBuilder();
		// Example: version name X and build N give "X build N", with the test label in parentheses
		// appended when ReleaseUtil.IS_SHOW_TEST_WORD is set.
		builder.append(AppInfo.getVersionName(this)).append(" build ").append(AppInfo.getBuildNo());
		if(ReleaseUtil.IS_SHOW_TEST_WORD){
			builder.append("(").append(getString(R.string.test_version)).append(")");
		}
		((TextView)findViewById(R.id.version_text)).setText(builder.toString());
		
		final Button qqGroupBtn = (Button)findViewById(R.id.qq_group_button);
		// append keeps the label already on the button and adds the number after it.
		qqGroupBtn.append(getString(R.string.qq_group_number));
			
		((Button)findViewById(R.id.email_button)).setText(getString(R.string.email_label) + getString(R.string.email_address));
		
		findViewById(R.id.email_button).setOnClickListener(clickListener);
		findViewById(R.id.share_button).setOnClickListener(clickListener);
		findViewById(R.id.qq_group_button).setOnClickListener(clickListener);
	}
	
	@Override
    protected final void loadData() {

    }
	
	@Override
	protected final boolean handleViewClick(View v) {
		// Views that the base class handles are not processed again here.
		if (super.handleViewClick(v)) {
			return true;
		}
	    int id = v.getId();
	    if (id == R.id.license_entry) {
            Intent intent = new Intent();
            intent.setClass(this, WebUI.class);
            // Opens the license page bundled in the app assets inside WebUI.
            intent.putExtra("url", "file:///android_asset/we_share_lc.html");
            startActivity(intent);
	    } else if(id == R.id.share_button) {
	    	if (shareHelper == null) {
	    		shareHelper = new ShareDialog(this);
			}
	    	shareHelper.show(true);
	    	
	    	SoftUseInfoUploadLogic.add(90048);
	    } else if (id == R.id.email_button) {
	    	Uri uri = Uri.parse("mailto:" + getString(R.string.email_address));
	    	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	intent.setData(uri);
	    	// startActivity throws when no app handles mailto, and that turns into a toast instead
	    	// of a crash.
	    	try {
				startActivity(intent);
			} catch (Exception e) {
				ToastUtil.showToast(getString(R.string.no_mail_app), Toast.LENGTH_SHORT);
			}
	    } else if (id == R.id.qq_group_button) {
	    	// copies the group number to the clipboard
	    	if( CopeToClipboardUtil.copy("qqGroup", getString(R.string.qq_group_number)) ){
	    		ToastUtil.showToast(getString(R.string.qq_group_copied), Toast.LENGTH_SHORT);
	    	}
	    } else {
	    	// Returning false reports unknown views as unhandled to the caller.
	    	return false;
	    }
	    return true;
	 }
}
