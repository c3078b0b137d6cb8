/*
 * Handles the password step of phone registration. It receives the area code and phone number from
 * the previous step and collects a password typed twice. Next is enabled once both fields have
 * text. Submitting checks the first entry with AccountValidator and that both match, then replaces
 * this fragment with RegMobileVerifyFragment carrying area code, number and password. Each field's
 * clear button is visible only while that field has focus.
 */
package com.tencent.belnonor.apps.login.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.ToastUtil;

import ui.fragments.FragmentNavigator;

import common.display.StatusBarUtil2;

import account.AccountValidator;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class RegMobileSetPwdFragment extends Fragment {
	private Button nextButton;
    private EditText pwdEdit = null;
    private EditText pwdAgainEdit = null;
    private View clearPwdButton = null;
    private View clearPwdAgainButton = null;
    
    private String areaCode;
    private String phoneNumber;
    
	/**
	 * After re-creation through this constructor, areaCode and phoneNumber are read back from the
	 * arguments in onCreateView.
	 */
	public RegMobileSetPwdFragment(){
		
	}
	
	/**
	 * The values also go into the arguments under the keys onCreateView reads, so a copy rebuilt
	 * through the no-argument constructor gets them back.
	 */
	public RegMobileSetPwdFragment(String areaCode, String phoneNumber){
		this.areaCode = areaCode;
		this.phoneNumber = phoneNumber;
		Bundle args = new Bundle();
		args.putString("areaCode", areaCode);
		args.putString("phoneNumber", phoneNumber);
		setArguments(args);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fragment_reg_mobile_set_pwd_next:
				submitPassword();
				break;
			
			case R.id.left_edge_image_relative:
				if(null == getActivity()) return;
				getActivity().onBackPressed();
				break;
			
			case R.id.register_pwd_clean_pwd:
				pwdEdit.setText("");
	            pwdEdit.requestFocus();
	            break;

	        case R.id.register_pwd_clean_pwd_again:
	            pwdAgainEdit.setText("");
	            pwdAgainEdit.requestFocus();
	            break;
	        default:
	            break;
			}
		}
	};
	
	 /**
	  * Only the first entry is run through the validator; if it fails, that message is shown and a
	  * mismatch with the second entry is never reported.
	  */
	 private void submitPassword() {
		 final String pwdStr = pwdEdit.getText().toString();
         final String reapeatPwdStr = pwdAgainEdit.getText().toString();
         if (!AccountValidator.isValidPassword(pwdStr)) {
        	 ToastUtil.showToastByResId(R.string.str_err_pwd_err, 1);
        	 return;
         }
         if(!pwdStr.equals(reapeatPwdStr)){
        	 ToastUtil.showToastByResId(R.string.str_err_two_pwd_dif, 1);
        	 return;
         }
         
         Fragment next = new RegMobileVerifyFragment(areaCode, phoneNumber, pwdStr);
		 FragmentNavigator.replaceFragment(RegMobileSetPwdFragment.this, next);
	 }
	
	/**
	 * Attached to both fields; the next button is enabled only while both have text, without
	 * comparing them, which submitPassword does.
	 */
	private final TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (pwdEdit.getText().length() > 0 
            		&& pwdAgainEdit.getText().length() > 0
            		) {
                nextButton.setEnabled(true);
            } else {
            	nextButton.setEnabled(false);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {            
        }
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reg_mobile_set_pwd, container, false);
		// The arguments win over the constructor fields; both hold the same values when the
		// two-argument constructor was used.
		if (getArguments() != null) {
			areaCode = getArguments().getString("areaCode");
			phoneNumber = getArguments().getString("phoneNumber");
		}
		
		AndroidLTopbar topbar = (AndroidLTopbar) view.findViewById(R.id.create_new_account_topbar);
        topbar.setTitleText(R.string.login_mobile_create);
        topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
			
		nextButton = (Button)view.findViewById(R.id.fragment_reg_mobile_set_pwd_next);
		nextButton.setOnClickListener(clickListener);
		
		pwdEdit = (EditText) view.findViewById(R.id.et_pwd_first);
        pwdEdit.addTextChangedListener(pwdWatcher);
        
        pwdAgainEdit = (EditText) view.findViewById(R.id.et_pwd_second);
        pwdAgainEdit.addTextChangedListener(pwdWatcher);
        
        clearPwdAgainButton = view.findViewById(R.id.register_pwd_clean_pwd_again);
        clearPwdButton = view.findViewById(R.id.register_pwd_clean_pwd);
        
        clearPwdAgainButton.setOnClickListener(clickListener);
        clearPwdButton.setOnClickListener(clickListener);
        
        // Shows the clear button only while this field is focused; the clear click keeps it
        // visible by requesting focus again after emptying the text, which also disables next
        // through the watcher.
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearPwdButton.setVisibility(View.VISIBLE);
                } else {
                    clearPwdButton.setVisibility(View.GONE);
                }
            }
        });

        pwdAgainEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearPwdAgainButton.setVisibility(View.VISIBLE);
                } else {
                    clearPwdAgainButton.setVisibility(View.GONE);
                }
            }
        });
        // On SDK 19 and later a view from StatusBarUtil2 colored status_bar_bg is added to the top
        // block.
        if (PlatformInfo.getSdkVersion() >= 19 ) {
            View mStatusBarView = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            LinearLayout llBlock = (LinearLayout) view.findViewById(R.id.craete_account_block);
            llBlock.addView(mStatusBarView);
        }
		return view;		
	}
	
}
