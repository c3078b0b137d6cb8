/*
 * Shows one contact's name, company, title, phone numbers, tags and call memos, and passes user
 * actions to ContactDetailPresenter, which is built with this activity as its ContactDetailView.
 * onCreate wires the views and two adapters and reads the contact string from EXTRA_DATA. If that
 * string is blank, it finishes before any presenter exists; otherwise it creates the presenter and
 * loads memos. Results for REQUEST_CODE come back to onActivityResult, which reloads the contact
 * or the memos when the returned flag reports a change. Back and top-bar back both go through
 * finishActivity, which sets a result when the presenter reports deletion.
 */
package com.tencent.belnonor.officecontact.contactdetail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.officecontact.contactdetail.data.CallMemoWrapperItem;
import com.tencent.belnonor.officecontact.ui.TagsBarView;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

import app.util4.ToastHelper;
import common.display.StatusBarUtil2;
import contact.detail.ContactDetailPresenter;
import contacts2.Contact;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.R;

public class ContactDetailActivity extends Activity implements View.OnClickListener, ContactDetailView {
    private static final String TAG = "ContactDetailActivity";
    /**
     * Boolean extra read from returned intents. True means the opened screen changed something.
     */
    public static final String RESULT_BOOLEAN_CONTACT_CHANGED = "RESULT_BOOLEAN_CONTACT_CHANGED";
    /**
     * Intent key for the contact string. onCreate closes the screen if the value is missing or
     * blank.
     */
    public final static String EXTRA_DATA = "EXTRA_DATA";
    public static final int RESULT_CODE = 1001;
    /**
     * onActivityResult acts only on this request code. Other codes get only the super call.
     */
    public final static int REQUEST_CODE = 1000;
    private RecyclerView memoList;
    private RecyclerView tagList;

    private ContactDetailPresenter presenter;
    private TextView nameView;
    private TextView positionView;
    private TextView departmentView;
    private TagsBarView tagsBar;
    private TextView addMemoButton;
    private ImageView deleteButton;
    private RelativeLayout editLayout;
    private TextView memoTitleView;
    private AndroidLTopbar topBar;
    private CallMemoAdapter memoAdapter;
    private PhoneNumberAdapter tagAdapter;
    private ImageView addTagButton;
    private TextView tagCountView;
    private LoadingDialog loadingDialog;

    /**
     * Opens the screen without expecting a result.
     */
    public static void start(Context context, String contactGe) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra(EXTRA_DATA, contactGe);
        context.startActivity(intent);
    }

    /**
     * Opens the screen for a result. The caller gets result 111 when finishActivity finds the
     * contact deleted.
     */
    public static void startForResult(Activity activity, String contactGe, int requestCode) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.putExtra(EXTRA_DATA, contactGe);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the intent from the fragment's host activity, but starts it through the fragment so
     * the result goes to that fragment.
     */
    public static void startForResult(Fragment fragment, String contactGe, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ContactDetailActivity.class);
        intent.putExtra(EXTRA_DATA, contactGe);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // Results 1011 and 1021 are handled the same way: the flag is passed to
            // presenter.setDeleted, so a later result carrying false passes false. The contact is
            // reloaded only when the flag is true.
            if (resultCode == 1011 && data != null) {
                boolean isContactChanged = data.getBooleanExtra(RESULT_BOOLEAN_CONTACT_CHANGED, false);
                if (presenter != null) {
                    presenter.setDeleted(isContactChanged);
                }
                if (isContactChanged) {
                    presenter.loadContact();
                }
            }
            if (resultCode == 1021 && data != null) {
                boolean isContactChanged = data.getBooleanExtra(RESULT_BOOLEAN_CONTACT_CHANGED, false);
                if (presenter != null) {
                    presenter.setDeleted(isContactChanged);
                }
                if (isContactChanged) {
                    presenter.loadContact();
                }
            }
            // Result 1031 only reloads memos and leaves the deleted state alone.
            if (resultCode == 1031 && data != null) {
                boolean isContactChanged = data.getBooleanExtra(RESULT_BOOLEAN_CONTACT_CHANGED, false);
                if (isContactChanged) {
                    presenter.loadCallMemos();
                }
            }
        }
    }

    @Override
    public void finishActivity() {
        // When the presenter does not report deletion, no result is set, so the caller receives
        // Android's default RESULT_CANCELED.
        if (presenter.isDeleted()) {
            setResult(111);
        }
       finish();
    }

    @Override
    public void onBackPressed() {
       // Routing back through finishActivity makes sure the deletion result is set on this exit
       // too.
       finishActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);

        setContentView(R.layout.activity_contact_detail);
        topBar = findViewById(R.id.topbar);
        memoList = findViewById(R.id.call_memo_list);
        tagList = findViewById(R.id.phone_list);
        nameView = findViewById(R.id.name);
        positionView = findViewById(R.id.company);
        departmentView = findViewById(R.id.title);
        addMemoButton = findViewById(R.id.add_call_memo);
        tagsBar = findViewById(R.id.tags_bar);
        editLayout = findViewById(R.id.tag_layout);
        deleteButton = findViewById(R.id.delete);
        memoTitleView = findViewById(R.id.call_memo_title);
        tagCountView = findViewById(R.id.tag_count);
        addTagButton = findViewById(R.id.add_phone);

        addTagButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        editLayout.setOnClickListener(this);
        addMemoButton.setOnClickListener(this);
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // A stroke width with FILL_AND_STROKE thickens the glyphs drawn by this paint, giving a
        // bold look without changing the typeface.
        memoTitleView.getPaint().setStrokeWidth(0.8f);
        memoTitleView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);

        // The adapter starts empty, so it shows its add placeholder until initCallMemoView
        // supplies memos. Tapping a memo edits it, and tapping the placeholder adds one.
        memoAdapter = new CallMemoAdapter(this, new ArrayList<CallMemoWrapperItem>(), new CallMemoAdapter.CallMemoActionListener() {
            @Override
            public void onClick(CallMemoWrapperItem item, View view) {
                presenter.editCallMemo(ContactDetailActivity.this, item);
            }

            @Override
            public void onAddClick(View v) {
                presenter.addCallMemo(ContactDetailActivity.this);
                // This count ID differs from the one the add_call_memo button reports, so the two
                // ways of adding a memo are counted apart.
                SoftUseUploadController.reportCount(38085, false);
            }
        });
        // Tapping a phone row calls that number. Tapping the number itself opens edit mode 3 with
        // that number.
        tagAdapter = new PhoneNumberAdapter(this, new ArrayList<>(), new PhoneNumberAdapter.PhoneNumberListener() {
            @Override
            public void onItemClick(String number) {
                presenter.makeCall(ContactDetailActivity.this, number);
            }

            @Override
            public void onNumberClick(String number) {
                presenter.editContact(ContactDetailActivity.this, 3, number);
            }
        });

        LinearLayoutManager memoListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        memoList.setAdapter(memoAdapter);
        memoList.setLayoutManager(memoListLayoutManager);

        LinearLayoutManager tagLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        tagList.setAdapter(tagAdapter);
        tagList.setLayoutManager(tagLayoutManager);

        final String geString = getIntent().getStringExtra(EXTRA_DATA);
        // Leaving before the presenter is built means no memo load is attempted for a missing
        // contact.
        if (StringUtil.isBlank(geString)) {
            ToastHelper.showToast("数据丢失");
            finish();
            return;
        }
        presenter = new ContactDetailPresenter(this, geString);
        // Only the memos are requested here. The contact fields fill in when initView is called.
        presenter.loadCallMemos();
    }

    @Override
    public void initView(Contact contact) {
        if (contact != null) {
            // Names longer than 15 characters keep 14 and gain "...". A 20-character name
            // therefore shows as 17 characters.
            String name = StringUtil.isBlank(contact.name) ? "未命名" : contact.name;
            if (name.length() > 15) {
                name = name.substring(0, 14) + "...";
            }
            nameView.setText(name);
            nameView.setOnClickListener(this);
            nameView.getPaint().setStrokeWidth(0.8f);
            nameView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
            departmentView.setTextColor(0xFF000000);
            positionView.setTextColor(0xFF000000);
            // positionView shows the company. It is cut to 11 characters plus "..." when longer
            // than 12.
            String position = StringUtil.isBlank(contact.company) ? getString(R.string.company_empty) : contact.company;
            if (position.length() > 12) {
                position = position.substring(0, 11) + "...";
            }
            positionView.setText(position);
            // departmentView shows the title. It is cut to 7 characters plus "..." when longer
            // than 8.
            String department = StringUtil.isBlank(contact.title) ? getString(R.string.title_empty) : contact.title;
            if (department.length() > 8) {
                department = department.substring(0, 7) + "...";
            }
            departmentView.setText(department);
            positionView.setOnClickListener(this);
            departmentView.setOnClickListener(this);

            tagAdapter.updateNumbers((ArrayList) contact.phones);

            // Null groups are replaced on the contact object itself, so the posted tasks and the
            // count below never see null.
            if (contact.groups == null) {
                contact.groups = new ArrayList<>();
            }

            // Both branches defer the tag update with post, so it runs later from the UI thread's
            // message queue rather than inside initView.
            if (contact.groups.isEmpty()) {
                tagsBar.post(new Runnable() {
                    @Override
                    public void run() {
                        tagsBar.setMaxRow(2);
                        // With no groups, the bar shows only the add-tag entry, in blue.
                        tagsBar.setTags(new String[]{getString(R.string.add_tag)});
                        tagsBar.setTagTextColor(getString(R.string.add_tag), 0xFF2289FF);
                    }
                });
            } else {
                tagsBar.post(new Runnable() {
                    @Override
                    public void run() {
                        tagsBar.setMaxRow(2);
                        // Copying before reversing leaves contact.groups in its original order
                        // while the bar shows it reversed. For example, [a, b, c] displays as c,
                        // b, a.
                        ArrayList<String> linkedGroups = new ArrayList<>(contact.groups);
                        Collections.reverse(linkedGroups);
                        tagsBar.setTags(linkedGroups);
                        tagsBar.setTagTextColor(getString(R.string.add_tag), 0xFF898989);
                    }
                });
            }
            // The count is taken after the null replacement, so a contact with no groups shows 0
            // while the add-tag entry is displayed.
            tagCountView.setText("标签（" + contact.groups.size() + "）");

        } else {
            // A null contact is treated like missing data: show a toast and close.
            ToastHelper.showToast("数据丢失");
            finish();
        }
    }

    @Override
    public void showLoading() {
        // Skipped while the activity is finishing, because a dialog needs a live window.
        if (!isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(ContactDetailActivity.this, ContactDetailActivity.class);
            builder.setSecondaryMessage("删除中")
                    .setCancelable(false)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            // The cast expects create(3) to return a LoadingDialog; any other type would throw
            // ClassCastException. Each call replaces the stored reference, so dismissLoading
            // reaches only the latest dialog.
            loadingDialog = (LoadingDialog) builder.create(3);
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoading() {
        // Does nothing if no dialog was ever shown or it is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void initCallMemoView(ArrayList<CallMemoWrapperItem> callMemos) {
        // Null becomes an empty list, so the adapter falls back to its placeholder. setItems
        // copies the elements into the adapter's own list.
        callMemos = callMemos != null ? callMemos : new ArrayList<>();
        memoAdapter.setItems(callMemos);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The name, company and title views get this listener
        // only once initView has run.
        if (v.getId() == R.id.add_call_memo) {
            presenter.addCallMemo(this);
            SoftUseUploadController.reportCount(38084, false);
        } else if (v.getId() == R.id.tag_layout) {
            // Tapping tag_layout, the tag area, starts adding a tag.
            presenter.addTag(this);
        } else if (v.getId() == R.id.delete) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(ContactDetailActivity.this, this.getClass());
            dialogBuilder.setMessageRes(R.string.delete_contact_message)
                    .setSecondaryMessageRes(R.string.delete_contact_hint)
                    .setPositiveButtonRes(R.string.delete_contact_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only from the positive button, and both buttons
                            // dismiss the dialog.
                            presenter.deleteContact();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButtonRes(R.string.delete_contact_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialogBuilder.create(18).show();
        // Edit modes: 0 name, 1 company, 2 title, -1 new phone number
        } else if (v.getId() == R.id.name){
            presenter.editContact(this, 0, "");
        } else if (v.getId() == R.id.company) {
            presenter.editContact(this, 1, "");
        } else if (v.getId() == R.id.title) {
            presenter.editContact(this, 2, "");
        } else if (v.getId() == R.id.add_phone) {
            presenter.editContact(this, -1, "");
        }
    }

}
