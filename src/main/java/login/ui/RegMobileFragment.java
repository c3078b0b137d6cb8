/*
 * First step of registering or binding a phone number. The user picks a country or region, types
 * the number and ticks the agreement box; the next button then passes the dial code and the number
 * to RegMobileSetPwdFragment. Country choice runs through RegMobileHandler, which both the country
 * BtnLayout and the CarrierPicker dialog receive. Its message codes open the dialog, apply a
 * picked list index, or apply a bare code. The BtnLayout's value holds the dial code, while its
 * text holds the shown label.
 */
package login.ui;

import app.util.AppInfo;

import common.display.FragmentUtil;
import common.display.StatusBarUtil2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.PatchedTextView;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;

import com.tencent.belnonor.ui.components.BtnLayout;
import login.ui.component.CarrierItem;
import login.ui.component.CarrierPicker;

/**
 * 使用手机注册帐号，第一步：输入手机号
 */
public class RegMobileFragment extends Fragment {
    private EditText phoneInput;
    private Button nextButton;
    private CheckBox agreeCheckBox;

    /**
     * Back, next and agreement-link clicks are told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == com.tencent.belnonor.R.id.left_edge_image_relative) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().onBackPressed();

            } else if (id == com.tencent.belnonor.R.id.reg_mobile_next) {
                // countryLayout's value is the dial code set by selectCountryCode or
                // showCountryCode, not the label.
                String countryCode = countryLayout.getValue();
                String mobile = phoneInput.getText().toString();
                // Checks the country first, then the number. Each failure shows a toast and stays
                // on this screen; the number's format is not checked here.
                if (countryCode == null || countryCode.length() <= 0) {
                    ToastUtil.showToastByResId(com.tencent.belnonor.R.string.reg_select_country_hint, Toast.LENGTH_LONG);
                    return;
                }
                if (mobile.length() <= 0) {
                    ToastUtil.showToastByResId(com.tencent.belnonor.R.string.reg_mobile_empty, Toast.LENGTH_LONG);
                    return;
                }

                // Passes the dial code and the number as the two constructor arguments; the next
                // screen stores them under the keys mobile and password.
                FragmentUtil.replaceFragment(RegMobileFragment.this, new RegMobileSetPwdFragment(countryCode, mobile));
            } else if (id == com.tencent.belnonor.R.id.reg_agreement_link) {
                openAgreement();
            }
        }


        private void openAgreement() {
            if (getActivity() == null) {
                return;
            }
            try {
                String prifileUrl = "https://agreement.example/j/agreement?id=26";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prifileUrl));
                // Opens the agreement page in whichever app handles the view intent. A failure,
                // such as no matching app, is caught and only printed.
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    };

    /**
     * Enables next only when the number field is non-empty and the agreement box is ticked. The
     * null checks cover calls made before the views are bound.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            boolean isNext = phoneInput != null && phoneInput.getText().length() > 0
                    && agreeCheckBox != null && agreeCheckBox.isChecked();
            if (nextButton != null) {
                nextButton.setEnabled(isNext);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reuses the text watcher, so ticking or unticking the box recomputes the button state
            // from the current number.
            inputWatcher.afterTextChanged(phoneInput.getText());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.tencent.belnonor.R.layout.fragment_reg_mobile, container, false);
        AndroidLTopbar androidLTopbar = (AndroidLTopbar) rootView.findViewById(com.tencent.belnonor.R.id.reg_mobile_topbar);
        // bindMode only switches the title between binding and registration.
        androidLTopbar.setTitleText(bindMode?com.tencent.belnonor.R.string.mobile_bind_title:com.tencent.belnonor.R.string.mobile_register_title);
        androidLTopbar.setStyle(4);
        androidLTopbar.setBackClickListener(clickListener);
        phoneInput = (EditText) rootView.findViewById(com.tencent.belnonor.R.id.reg_mobile_input);
        phoneInput.addTextChangedListener(inputWatcher);
        nextButton = (Button) rootView.findViewById(com.tencent.belnonor.R.id.reg_mobile_next);
        nextButton.setOnClickListener(clickListener);

        agreeCheckBox = (CheckBox) rootView.findViewById(com.tencent.belnonor.R.id.reg_agree_checkbox);
        agreeCheckBox.setOnCheckedChangeListener(checkedListener);


        countryLayout = (BtnLayout) rootView.findViewById(com.tencent.belnonor.R.id.reg_select_country);
        // The layout gets the handler and its own id; showCountryDialog acts only when a message
        // carries this id.
        countryLayout.setHandler(handler, com.tencent.belnonor.R.id.reg_select_country);


        // Carriers are loaded before selectCountryCode(0), which preselects the first entry and
        // its dial code. countryLayout must already be bound, or that call does nothing.
        countrySelector = new CarrierPicker();
        countrySelector.loadCarriers();
        selectCountryCode(0);

        PatchedTextView agreementControl = (PatchedTextView) rootView.findViewById(com.tencent.belnonor.R.id.reg_agreement_link);
        String s = getString(com.tencent.belnonor.R.string.reg_agreement);//用户协议
        SpannableString spanString = new SpannableString(s);
        // Underlines the whole agreement text so it reads as a link; clicks on it go through
        // clickListener.
        spanString.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementControl.setText(spanString);
        agreementControl.setOnClickListener(clickListener);


        if (AppInfo.getSdkVersion() >= 19) {
            View statusBar = StatusBarUtil2.createStatusBarView(getActivity(),getResources().getColor(com.tencent.belnonor.R.color.status_bar_bg));
            ((LinearLayout) rootView.findViewById(com.tencent.belnonor.R.id.reg_mobile_root)).addView(statusBar);
        }


        return rootView;
    }

    //绑定帐号时，是否是绑定模式
    boolean bindMode = false;
    @SuppressLint("ValidFragment")
    public RegMobileFragment(boolean b) {
        this.bindMode = b;
    }

    public RegMobileFragment() {
    }


    //---region---用户国籍
    //用户所属国家或地区
    private BtnLayout countryLayout = null;

    private CarrierPicker countrySelector = null;

    /**
     * Created with the fragment, so it exists before onCreateView wires it into the layout and the
     * picker.
     */
    private final RegMobileHandler handler = new RegMobileHandler(this);

    //点击按钮后显示选择框
    private void showCountryDialog(int Id) {
        // Acts only for the country layout's id and only while the fragment is visible. Visibility
        // is checked again after the dialog is built.
        if (com.tencent.belnonor.R.id.reg_select_country == Id && this.isVisible()) {
            String carrierName = countryLayout.getText();
            // Preselects the entry that matches the label shown now, so the dialog opens on the
            // current choice.
            countrySelector.selectCarrier(carrierName);
            Dialog countryDialog = countrySelector.createDialog(getActivity(), handler, getActivity());
            if (isVisible()) {
                countryDialog.show();
            }
        }
    }

    //选择框中选择国籍后回调
    private void selectCountryCode(int location) {
        if (this.countryLayout != null) {
            try {
                // location indexes countrySelector.carriers. An out-of-range index throws before
                // anything changes, and the exception is caught and printed.
                CarrierItem carrier = countrySelector.carriers.get(location);
                String carrierName = carrier.getLabel();
                countryLayout.setText(carrierName);
                //自动设置到该国家
                carrier.setChecked(true);

                String show = carrierName;
                countryLayout.setText(show);

                //自动设置该国的区号
                int leftBracket = carrierName.indexOf("(+");
                // Takes the characters between "(+" and the last character: a label "Country(+44)"
                // gives 44. If the label has no "(+", indexOf returns -1 and the value becomes the
                // label without its first and last characters.
                countryLayout.setValue(carrierName.substring(leftBracket + 2, carrierName.length() - 1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showCountryCode(Object countryCode) {
        if (this.countryLayout != null) {
            try {
                // The text shows the code with a plus sign and the value keeps it bare: 44 gives
                // "+44" and "44".
                countryLayout.setText("+" + countryCode);
                countryLayout.setValue("" + countryCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //---endregion---

    private static final class RegMobileHandler extends Handler {
        /**
         * Weak so pending picker messages do not keep a destroyed fragment alive.
         */
        private WeakReference<RegMobileFragment> fragmentRef;

        RegMobileHandler(RegMobileFragment fragment) {
            super();
            fragmentRef = new WeakReference<RegMobileFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RegMobileFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Routes by message code: one applies a list index from arg1, one opens the dialog for
            // the view id in arg1, and one applies a code from obj. Unknown codes are ignored.
            switch (msg.what) {
                case 12296:
                    fragment.selectCountryCode(msg.arg1);
                    break;
                case 36867:
                    fragment.showCountryDialog(msg.arg1);
                    break;
                case 12298:
                    fragment.showCountryCode(msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
