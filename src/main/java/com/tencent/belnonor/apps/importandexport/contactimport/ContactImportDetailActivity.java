/*
 * Shows a screen of detail rows for the contact line currently held by ContactImportHelper, with a
 * back button that closes it. initData binds the views first and only then fills the list, because
 * filling it needs the RecyclerView found in the first step. With no current line the list gets no
 * adapter and stays empty.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import app.ui.util.StatusBarUtil;
import common.display.StatusBarUtil2;
import file.TextStyler;

import java.util.List;

public class ContactImportDetailActivity extends PimBaseActivity implements View.OnClickListener {

    private ContactDetailAdapter adapter;

    private RecyclerView listView;

    private ImageView backButton;

    private TextView titleView;

    private RelativeLayout topBar;

    @Override
    protected void initData() {
        setContentView(R.layout.layout_contact_import_detail);
        readJumpFromIntent();
        jumpToBackUriIfNeeded();
        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    @Override
    protected void applyStatusBarColor() {
        // Colors the status bar with the shared status-bar color resource.
        StatusBarUtil2.setStatusBarColor(
                this,
                this.getResources().getColor(R.color.pimui_common_status_bar)
        );
    }

    private void readJumpFromIntent() {
        topBar = findViewById(R.id.contact_detail_top_bar);
        backButton = findViewById(R.id.iv_contact_detail_back);
        titleView = findViewById(R.id.iv_contact_detail_title);
        listView = findViewById(R.id.contact_detail_list);

        backButton.setOnClickListener(this);

        // Applies the text styler's stroke to the title once it has been bound.
        TextStyler.applyStroke(titleView);
    }

    private void jumpToBackUriIfNeeded() {
        if (ContactImportHelper.getCurrentLine() != null) {
            // Rows are built by the helper from its current line; the getter is called twice here
            // and both calls are expected to return that same line.
            List<ContactDetailItem> items = ContactImportHelper.buildDisplayItems(ContactImportHelper.getCurrentLine());

            // A vertical linear layout manager is set before the adapter so the rows have a layout
            // to be placed in.
            listView.setLayoutManager(new LinearLayoutManager(this));
            adapter = new ContactDetailAdapter(items);
            listView.setAdapter(adapter);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, and it simply finishes the
        // activity.
        if (v.getId() == R.id.iv_contact_detail_back) {
            finish();
        }
    }

    /**
     * Starts the screen with a plain intent and no extras; the rows come from the helper's current
     * line, not from the intent.
     */
    public static void jumpToMe(@NonNull Context context) {
        Intent intent = new Intent(context, ContactImportDetailActivity.class);
        context.startActivity(intent);
    }
}
