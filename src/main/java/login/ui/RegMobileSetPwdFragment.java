/*
 * Second step of phone registration: the user types a password twice. Once both fields hold text,
 * the next button checks the password with AccountValidator, checks that both entries match, and
 * moves to RegMobileVerifyFragment. It passes along the two values from the first step plus the
 * new password. Those two values are kept in the fragment arguments so they survive recreation
 * through the no-argument constructor. Each field has a clear button that shows only while that
 * field has focus.
 */
package login.ui;

import account.AccountValidator;

import app.util.AppInfo;

import common.display.FragmentUtil;
import common.display.StatusBarUtil2;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.ToastUtil;

/**
 * 使用手机注册帐号 第二步：输入新密码
 */
public class RegMobileSetPwdFragment extends Fragment {


    /**
     * Filled from the first step: RegMobileFragment passes the dial code as mobile and the typed
     * phone number as password.
     */
    private String mobile;
    private String password;

    /**
     * Used by the framework on recreation; both fields are read back from the arguments in
     * onCreateView.
     */
    public RegMobileSetPwdFragment() {

    }

    /**
     * Copies both values into the arguments under the keys that onCreateView reads back.
     */
    public RegMobileSetPwdFragment(String mobile, String password) {
        this.mobile = mobile;
        this.password = password;
        Bundle args = new Bundle();
        args.putString("mobile", mobile);
        args.putString("password", password);
        setArguments(args);
    }

    private EditText passwordInput = null;
    private EditText confirmInput = null;
    private Button nextButton;
    private View clearPasswordButton = null;
    private View clearConfirmButton = null;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == com.tencent.belnonor.R.id.left_edge_image_relative) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();

            } else if (id == com.tencent.belnonor.R.id.reg_pwd_next) {
                submitPassword();
            } else if (id == com.tencent.belnonor.R.id.reg_pwd_clear) {
                // Empties the field and returns focus to it for retyping.
                passwordInput.setText("");
                passwordInput.requestFocus();
            } else if (id == com.tencent.belnonor.R.id.reg_pwd_confirm_clear) {
                confirmInput.setText("");
                confirmInput.requestFocus();
            }
        }
    };

    private final TextWatcher inputWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {

            // Only checks that both fields hold text; the real checks wait for submitPassword.
            boolean isNext = passwordInput.getText().length() > 0 && confirmInput.getText().length() > 0;

            if (isNext) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };

    private void submitPassword() {
        String pwd = passwordInput.getText().toString();
        String pwd2 = confirmInput.getText().toString();

        // Validity is checked before the match, so an invalid password is reported as invalid even
        // when the two entries differ.
        if (!AccountValidator.isValidPassword(pwd)) {
            ToastUtil.showToastByResId(com.tencent.belnonor.R.string.reg_pwd_invalid, Toast.LENGTH_LONG);
            return;
        }

        if (!pwd.equals(pwd2)) {
            ToastUtil.showToastByResId(com.tencent.belnonor.R.string.reg_pwd_mismatch, Toast.LENGTH_LONG);
            return;
        }

        // Passes the two first-step values and the confirmed password. The field password still
        // holds the first-step value, not pwd.
        FragmentUtil.replaceFragment(this, new RegMobileVerifyFragment(mobile, password, pwd));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(com.tencent.belnonor.R.layout.fragment_reg_mobile_set_pwd, container, false);
        // Restores the first-step values after recreation; without arguments, both fields stay
        // null.
        if (getArguments() != null) {
            mobile = getArguments().getString("mobile");
            password = getArguments().getString("password");
        }
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) rootView.findViewById(com.tencent.belnonor.R.id.reg_pwd_topbar);
        androidLTopbar.setTitleText(com.tencent.belnonor.R.string.mobile_bind_title);

        androidLTopbar.setStyle(4);
        androidLTopbar.setBackClickListener(clickListener);
        nextButton = (Button) rootView.findViewById(com.tencent.belnonor.R.id.reg_pwd_next);
        nextButton.setOnClickListener(clickListener);

        passwordInput = (EditText) rootView.findViewById(com.tencent.belnonor.R.id.reg_pwd_input);
        passwordInput.addTextChangedListener(inputWatcher);

        confirmInput = (EditText) rootView.findViewById(com.tencent.belnonor.R.id.reg_pwd_confirm_input);
        confirmInput.addTextChangedListener(inputWatcher);

        clearConfirmButton = rootView.findViewById(com.tencent.belnonor.R.id.reg_pwd_confirm_clear);
        clearPasswordButton = rootView.findViewById(com.tencent.belnonor.R.id.reg_pwd_clear);

        clearConfirmButton.setOnClickListener(clickListener);
        clearPasswordButton.setOnClickListener(clickListener);


        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each clear button is visible only while its field has focus.
                if (hasFocus)
                    clearPasswordButton.setVisibility(View.VISIBLE);
                else
                    clearPasswordButton.setVisibility(View.GONE);
            }
        });

        confirmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    clearConfirmButton.setVisibility(View.VISIBLE);
                else
                    clearConfirmButton.setVisibility(View.GONE);
            }
        });

        if (AppInfo.getSdkVersion() >= 19) {
            View statusBar = StatusBarUtil2.createStatusBarView(getActivity(),getResources().getColor(com.tencent.belnonor.R.color.status_bar_bg));
            ((LinearLayout) rootView.findViewById(com.tencent.belnonor.R.id.reg_pwd_root)).addView(statusBar);
        }

        return rootView;
    }
}
