/*
 * Shows the contacts held in DeleteContactCache's selection, lets the user tick rows, select all
 * and jump by letter, and deletes the ticked ones. initData builds the views, the adapter and
 * ContactDeleteHelper, and onUIInitFinished then wires the listeners and relies on those fields
 * being set. A delete click asks for confirmation, shows a loading dialog and calls
 * deleteMultiple. On success the callback removes the deleted contacts from the shared list and
 * resets the selection on the main thread; on failure it shows a toast. Both result branches
 * dismiss the loading dialog.
 */
package com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.deletecontact.ContactPreviewAdapter;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import common.display.StatusBarUtil2;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 云端联系人删除页面
 */
public class CloudContactDeleteActivity extends PimBaseActivity {
    
    public static final String DATA_TAG = "DATA";
    
    private static final String TAG =
            CloudContactDeleteActivity.class.getName();
    
    /**
     * The cache's own list object, since getSelected returns it directly; removing deleted
     * contacts here also removes them from the cache.
     */
    private List<ContactSummary> contacts;
    
    private ListView listView;
    
    private View selectBlock;
    
    private CheckBox selectAllBox;
    
    private TextView deleteButton;
    
    private ContactDeleteHelper deleteHelper;
    
    private ContactPreviewAdapter adapter;
    
    private ContactsPreviewSideBar sideBar;

    /**
     * Rebuilt on each confirm request; the field keeps the most recent one.
     */
    private Dialog confirmDialog;
    /**
     * Kept so showLoadingDialog does not stack a second dialog and so either result can dismiss
     * it.
     */
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initData() {

        // The layout must be set before any findViewById, and the delete button must exist before
        // updateDeleteButton(0) gives it the idle look.
        setContentView(R.layout.activity_cloud_contact_delete);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.problem_contacts_activity_bg));
        jumpToBackUriIfNeeded();
        contacts = DeleteContactCache.getInstance().getSelected();
        deleteButton = (TextView)findViewById(R.id.btn_delete);
        listView = (ListView) findViewById(R.id.cont_list_view);
        selectBlock = findViewById(R.id.select_block);
        selectAllBox = (CheckBox) findViewById(R.id.select_all_btn);
        sideBar = (ContactsPreviewSideBar) findViewById(R.id.delete_cont_letters_side_bar);

        listView.setDivider(null);
        adapter = new ContactPreviewAdapter(contacts, this);
        listView.setAdapter(adapter);
        deleteHelper = new ContactDeleteHelper(CloudContactDeleteActivity.this);
        updateDeleteButton(0);

        initSideBar();
    }
    
    @Override
    protected void onUIInitFinished() {
        if (adapter != null) {
            // The adapter reports the number of ticked rows after each change, and the delete
            // button label follows it.
            adapter.setOnSelectionChangedListener(new ContactPreviewAdapter.OnSelectionChangedListener() {
                    @Override
                    public void onSelectionChanged(int selectedNum) {
                        updateDeleteButton(selectedNum);
                    }
            });
        }
        
        deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileLog.logInfo(TAG, "mDeleteBtn onClick");
                    
                    if (adapter != null && deleteHelper != null) {

                        // Only the map's values are passed to the delete and later removed from
                        // contacts.
                        final Map<Integer,ContactSummary> selected = adapter.getSelectedContacts();
                        if (selected != null && selected.size() != 0) {
                            // Captured before the async delete for the report sent on success.
                            final int count = selected.size();
                            FileLog.logInfo(TAG, "mDeleteData.size() " + selected.size());
                            showConfirmDialogForMultipleContacts(selected.values(),
                                    new ContactDeleteHelper.DeleteCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (success) {
                                                SoftUseUploadController.reportCount(35031, false);
                                                SoftUseUploadController.reportStringParams(35055, false, new String[]{Integer.toString(count)});
                                                if (adapter != null ) {
                                                    // Runs on whatever thread the callback comes from,
                                                    // before the UI work is posted; the same values that
                                                    // were deleted are removed.
                                                    contacts.removeAll(selected.values());
                                                    MainThread2.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            dismissLoadingDialog();
                                                            ToastUtil.showToastByResId(R.string.soft_del_success,
                                                                    Toast.LENGTH_SHORT);
                                                            // The list is refreshed after the removal, then the
                                                            // button and the select-all box go back to the
                                                            // nothing-ticked state.
                                                            adapter.refresh();
                                                            updateDeleteButton(0);
                                                            selectAllBox.setChecked(false);
                                                        }
                                                    });

                                                }
                                            } else {
                                                // On failure the list and the selection stay as they
                                                // were; only the loading dialog and a toast change.
                                                MainThread2.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissLoadingDialog();
                                                        ToastUtil.showToastByResId(R.string.soft_del_fail,
                                                                Toast.LENGTH_SHORT);
                                                    }
                                                });
                                            }
                                        }
                                    });
                        }
                    }
                
                    
                }
            });
        
        selectBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The select-all box's current state decides the toggle: checked clears every
                    // selection, unchecked selects every row, and the box is flipped to match.
                    if (adapter != null && deleteHelper != null) {
                        if (selectAllBox.isChecked()) {
                            SoftUseUploadController.reportCount(35029, false);
                            adapter.deselectAll();
                            selectAllBox.setChecked(false);
                        } else {
                            SoftUseUploadController.reportCount(35028, false);
                            adapter.selectAll();
                            selectAllBox.setChecked(true);
                        }
                    }
                    
                }
            });
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.problem_contacts_activity_bg));
    }

    private void updateDeleteButton(int count) {
        // Zero or less shows the plain gray label; a positive count shows the red style with the
        // number, e.g. 3 ticked rows put 3 in the label.
        if (count <= 0) {
            deleteButton.setText(R.string.changed_del);
            deleteButton.setBackgroundResource(R.drawable.rect_gray_delete_bg);
        } else {
            deleteButton.setBackgroundResource(R.drawable.rect_red_delete_bg);
            deleteButton.setText(getResources().getString(R.string.str_delete_num_label, count));
        }
    }
    
    private void jumpToBackUriIfNeeded() {
        // Sets up the top bar: a title in black, a transparent background and a back icon that
        // closes the page.
        final AndroidLTopbar androidLTopbar = (AndroidLTopbar)findViewById(R.id.contact_delete_top_bar);
        androidLTopbar.setTitleText(R.string.changed_title_cloud,
                AppContext.context.getResources().getColor(R.color.black));
        androidLTopbar.setBackgroundTransparent(true);
        androidLTopbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.pimui_back_def_black);
    }

    private void initSideBar() {
        // The side bar lists A to Z followed by '#'; a letter change scrolls the list to the row
        // the adapter gives for that section.
        sideBar.setLetters(new char[] { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
                'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
                'U', 'V', 'W', 'X', 'Y', 'Z', '#' });
        sideBar.setOnLetterChangedListener(new LetterChangedListener() {
            @Override
            public void onLetterChanged(char letter) {
                int position = adapter.getSectionPosition(letter);
                FileLog.logInfo(TAG, "onLetterChanged letter|pos " + letter + "|" + position);
                listView.setSelection(position);
            }
        });
    }

    public void showConfirmDialogForMultipleContacts(final Collection<ContactSummary> contacts,
                                                                        final ContactDeleteHelper.DeleteCallback callback) {
        // Builds and shows the dialog on the main thread, so it can be called from any thread; the
        // contacts parameter is the selection, not the contacts field.
        FileLog.logInfo(TAG, "showConfirmDialogForMultipleContacts");

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(CloudContactDeleteActivity.this, getClass());
                builder.setMessage("温馨提示").setSecondaryMessage("确认删除联系人")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FileLog.logInfo(TAG, "onClick 删除");
                                showLoadingDialog();
                                // The loading dialog is shown first and stays up until the result
                                // callback dismisses it.
                                deleteHelper.deleteMultiple(contacts, callback);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only closes the dialog; the callback is never called, so no
                        // toast or reset follows.
                        FileLog.logInfo(TAG, "onClick 取消");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                confirmDialog = builder.create(18);
                confirmDialog.show();
            }
        });
    }

    private void showLoadingDialog() {
        // Returns early when a loading dialog is already up, so repeated deletes reuse it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudContactDeleteActivity.class);
        builder.setSecondaryMessageRes(R.string.uninstall_applist_loading).setCancelable(false);
        loadingDialog = builder.create(3);
        // The created dialog is set cancelable, and cancelling it closes the whole page, not just
        // the dialog.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Does nothing when no loading dialog is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
