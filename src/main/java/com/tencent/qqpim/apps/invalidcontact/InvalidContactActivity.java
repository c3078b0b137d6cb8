/*
 * Main screen of the feature. Unlike FindContactActivity, initViews is empty, and initData
 * inflates the layout and does all the view setup. It configures the top bar, fills a vertical
 * RecyclerView with a fixed three-item list and wires the detect button to a listener kept in a
 * field. openFindContact moves on to FindContactActivity.
 */
package com.tencent.qqpim.apps.invalidcontact;

import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录失联关爱，主界面
 */

public class InvalidContactActivity extends PimBaseActivity {
    /**
     * Built when the activity object is constructed and given this activity. It is attached to the
     * detect button in initData.
     */
    private View.OnClickListener detectClickListener = new InvalidContactDetectClickListener(this);

    private RecyclerView recyclerView;
    private InvalidContactAdapter adapter;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_invalid_contact);

        final AndroidLTopbar mTopbar = (AndroidLTopbar) findViewById(R.id.activity_invalid_contact_topbar);
        mTopbar.setTitleText(R.string.invalid_contact_title);
        mTopbar.setLeftImageView(true,
                new InvalidContactBackListener(this), R.drawable.topbar_back_def);

        recyclerView = (RecyclerView) findViewById(R.id.activity_invalid_contact_recyclerview);
        // Declares that changes to the adapter's contents do not change the RecyclerView's own
        // size, so it can skip re-measuring when items change.
        recyclerView.setHasFixedSize(true);
        // A null animator turns off item add, remove and change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        adapter = new InvalidContactAdapter();
        List<String> s = new ArrayList<>();
        s.add("fuck");
        s.add("you");
        s.add("what the fuck");
        // The data is set before the adapter is attached, so the first layout already shows all
        // three items.
        adapter.setData(s);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.invalid_contact_btn).setOnClickListener(detectClickListener);
    }

    @Override
    protected void onUIInitFinished() {

    }


    /**
     * 打开找回失联朋友界面
     */
    final void openFindContact() {
        // Explicit intent, so FindContactActivity must be declared in the app manifest.
        startActivity(new Intent(this, FindContactActivity.class));
    }
}
