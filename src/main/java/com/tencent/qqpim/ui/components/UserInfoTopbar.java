/*
 * Top bar view that inflates user_info_topbar into itself and sets its background colour. Each
 * constructor calls initView, so it looks the same whether built in code or inflated from XML.
 */
package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.tencent.qqpim.R;

/**
 * 用户信息顶栏
 */
@SuppressWarnings("deprecation")
public class UserInfoTopbar extends RelativeLayout{

	public UserInfoTopbar(Context context) {
		super(context);
		initView();
	}

	public UserInfoTopbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public UserInfoTopbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}	
	
	private void initView(){
		LayoutInflater.from(getContext()).inflate(
				R.layout.user_info_topbar, this, true);
		// Resources.getColor(int) is deprecated, which is why the class suppresses deprecation
		// warnings.
		setBackgroundColor(getResources().getColor(R.color.topbar_custome_not_selected));
	}
}
