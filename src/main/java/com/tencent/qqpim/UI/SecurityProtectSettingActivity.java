/*
 * Settings screen for phone account protection. The model created in initData2 supplies the
 * protection levels and the bound state; onUIInitFinished2 fills the level list, registers the
 * shared status handler with the model and opens the FAQ on a first visit. Each resume runs
 * refreshState, which shows either the bound layout with number, level and switch on, or the
 * unbound layout with the switch off. Changes go through a verification chain: startVerify opens
 * IdentityVerifyActivity with the action as request code, onActivityResult turns a successful
 * result into the next screen with the matching extras, and the verify-code screen comes back with
 * extras that produce a success toast.
 */
package com.tencent.qqpim.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tencent.qqpim.R;
import com.tencent.qqpim.UI.adapter.SecurityLevelAdapter;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.qqpim.UI.entity.SecurityLevelList;
import com.tencent.qqpim.UI.utils.ToastUtils;
import com.tencent.qqpim.model.SecurityProtectModel;
import com.tencent.qqpim.sdk.core.config.PreferenceManager;
import com.tencent.qqpim.sdk.interfaces.PrefKey;
import com.tencent.qqpim.sdk.interfaces.SecurityProtectInterface;
import com.tencent.qqpim.sdk.security.SecurityInfoManager;
import uilib.xComponents.xDialog.DensityUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

/**
 * 功能描述：手机保护设置画面
 */
public class SecurityProtectSettingActivity extends PimBaseActivity {
	/*
	 * 成员变量
	 */
	/**
	 * 帐号保护服务的开关
	 */
	ToggleButton bindSwitch = null;
	
	// 开关菜单栏
	private LinearLayout switcherLayout = null;
	// 保护级别菜单
	private LinearLayout levelLayout = null;
	// 没有绑定
	private LinearLayout nonNumLayout = null;
	// 已经绑定
	private LinearLayout whitNumLayout = null;
	// 绑定的手机号码
	private TextView bindMobileText = null;
	// 保护级别列表
	private ListView levelList = null;
	// 适配器
	private SecurityLevelAdapter levelAdapter = null;
	
	/*
	 * Model
	 */
	// 业务逻辑
	private SecurityProtectInterface model = null;
	
	/*
	 * Listener, Handler.
	 */
	private OnClickListener clickListener = new SettingsClickListener(this);
	/**
	 * The same handler is given to the level adapter and the model, so both report state changes
	 * through it.
	 */
	private Handler statusHandler = new SettingsStatusHandler(this);
	
	
	/*
	 * 初始化
	 */
	@Override
	protected final void initData2() {
		// 业务逻辑的初始化
		this.model = new SecurityProtectModel(this);
	}

	@Override
	protected final void initUI2() {
		// 指定布局
		this.setContentView(R.layout.layout_security_protect_setting);
		
		// 设定Top bar
		this.initTopBar();
		
		// 指定各种组件
		// 开关
		this.bindSwitch = (ToggleButton)this.findViewById(R.id.tb_phone_bind_switch);
		// 切换开关的LAYOUT
		this.switcherLayout = (LinearLayout)this.findViewById(R.id.security_protect_switcher_layout);
		
		// 保护级别
		this.levelLayout = (LinearLayout)this.findViewById(R.id.linearlayout_secutity_protect_level);
		// 未绑定手机
		this.nonNumLayout = (LinearLayout)this.findViewById(R.id.linearlayout_security_protect_mobile_non_num);
		// 绑定手机
		this.whitNumLayout = (LinearLayout)this.findViewById(R.id.linearlayout_security_protect_mobile_whit_num);
		// 绑定的手机号码
		this.bindMobileText = (TextView)this.findViewById(R.id.tv_security_protect_bindmobile);		
		// 保护级别列表
		this.levelList = (ListView)this.findViewById(R.id.listview_security_level);
		
		/*
		 * 分配Listener, Handler.
		 */
		// 开关Listener
		this.bindSwitch.setOnClickListener(this.clickListener);
		// The switch and its whole row share one listener, so a tap on either reaches the same
		// handling.
		this.switcherLayout.setOnClickListener(this.clickListener);
		
		// 适配器
		this.levelAdapter = new SecurityLevelAdapter(this, this.statusHandler);
		this.levelList.setAdapter(this.levelAdapter);
		
		// FAQ
		this.findViewById(R.id.layout_security_protect_setting_faq).setOnClickListener(this.clickListener);		
	}
	
	/** 功能描述：设定应用程序的顶层游览条 */
	private final void initTopBar() {
		// Top bar
		TopBar topBar = (TopBar) this.findViewById(R.id.layout_secutity_protect_setting_top_bar);
		topBar.setTitleText(R.string.setting_security_protect);
		// 返回按钮
		topBar.setLeftButton(true, new SettingsBackClickListener(this), R.drawable.bg_btn_back);
		topBar.setLeftButtonText(R.string.str_back);
	}


	@Override
	protected void onUIInitFinished2() {
		// 端上显示级别的列表
        ArrayList levelList = this.model.getLevelList();
        // If the model returns no list or the adapter is not yet created, the list keeps its
        // layout height.
        if (this.levelAdapter != null && levelList != null) {
            SecurityLevelList aLevelList = new SecurityLevelList(levelList);
            this.levelAdapter.setLevelList(aLevelList);
            
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.FILL_PARENT, 
            		levelList.size() * DensityUtils.dip2px(this, 54.0f) + 1);
            this.levelList.setLayoutParams(param);
        }
		// 注册rootmodel的状态改变执行handler
		this.registerStatusHandler();
		
		// 判断是否需要启动FAQ
		PreferenceManager pm = PreferenceManager.getInstance();
		// The key defaults to false, so the FAQ opens until that preference is set to true.
		boolean alreadyKnowFAQ = pm.getBoolean(PrefKey.ALREADY_KNOW_NEW_SECURITY_PROTECTION, false);
		// 如果是第一次使用
		if(!alreadyKnowFAQ) {
			// 启动FAQ
			this.openFaq();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Reads the extras that goToSettings in the verify-code screen puts on its intent.
		Bundle bundle = intent.getExtras();
		
		if(bundle != null) {
			// 是否设置改变
			boolean isSecurityChanged = bundle.getBoolean("intent_key_security_changed", false);
			// 如果绑定设置成功，显示结果
			if(isSecurityChanged) {
				// A missing action reads as -1, which shows no toast.
				this.showSecurityResult(bundle.getInt("SECURITY_ACTION", -1));
				// Registers the status handler with the model again after a completed change.
				this.registerStatusHandler();
			}
		}
		super.onNewIntent(intent);

	}
	
	/** 返回到这个画面的时候。 */
	@Override
	protected void onResume() {
		// 刷新表示
		this.refreshState();	
        super.onResume();
	}
	
	/*
	 * 私有方法
	 */
	/**
	 * 功能描述：显示绑定设置结果
	 * @param iAction 功能描述
	 */
	private void showSecurityResult(int iAction) {
        // Action 0 is bind, 1 unbind, 2 level change and 3 urgency contact; action 3 shows the
        // same message as action 2. Any other value leaves iTips at -1 and shows nothing.
        if (-1 != iAction) {
            int iTips = -1;

            switch (iAction) {
                // 绑定
                case 0: {
                    iTips = R.string.str_security_protect_bind_success;
                    break;
                }
                // 解绑
                case 1: {
                    iTips = R.string.str_security_protect_unbind_success;
                    break;
                }
                // 修改保护级别
                case 2: {
                    iTips = R.string.str_security_protect_change_level_success;
                    break;
                }
                // 修改紧急联系人
                case 3: {
                    iTips = R.string.str_security_protect_change_level_success;
                    break;
                }
            }
            if (-1 != iTips) {
                ToastUtils.show(iTips, Toast.LENGTH_LONG);
            }
        }
	}
	
	/** 功能描述：注册rootmodel的状态改变执行handler */
	private void registerStatusHandler() {
		// Hands the shared status handler to the model so its state changes reach this screen.
		this.model.registerHandler(this.statusHandler);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//结束帐号保护时，清除已有缓存信息
		SecurityInfoManager.getInstance().clear();
		Logger.i("SecurityProtectActivity", "onDestroy");
	}

	
	/*
	 * Activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Results other than RESULT_OK, such as a cancelled verification, start no further screen.
		if(Activity.RESULT_OK == resultCode) {
		    // 最终跳转的目的地
		    Intent targetIntent = new Intent();
		    SecurityInfoManager manager = null;
		    Bundle bundle = null;
			// The request codes are the actions passed to startVerify, since it uses the action as
			// request code. 1286 leads to unbinding, 1287 to binding, 1288 to a level change and
			// 1289 to an urgency contact change.
			switch(requestCode) {
			    // 解绑手机
			    case 1286: {
	                manager = SecurityInfoManager.getInstance();
                    targetIntent.setClass(this, SecurityProtectVerifyCodeActivity.class);
                    // 设置行为：解绑号码
                    bundle = new Bundle();
	                // Unbinding sends the current bound number and the stored level.
	                bundle.putInt("SECURITY_ACTION", 1);
	                // 设定绑定的号码
	                bundle.putString("SECURITY_BIND_MOBILE", manager.getBindMobile());
	                // 原来的级别
	                bundle.putByte("SECURITY_LEVEL", manager.getSecurityLevel());
	                targetIntent.putExtras(bundle);
			        break;
			    }
				// 绑定手机
				case 1287: {
				    targetIntent.setClass(this, BindMobileActivity.class);
					break;
				}
				// 修改保护级别
				case 1288: {
				    manager = SecurityInfoManager.getInstance();
				    targetIntent.setClass(this, SecurityProtectVerifyCodeActivity.class);
				    // 设置行为：修改保护级别
				    bundle = new Bundle();
	                // Unlike unbinding, a level change sends the level selected in the adapter,
	                // not the stored one.
	                bundle.putInt("SECURITY_ACTION", 2);
	                // 设定绑定的号码
	                bundle.putString("SECURITY_BIND_MOBILE", manager.getBindMobile());
	                // 新的级别
	                bundle.putByte("SECURITY_LEVEL", (byte) SecurityLevelAdapter.getSelectedLevel());
	                targetIntent.putExtras(bundle);
					break;
				}
				// 修改紧急联系人
				case 1289: {
                    manager = SecurityInfoManager.getInstance();
                    targetIntent.setClass(this, UrgencyPhoneActivity.class);
                    bundle = new Bundle();
                    // 设定行为类型：修改紧急联系人
                    bundle.putInt("SECURITY_ACTION", 3);
                    // 设定绑定的号码
                    bundle.putString("SECURITY_BIND_MOBILE", manager.getBindMobile());
                    // 保护级别
                    bundle.putByte("SECURITY_LEVEL", (byte) SecurityLevelAdapter.getSelectedLevel());
                    targetIntent.putExtras(bundle);
                    break;
				}
			}
			this.startActivity(targetIntent);
		}
	}
	
	/** 功能描述：进行帐号保护状态 */
	final void refreshState() {
		// Nothing is shown until initData2 has created the model.
		if(this.model != null) {
			if(this.model.isBound()) {
		    	// 绑定的手机号码
		    	String mobile = SecurityInfoManager.getInstance().getBindMobile();
		    	// 保护级别
		    	byte level = (byte)(SecurityInfoManager.getInstance().getSecurityLevel() - 1);
		    	Logger.i("SecurityProtectActivity", "mSecurityLevel:" + level);
		    	this.nonNumLayout.setVisibility(View.GONE);
		    	this.whitNumLayout.setVisibility(View.VISIBLE);
		    	this.bindMobileText.setText(mobile);
		    	// 表示保护级别
		    	this.levelAdapter.setSelectedLevel(level, true);
		    	// 开关为开
		    	this.bindSwitch.setChecked(true);
		    	// The level section is shown only while a number is bound.
		    	this.levelLayout.setVisibility(View.VISIBLE);
			// 未开启帐号保护服务
			} else {
		    	this.nonNumLayout.setVisibility(View.VISIBLE);
		    	this.whitNumLayout.setVisibility(View.GONE);
			    // 开关为关
			    this.bindSwitch.setChecked(false);
			    this.levelLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/** 功能描述：开始显示FAQ */
	final void openFaq() {
		Intent intent = new Intent();
		intent.setClass(this, SecurityFAQDialogActivity.class);
		this.startActivity(intent);	
	}
	
	/**
	 * 功能描述：开始进行验证
	 * @param iVerifyAction 验证的行为
	 */
	final void startVerify(int iVerifyAction) {
		// 启动的目的地
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// 传递行为给验证用的
		bundle.putInt("SECURITY_ACTION", iVerifyAction);
		// 设定目标类别
		intent.setClass(this, IdentityVerifyActivity.class);
		// 设定Extras
		intent.putExtras(bundle);
		// Using the action as request code lets onActivityResult pick the follow-up screen from
		// requestCode alone.
		this.startActivityForResult(intent, iVerifyAction);
	}
	
	/**
	 * 功能描述：按选择的项开始验证 0--修改保护级别 1--修改紧急联系人 其他--不处理
	 */
	final void onVerifyResult(int iResult) {
		// 修改保护级别
		if(iResult == 0) {
			// Choice 0 starts verification for a level change (1288) and choice 1 for an urgency
			// contact change (1289); other values start nothing.
			this.startVerify(1288);
		// 修改紧急联系人
		} else if(iResult == 1) {
			this.startVerify(1289);
		}
		
	}
}
