/*
 * Shows a topbar titled with the calendar history string over a list backed by
 * CalendarHistoryAdapter; the back image finishes the activity.
 */
package com.tencent.belnonor.ui;

import android.view.View;
import android.widget.ListView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.object.CardInfo;
import ui.adapter.CalendarHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class CalendarHistoryActivity extends PimBaseActivity {
    private AndroidLTopbar topbar;
    private List<CardInfo> items;
    private CalendarHistoryAdapter adapter;

    private ListView listView;

    @Override
    protected void initData() {
        setContentView(R.layout.layout_calendar_history);
        topbar = (AndroidLTopbar) findViewById(R.id.calendar_history_topbar);
        topbar.setTitleText(R.string.calendar_history);
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check avoids calling finish again on repeated taps.
                if (!isFinishing()) {
                    finish();
                }
            }
        }, R.drawable.pimui_back_def_white);

        listView = (ListView) findViewById(R.id.calendar_history_list);
        // The list starts empty, and nothing in this class adds to it.
        items = new ArrayList<CardInfo>();
        adapter = new CalendarHistoryAdapter(this, items);
        listView.setAdapter(adapter);
    }

    /**
     * No work is needed after the UI is set up.
     */
    @Override
    protected void onUIInitFinished() {

    }
}
