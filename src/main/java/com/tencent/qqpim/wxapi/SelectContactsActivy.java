/*
 * Lets the user tick contacts in a list, with a select-all box and a confirm button. onCreate
 * builds the layout and gives a SelectHandler to the ContactSelectAdapter. It then wires the click
 * listeners and calls loadContacts, which shows a loading dialog and runs ContactLoadTask on a new
 * thread. updateSelection keeps the button label, its enabled state and the select-all box in step
 * with the counts.
 */
package com.tencent.qqpim.wxapi;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tencent.qqpim.R;
import add.LoadingDialogs;
import com.tencent.transfer.ui.component.TopBar;

public class SelectContactsActivy extends ListActivity {

    int selectedCount;

    Handler handler;
    ProgressDialog progressDialog;

    private CheckBox selectAllBox;
    private Button confirmButton;

    ContactSelectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_contacts_layout);

        initTopBar();
        
        // The handler must exist before the adapter, because the adapter's constructor takes it.
        handler = new SelectHandler(this);
        adapter = new ContactSelectAdapter(this, handler);

        ListView listView = getListView();
        listView.setDivider(null);
        listView.setAdapter(adapter);
        
        selectAllBox = (CheckBox) findViewById(R.id.pack_select_all);
        selectAllBox.setOnClickListener(new SelectAllClickListener(this));
        confirmButton = (Button) findViewById(R.id.pack_contact_btn);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        
        // Loading starts last, after selectAllBox and confirmButton are bound, so updateSelection
        // has both views to work on.
        loadContacts();
    }

    /**
     * For example, 3 selected of 10 gives the label "...(3)", an enabled button and an unchecked
     * select-all box. 0 of 0 disables the button but checks the box, since 0 == 0.
     */
    final void updateSelection(int selectCount, int total) {
        confirmButton.setText(getString(R.string.pack_contacts_confirm_pack) + "(" + selectCount + ")");
        confirmButton.setEnabled(selectCount != 0 && total != 0);
        selectAllBox.setChecked(selectCount == total);
    }

    private void loadContacts() {
        progressDialog = LoadingDialogs.showLoadingDialogSafe(this, 
                getString(R.string.loading), true, false, 
                new SelectCancelListener(this));
        // Contacts load on a separate thread so the UI thread stays free; the task gets a
        // reference to this activity.
        new Thread(new ContactLoadTask(this)).start();
    }
    
    private final void initTopBar() {
        TopBar topBar = (TopBar) findViewById(R.id.select_top_bar);
        topBar.setTitleText(R.string.pack_contacts_choose_p);
        topBar.setLeftButton(true, new SelectBackClickListener(this), 
                R.drawable.bg_btn_back);
        topBar.setLeftButtonText(R.string.str_back);
    }

}
