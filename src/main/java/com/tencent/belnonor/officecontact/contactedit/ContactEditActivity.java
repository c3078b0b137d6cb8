/*
 * An Activity edits an existing contact or creates a new one, with fields for name, title, company
 * and a list of phone numbers. A blank contact id in the launch intent selects create mode;
 * otherwise the contact is read from ContactCache. The activity finds its views first and then
 * builds a ContactEditPresenter, which calls back initView to fill the fields. Save, back and
 * system back all pass a Contact built from the current input to the presenter, which decides
 * whether to save, leave or ask. Through the ContactEditView methods the presenter drives the
 * loading dialog, result dialogs and how the activity finishes.
 */
package com.tencent.belnonor.officecontact.contactedit;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.AppContext;
import app.util4.MainThread2;

import com.tencent.qqpim.officecontact.cloudimport.CloudImportActivity;
import com.tencent.belnonor.officecontact.contactdetail.ui.ContactDetailActivity;
import com.tencent.belnonor.officecontact.contactedit.widget.TelNumEditView;
import com.tencent.belnonor.officecontact.mainpage.ui.OfficeContactMainActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.StringUtil;

import contacts2.Contact;
import contacts2.ContactCache;

import java.util.ArrayList;

import com.tencent.belnonor.R;

public class ContactEditActivity extends Activity implements View.OnClickListener, ContactEditView {
    private static final String TAG = "ContactEditActivity";
    //联系人的contactId
    public static final String EXTRA_DATA = "EXTRA_DATA";
    
    /**
     * Picks which field gets focus on open: 0 name, 1 title, 2 company, 3 a phone number given in
     * EXTRA_CLICK_DATA; if absent it reads as -1 and nothing is focused.
     */
    public static final String EXTRA_CLICK_TYPE = "EXTRA_CLICK_TYPE";
    
    //点击电话号码时传入该号码
    public static final String EXTRA_CLICK_DATA = "EXTRA_CLICK_DATA";

    //启动模式：1、新增联系人，0、编辑已有联系人（传入联系人的contactId）
    private int launchMode = 0;

    private ImageView backButton;
    private ImageView clearNameButton;
    private ImageView clearTitleButton;
    private ImageView clearCompanyButton;
    private TextView saveTextView;
    private EditText nameEdit;
    private EditText titleEdit;
    private EditText companyEdit;
    private TelNumEditView phoneNumbersView;
    private LoadingDialog loadingDialog;
    private ContactEditPresenter presenter;
    private ScrollView scrollView;

    /**
     * Result code set when an existing contact is edited; create mode sets 111 instead.
     */
    public static final int RESULT_CODE = 1011;

    /**
     * Sends no click type, so no field is given focus when the screen opens.
     */
    public static void start(Context context, String contactId) {
        Intent intent = new Intent(context, ContactEditActivity.class);
        intent.putExtra(EXTRA_DATA, contactId);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, String contactId, int requestCode, int dataType, String data) {
        Intent intent = new Intent(activity, ContactEditActivity.class);
        intent.putExtra(EXTRA_DATA, contactId);
        intent.putExtra(EXTRA_CLICK_TYPE, dataType);
        intent.putExtra(EXTRA_CLICK_DATA, data);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Fragment fragment, String contactId, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ContactEditActivity.class);
        intent.putExtra(EXTRA_DATA, contactId);
        // The result goes to the fragment's onActivityResult, not to its activity's.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);

        backButton = findViewById(R.id.back_button);
        clearNameButton = findViewById(R.id.clear_name);
        clearTitleButton = findViewById(R.id.clear_title);
        clearCompanyButton = findViewById(R.id.clear_company);

        saveTextView = findViewById(R.id.save_text);
        nameEdit = findViewById(R.id.name_edit);
        titleEdit = findViewById(R.id.title_edit);
        companyEdit = findViewById(R.id.company_edit);
        phoneNumbersView = findViewById(R.id.tel_num_edit);
        scrollView = findViewById(R.id.scroll_view);

        // The presenter is built only after every findViewById above, because its constructor
        // calls initView right away and initView uses these views.
        String selectId = getIntent().getStringExtra(EXTRA_DATA);
        if (StringUtil.isBlank(selectId)) {
            launchMode = 1;
            presenter = new ContactEditPresenter(this, null);
        } else {
            launchMode = 0;
            Contact c = ContactCache.getInstance().getContact(selectId);
            presenter = new ContactEditPresenter(this, c);
        }

        saveTextView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearNameButton.setOnClickListener(this);
        clearTitleButton.setOnClickListener(this);
        clearCompanyButton.setOnClickListener(this);
        // Each clear button is shown only while its own field has focus.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearNameButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        companyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearCompanyButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearTitleButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });

        // Scrolls to the bottom whenever a number row is added, so the new row is visible.
        phoneNumbersView.setListener(new TelNumEditView.OnNumberAddedListener() {
            @Override
            public void onNumberAdded() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void initView(Contact contact) {
        if (contact != null) {
            nameEdit.setText(contact.name);
            companyEdit.setText(contact.title);
            titleEdit.setText(contact.company);
        }
        
        // Length limits are set after the loaded values are written, so those values are not cut;
        // they cap further typing at 15, 8 and 12 characters.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        companyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // A null list is passed in create mode, when there is no contact.
        phoneNumbersView.setNumbers(contact == null ? null : (ArrayList<String>) contact.phones);
        // Asks for the soft keyboard to be shown when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        //显示软键盘
        int clickType = getIntent().getIntExtra(EXTRA_CLICK_TYPE, -1);
        switch (clickType) {
            case -1:
                break;
            case 0:
                nameEdit.requestFocus();
                nameEdit.setFocusable(true);
                nameEdit.setFocusableInTouchMode(true);
                break;
            case 1:
                titleEdit.requestFocus();
                titleEdit.setFocusable(true);
                titleEdit.setFocusableInTouchMode(true);
                break;
            case 2:
                companyEdit.requestFocus();
                companyEdit.setFocusable(true);
                companyEdit.setFocusableInTouchMode(true);
                break;
            case 3:
                String clickData = getIntent().getStringExtra(EXTRA_CLICK_DATA);
                if (!StringUtil.isBlank(clickData)) {
                    // Focuses the phone row matching the number that was tapped, and only when one
                    // was given.
                    phoneNumbersView.setRequestFocus(clickData);
                }
                break;
        }

    }

    @Override
    public void showLoading() {
        // Does nothing while the activity is finishing, so no dialog is attached to a window that
        // is going away.
        if (isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactEditActivity.class);
        // Not cancelable, so the dialog stays up until dissmissLoading is called from the save
        // callback.
        builder.setSecondaryMessage("保存中").setCancelable(false).setOnCancelListener(new
                DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        loadingDialog = (LoadingDialog) builder.create(3);
        loadingDialog.show();
    }

    @Override
    public void dissmissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * In edit mode the caller gets RESULT_CODE with a boolean extra saying whether the contact
     * changed. In create mode it gets 111, and if the intent has TAG_FROM_CLOUD_IMPORT set, the
     * main office-contact screen is opened before this one closes.
     */
    @Override
    public void finishActivity(boolean contactChaged) {
        switch (launchMode) {
            case 0:
                Intent data = new Intent();
                data.putExtra("RESULT_BOOLEAN_CONTACT_CHANGED", contactChaged);
                setResult(RESULT_CODE, data);
                break;
            case 1:
                setResult(111);
                if (null != getIntent() && getIntent().getBooleanExtra("TAG_FROM_CLOUD_IMPORT", false)) {
                    Intent intent = new Intent(this, OfficeContactMainActivity.class);
                    startActivity(intent);
                }
                break;
        }
        finish();
    }

    @Override
    public void go2ContactDetail(Contact c) {
        ContactDetailActivity.start(this, c.contactId);
    }

    @Override
    public void showBackDialog() {
        // Asks whether to save changes: "保存" saves the current input through the presenter, "不保存"
        // closes with no change, and cancelling just dismisses the dialog and stays on the screen.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, ContactDetailActivity.class);
        builder.setSecondaryMessage("是否保存修改");
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.saveContact(collectInput());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishActivity(false);
            }
        });
        builder.setCentered(true);
        builder.create(2).show();
    }

    /**
     * Called from the add-contact network callback, so building and showing the dialog is posted
     * to the main thread; failCount fills the over-count limit message.
     */
    @Override
    public void showOverCountFailDialog(final int failCount) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ContactEditActivity.this, CloudImportActivity.class);
                builder.setMessageRes(R.string.over_count_message)
                        .setMaxHeight(R.dimen.dialog_max_height)
                        .setOutlined(true)
                        .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setSecondaryMessage(AppContext.context.getString(R.string.over_count_limit, failCount));
                builder.create(8).show();
            }
        });
    }

    /**
     * 返回键点击
     */
    @Override
    public void onBackPressed() {
        // The presenter decides whether to close at once or ask about saving.
        presenter.back(collectInput());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_text) {
            presenter.saveContact(collectInput());
        } else if (view.getId() == R.id.back_button) {
            presenter.back(collectInput());
        } else if (view.getId() == R.id.clear_name) {
            nameEdit.setText("");
        } else if (view.getId() == R.id.clear_title) {
            titleEdit.setText("");
        } else if (view.getId() == R.id.clear_company) {
            companyEdit.setText("");
        }
    }

    /**
     * Builds a new Contact from the current field values and phone rows; the presenter compares it
     * with the loaded contact and may copy its fields into that contact.
     */
    private Contact collectInput() {
        Contact c = new Contact();
        c.company = titleEdit.getText().toString();
        c.name = nameEdit.getText().toString();
        c.title = companyEdit.getText().toString();
        c.phones = phoneNumbersView.getNumbers();

        return c;
    }

    public void showConfirmSaveDialog() {
    }
}
