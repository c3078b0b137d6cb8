/*
 * Handles the first step of creating an account or resetting a password by phone: the user picks a
 * country code, enters a number and ticks the agreement. Next checks that both values are present
 * and replaces this fragment with RegMobileSetPwdFragment. Country selection runs through
 * FragmentHandler messages. A button click shows the picker dialog, and the dialog's choice or
 * typed code comes back through selectCountry or setCountryCode. The next button's enabled state
 * is recomputed from the account text and the checkbox whenever either one changes.
 */
package com.tencent.belnonor.apps.login.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.BtnLayout;
import com.tencent.qqpim.ui.components.CountryCodePicker;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.belnonor.ui.object.CountryCodeItem;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

import ui.fragments.FragmentNavigator;

import common.display.StatusBarUtil2;

import com.tencent.wscl.wslib.platform.PlatformInfo;

public class RegMobileFragment extends Fragment {

	private EditText accountEdit;
	private Button nextButton;
	private CheckBox agreeCheck;
	private BtnLayout countryCodeButton = null;
	private CountryCodePicker countryPicker = null;
	
	private final FragmentHandler handler = new FragmentHandler(this);
	/**
	 * Picks the top bar title in onCreateView: the create-account text when true, the
	 * forgot-password text otherwise; the no-argument constructor leaves it false.
	 */
	boolean createMode = false;
	
	public RegMobileFragment(){
	}
	
	public RegMobileFragment(boolean createMode) {
		this.createMode = createMode;
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Only presence is checked here: any non-empty phone text with a non-empty area code
			// moves on to the password step carrying both values.
			if(id == R.id.fragment_reg_mobile_btn_next){
				String areaCode = countryCodeButton.getValue();
				String phoneNumber = accountEdit.getText().toString();
				if(areaCode == null || areaCode.length() <= 0){
					ToastUtil.showToastByResId(R.string.str_mobileregister_areacodetip, 1);
					return;
				}
				if(phoneNumber.length() <= 0){
					ToastUtil.showToastByResId(R.string.str_mobileregister_wrong_phone_num, 1);
					return;
				}
				
				Fragment next = new RegMobileSetPwdFragment(areaCode, phoneNumber);
				FragmentNavigator.replaceFragment(RegMobileFragment.this, next);
			} else if(id == R.id.fragment_reg_mobile_agreement){
				openAgreement();
			} else if (id == R.id.left_edge_image_relative) {
				if(null == getActivity()) return;
				getActivity().onBackPressed();
			}
		}
		
		private void openAgreement(){
			if(null == getActivity()) return;
			Bundle bundle = new Bundle();
			bundle.putString("url", "https://tool.example/j/agreement?id=26");
			BelnoNorWebViewActivity.jumpToMe(getActivity().getApplicationContext(), bundle);
		}
	};
	
	/**
	 * Shared by the account field and the agreement checkbox; the next button is enabled only when
	 * the field has text and the box is checked, so unticking disables it again.
	 */
	private final TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            final boolean enabled = accountEdit != null && accountEdit.getText().length() > 0
                    && agreeCheck != null && agreeCheck.isChecked()
                    ;
            
            if (nextButton != null) {
                nextButton.setEnabled(enabled);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {            
        }
	};
	
	/**
	 * Re-runs the account watcher so ticking or unticking the agreement updates the next button at
	 * once.
	 */
	private CompoundButton.OnCheckedChangeListener agreeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            accountWatcher.afterTextChanged(accountEdit.getText());
        }
    };
	
    /**
     * Called from the handler with the clicked widget id; other ids and a hidden fragment are
     * ignored. The button's current text is given to the picker before the dialog is built, and
     * visibility is checked again right before showing.
     */
    private void showCountryPicker(int id) {
        if(id != R.id.fragment_reg_mobile_btn_country_code || !isVisible()){
            return;
        }
        String value = countryCodeButton.getText();
        countryPicker.setCurrentCode(value);
        Dialog d = countryPicker.createDialog(getActivity(), handler, getActivity());
        if(isVisible()){
            d.show();
        }
    }
	
	/**
	 * Applies picker entry index to the country button: the entry name becomes the shown text and
	 * the digits after "(+" become the value used as area code.
	 */
	private void selectCountry(int index) {
		if (countryCodeButton==null)
			return;
		try {
			// An index outside the loaded list throws here and is only printed, leaving the button
			// unchanged.
			CountryCodeItem item = countryPicker.items.get(index);
			String text = item.getName(); //如 中国(重庆市) (+86)
			countryCodeButton.setText(text);
			item.setChecked(true);
			
			//设置 countryCodeButton 的文字
			int start = text.indexOf("(+");
			// For the sample name above, indexOf skips the first bracket and finds " (+86)", so
			// substring(start + 2, length - 1) drops "(+" and the closing ")" and stores the value
			// 86.
			countryCodeButton.setText(text);
			//设置 countryCodeButton 的数字
			countryCodeButton.setValue(text.substring(start+2,text.length()-1));
			
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a code typed into the picker: for 86 the button shows "+86" and holds the value
	 * "86".
	 */
	private void setCountryCode(Object object) {
        if (countryCodeButton==null)
            return;
        try {
            countryCodeButton.setText("+" +object);
            countryCodeButton.setValue(String.valueOf(object));
        } catch(Exception e){
            e.printStackTrace();
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_reg_mobile, container, false);
        AndroidLTopbar topbar = (AndroidLTopbar) view.findViewById(R.id.fragment_reg_mobile_topbar);
        topbar.setTitleText(createMode ? R.string.login_mobile_create : R.string.forget_pwd);
		topbar.setLeftImageView(true, clickListener, R.drawable.topbar_back_def);
		
		accountEdit = (EditText)view.findViewById(R.id.fragment_reg_mobile_account);
		accountEdit.addTextChangedListener(accountWatcher);
		
		nextButton = (Button)view.findViewById(R.id.fragment_reg_mobile_btn_next);
		nextButton.setOnClickListener(clickListener);
		
		agreeCheck = (CheckBox)view.findViewById(R.id.fragment_reg_mobile_agree);
		agreeCheck.setOnCheckedChangeListener(agreeListener);
		
		this.countryCodeButton = (BtnLayout) view.findViewById(R.id.fragment_reg_mobile_btn_country_code);
		// Clicks on the country button are sent to the handler with this id, which reaches
		// showCountryPicker through msg.arg1.
		this.countryCodeButton.setClickHandler(handler, R.id.fragment_reg_mobile_btn_country_code);
		this.countryPicker = new CountryCodePicker();
		this.countryPicker.load();
		// The picker must be loaded before this call; its first entry becomes the default country.
		selectCountry(0);
		
		PatchedTextView agreement = (PatchedTextView) view.findViewById(R.id.fragment_reg_mobile_agreement);
		String statement = getString(R.string.str_mobileregister_statement);
		SpannableString ss = new SpannableString(statement);
        // The whole statement is underlined, and the view as a whole is clickable and opens the
        // agreement page through clickListener.
        ss.setSpan(new UnderlineSpan(), 0, statement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
		agreement.setText(ss);	
		agreement.setOnClickListener(clickListener);

        // On SDK 19 and later a view from StatusBarUtil2 colored status_bar_bg is added to
        // ll_block.
        if (PlatformInfo.getSdkVersion() >= 19 ) {
            View mStatusBarView = StatusBarUtil2.createStatusBarView(getActivity(), getResources().getColor(R.color.status_bar_bg));
            LinearLayout llBlock = (LinearLayout) view.findViewById(R.id.ll_block);
            llBlock.addView(mStatusBarView);
        }
		
		return view;
	}
	
    /**
     * Holds the fragment weakly so queued messages do not keep it alive; a message that arrives
     * after it is collected is dropped. arg1 carries a widget id or list index, and obj carries an
     * entered code.
     */
    private static final class FragmentHandler extends Handler {
        private WeakReference<RegMobileFragment> fragmentRef;

        FragmentHandler(RegMobileFragment fragment) {
            this.fragmentRef = new WeakReference<RegMobileFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RegMobileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                // widget click
                case 36867:
                    fragment.showCountryPicker(msg.arg1);
                    break;
                // country picked from the list
                case 12296:
                    fragment.selectCountry(msg.arg1);
                    break;
                // country code entered
                case 12298:
                    fragment.setCountryCode(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
		
	
}
