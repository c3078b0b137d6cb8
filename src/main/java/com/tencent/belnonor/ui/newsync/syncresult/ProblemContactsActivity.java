/*
 * Shows the contacts that ContactCache lists as exception contacts and lets the user delete them
 * from the device's contact store, one at a time or all at once. The activity and
 * ProblemContactAdapter work on the same list object, so each deletion edits that list, calls
 * notifyDataSetChanged and refreshes the count title. Every deletion waits for a confirmation
 * dialog built by createDialog, and usage counts go through SoftUseUploadController. contacts must
 * be set by initData before onCreate reads its size, and onUIInitFinished needs contactList, which
 * onCreate looks up.
 */
package com.tencent.belnonor.ui.newsync.syncresult;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.tencent.belnonor.R;
import com.tencent.belnonor.dao.contact.SYSContactDaoV2;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.ListViewForScrollView;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.AppContext;
import app.contacts2.ContactCache;
import app.report2.SoftUseUploadController;
import app.transfer.BackupItem;

import java.util.List;

public class ProblemContactsActivity extends PimBaseActivity {

    private AndroidLTopbar topbar;
    private TextView localTitleView;
    private ListViewForScrollView contactList;
    /**
     * The adapter reads this list, so a change here shows on screen only after
     * notifyDataSetChanged.
     */
    private List<BackupItem> contacts;
    private ProblemContactAdapter adapter;

    private ProblemContactAdapter.OnContactDeleteListener adapterListener = new ProblemContactAdapter.OnContactDeleteListener() {
        @Override
        public void onDelete(final int position) {
            // The bounds check runs when the delete is tapped, but the removal only happens later,
            // when the user confirms.
            if (contacts != null && position < contacts.size()) {
                createDialog(R.string.str_warmtip_title, R.string.problem_contacts_delete_dialog_title, R.string.bizhisavetoloacalyes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The item leaves the list before the store deletes it by source id, so
                        // its row disappears even if the store removes nothing.
                        BackupItem contact = contacts.remove(position);
                        if (contact != null) {
                            int affected = new SYSContactDaoV2(AppContext.context).delete(contact.getSourceId());
                            // Reported only when the store removed at least one row.
                            if (affected > 0) {
                                SoftUseUploadController.reportCount(33807, false);
                            }
                            // The title shows the remaining count: five contacts and one confirmed
                            // delete give four.
                            localTitleView.setText(getString(R.string.sync_result_problem_contacts_title_local, contacts.size()));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, R.string.bizhisavetoloacalcancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_problem_contacts);
        setStatusDrawable(R.color.problem_contacts_activity_bg);

        topbar = (AndroidLTopbar) findViewById(R.id.problem_contacts_topbar);
        topbar.setTitleText(R.string.problem_contacts_activity_title, R.color.black);
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.pimui_back_def_black);

        localTitleView = (TextView) findViewById(R.id.problem_contacts_local_title_tv);
        contactList = (ListViewForScrollView) findViewById(R.id.problem_contacts_local);

        // contacts is not null-checked here, so it must already be set when onCreate reaches this
        // line.
        localTitleView.setText(getString(R.string.sync_result_problem_contacts_title_local, contacts.size()));

        View allDelView = findViewById(R.id.problem_contacts_all_delete);
        allDelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null or empty list, no dialog opens and nothing is reported.
                if (contacts == null || contacts.size() == 0) {
                    return;
                }
                // Counted as soon as the dialog opens, before the user confirms or cancels.
                SoftUseUploadController.reportCount(33815, false);
                createDialog(R.string.str_warmtip_title, R.string.problem_contacts_delete_dialog_title, R.string.bizhisavetoloacalyes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Checked again at confirm time, since single deletes may have emptied the
                        // list while this dialog was open.
                        if (contacts == null || contacts.size() == 0) {
                            return;
                        }
                        SYSContactDaoV2 dao = new SYSContactDaoV2(AppContext.context);
                        int affected = 0;
                        for (BackupItem item : contacts) {
                            affected += dao.delete(item.getSourceId());
                        }
                        // Reported only when the summed affected count equals the list size: three
                        // contacts and three deleted rows report, two deleted rows do not.
                        if (affected == contacts.size()) {
                            SoftUseUploadController.reportCount(33817, false);
                        }
                        // Removing the list from itself empties it in place, so the adapter that
                        // shares it now has no rows.
                        contacts.removeAll(contacts);
                        adapter.notifyDataSetChanged();

                        localTitleView.setText(getString(R.string.sync_result_problem_contacts_title_local, contacts.size()));
                    }
                }, R.string.bizhisavetoloacalcancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // do nothing
                    }
                }).show();
            }
        });
    }

    @Override
    protected void initData() {
        // This list feeds both the title count in onCreate and the adapter in onUIInitFinished.
        contacts = ContactCache.getInstance().getExceptionContacts2();
    }

    @Override
    protected void onUIInitFinished() {
        // Gets the contacts list and adapterListener, so deletes the adapter starts come back to
        // the listener above.
        adapter = new ProblemContactAdapter(getApplicationContext(), contacts, adapterListener);
        contactList.setAdapter(adapter);
    }

    /**
     * Returns the dialog without showing it, so callers call show(). The negative button is added
     * only when cancelId is nonzero.
     */
    Dialog createDialog(@StringRes int title,
                        @StringRes int msg,
                        int okResId,
                        DialogInterface.OnClickListener okListener,
                        int cancelId,
                        DialogInterface.OnClickListener cancelListener) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
        builder.setTitleRes(title).setMessageRes(msg).setPositiveButtonRes(okResId, okListener);
        if (cancelId != 0) {
            builder.setNegativeButtonRes(cancelId, cancelListener);
        }
        return builder.create(2);
    }

}
