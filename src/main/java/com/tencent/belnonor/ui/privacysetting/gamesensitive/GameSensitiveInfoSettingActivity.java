/*
 * Lists the game packages that GamePackageHelper.getSensitivePackages returns for the current
 * account and lets the user switch each one off or back on. onCreate sets the layout, status bar
 * colour and top bar, then calls showList. showList calls loadData to rebuild sensitiveItems, then
 * shows either the list or the empty-tips view. Each toggle flips the item's checked flag, redraws
 * the list and calls the matching enable or disable pair on GamePackageHelper with the same
 * account id.
 */
package com.tencent.belnonor.ui.privacysetting.gamesensitive;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageHelper;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.common.BaseActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import account.AccountApiProvider;

public class GameSensitiveInfoSettingActivity extends BaseActivity {

    private ListView listView;
    private SensitiveItemAdapter adapter;
    /**
     * Reused on every load; loadData clears it first, so calling showList again does not duplicate
     * rows.
     */
    private List<SensitiveItem> sensitiveItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_sensitive_info_setting);
        listView = findViewById(R.id.game_sensitive_listview);

        common.display.StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));

        initTopBar();

        showList();
    }

    private void showList() {
        loadData();
        // If no usable package names come back, the list is hidden, the empty tips are shown and
        // no adapter is created.
        if (sensitiveItems.size() == 0) {
            listView.setVisibility(View.GONE);
            findViewById(R.id.empty_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.empty_tips).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter = new SensitiveItemAdapter(sensitiveItems, this);
            adapter.setOnToggleListener(toggleListener);
            listView.setAdapter(adapter);
        }
    }

    private void loadData() {
        sensitiveItems.clear();

        // The account id comes from AccountApiProvider here and again in the toggle listener, so
        // both talk to the helper about the same account.
        List<String> packages = GamePackageHelper.getSensitivePackages(AccountApiProvider.getAccount().getAccount());

        for (String packageName : packages) {
            // Entries that StringUtil.isEmpty rejects are skipped, so they never become rows.
            if (StringUtil.isEmpty(packageName)) {
                continue;
            }
            SensitiveItem item = new SensitiveItem();
            // Every row starts checked because the source list only holds packages that are
            // already marked sensitive.
            item.checked = true;
            item.packageName = packageName;

            sensitiveItems.add(item);
        }
    }

    /**
     * A field initializer, so it exists before onCreate runs and showList can hand it to each new
     * adapter.
     */
    private SensitiveItemAdapter.OnToggleListener toggleListener = new SensitiveItemAdapter.OnToggleListener() {
        @Override
        public void onToggle(SensitiveItem item) {
            // The local flag changes and the list redraws before the helper calls, so the switch
            // shows the new state at once.
            item.checked = !item.checked;
            adapter.notifyDataSetChanged();

            String accountId = AccountApiProvider.getAccount().getAccount();
            // The sensitive and report settings always move together, following the new checked
            // value.
            if (item.checked) {
                GamePackageHelper.enableSensitive(accountId, item.packageName);
                GamePackageHelper.enableReport(accountId, item.packageName);
            } else {
                GamePackageHelper.disableSensitive(accountId, item.packageName);
                GamePackageHelper.disableReport(accountId, item.packageName);
            }
        }
    };

    private void initTopBar(){
        AndroidLTopbar mTopBarView = findViewById(R.id.top_bar);
        mTopBarView.setTitleText(R.string.str_game_message);
        mTopBarView.setStyle(4);
        mTopBarView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's back arrow behaves like the system back key.
                onBackPressed();
            }
        });
    }
}
