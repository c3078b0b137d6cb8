/*
 * Screen that shows today's live step count with time, distance and calorie figures, plus a
 * newest-first list and summary of daily records. initData wires the views, registers a listener
 * on the StepCounter singleton and asks it for stored history; both the listener and the history
 * callback lead into readJumpFromIntent, which rebuilds the merged list from today's count and
 * historyRecords and hands it to HistoryStepAdapter. onStart and onStop switch the counter between
 * fast and normal sampling while the screen is visible, and onDestroy removes the listener.
 */
package com.tencent.belnonor.apps.health.ui;

import common.display.StatusBarUtil2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.health.WechatStepsHelper;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.steps.sync.DailyStep;
import app.steps.sync.StepSyncHelper;
import app.report2.SoftUseUploadController;
import health.steps.StepCounter;

/**
 * Wechat step count activity
 */
public class StepActivity extends PimBaseActivity {

    private TextView timeView;
    private TextView distanceView;
    private TextView caloriesView;
    private TextView currentStepView;

    private RecyclerView stepList;
    private HistoryStepAdapter adapter;

    private StepCounter.StepListener stepListener = new StepCounter.StepListener() {
        @Override
        public void onStepChanged(final int step) {
            // The work is posted with runOnUiThread so the views are touched on the main thread
            // whichever thread delivers the step.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateStepViews(step);
                    readJumpFromIntent();
                }
            });
        }
    };

    private WechatStepsGuideDialog guideDialog = null;

    public void getWXStep(View v) {
        WechatStepsHelper.getWXStep(this);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarBackground(this, R.drawable.bg_gradient_main);
    }

    @Override
    protected void initData() {
        setContentView(R.layout.activity_health_step);
        historySummary = findViewById(R.id.step_history_summary);
        historyLayout = findViewById(R.id.step_history_layout);
        AndroidLTopbar topbar = findViewById(R.id.health_step_topbar);
        topbar.setStyle(3);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        topbar.setTitleText("\u6211\u7684\u6b65\u6570");
        stepList = findViewById(R.id.daily_step_records_rl);
        stepList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HistoryStepAdapter();
        stepList.setAdapter(adapter);

        timeView = findViewById(R.id.time);
        distanceView = findViewById(R.id.distance);
        caloriesView = findViewById(R.id.calories);
        currentStepView = findViewById(R.id.step_cur_step);
        // Pairs with the unregister in onDestroy; without that call the singleton would keep
        // calling into a destroyed activity.
        StepCounter.getInstance().registerStepListener(stepListener);

        // History is delivered through a callback; each delivery appends to historyRecords and
        // rebuilds the list.
        jumpToBackUriIfNeeded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        StepCounter.getInstance().useFastSampling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        StepCounter.getInstance().useNormalSampling();
    }

    private void readJumpFromIntent() {
        // The list is rebuilt from scratch on each call, so repeated step events do not stack
        // duplicate today entries; today's row comes from the counter's current value, not from
        // stored history.
        allRecords.clear();
        DailyStep todayStep = new DailyStep(WechatStepsHelper.formatDateKey(System.currentTimeMillis()),
                StepCounter.getInstance().getTodayStep());
        allRecords.add(todayStep);
        allRecords.addAll(historyRecords);

        // reverse order of DailyStep.compareByDate
        Collections.sort(allRecords, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareDailySteps((DailyStep)o1, (DailyStep)o2);
            }

            public int compareDailySteps(DailyStep s1, DailyStep s2) {
                return s2.compareByDate(s1);
            }
        });
        // adapter.setRecords copies allRecords, so the adapter's own list changes only here on the
        // main thread, followed by a full refresh.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showHistorySummary(allRecords);
                adapter.setRecords(allRecords);
                adapter.notifyDataSetChanged();
            }
        });

    }

    private TextView historySummary;
    private View historyLayout;
    private List<DailyStep> allRecords = new ArrayList<>();
    private List<DailyStep> historyRecords = new ArrayList<>();

    private void jumpToBackUriIfNeeded() {
        StepCounter.getInstance().queryStepRecords(new StepSyncHelper.HistoryStepsCallback() {
            @Override
            public void onHistoryResult(int errorCode, List<DailyStep> steps) {
                // A null result is dropped, leaving whatever the list already shows; errorCode is
                // not inspected.
                if (steps == null) {
                    return;
                }
                if (steps.size() > 1) {
                    SoftUseUploadController.reportCount(35529, false);
                    SoftUseUploadController.reportCount(35731, false);
                }
                // Records are appended rather than replaced, then the merged list is rebuilt so
                // today's entry and the new history appear together.
                historyRecords.addAll(steps);
                String tmpSteps = String.valueOf(historyRecords);
                FileLog.logInfoByObject(StepActivity.class, "HistorySteps " + tmpSteps);
                readJumpFromIntent();
            }
        });
    }

    private void showHistorySummary(List<DailyStep> steps) {
        // Days counts every record including today's, and the total uses raw step values, unlike
        // the 99999 display cap. For records of 4000, 6000 and 2000 steps it formats 3 days, 12000
        // steps and the distance for 12000.
        if (steps == null || steps.size() == 0) {
            return;
        }
        int days = steps.size();
        int totalStep = 0;
        for (DailyStep step : steps) {
            totalStep += step.steps;
        }
        String totalKmText = WechatStepsHelper.formatDistance(totalStep);
        String text = getString(R.string.health_history_step_summary, days, totalStep, totalKmText);
        historySummary.setText(text);
        // The history block is made visible only here, so it keeps its layout's initial visibility
        // until at least one record exists.
        historyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StepCounter.getInstance().unregisterStepListener(stepListener);
    }

    private void updateStepViews(int step) {
        // Values above 99999 are clamped before all four figures are derived, so duration,
        // distance and calories match the shown count.
        if (step > 99999) {
            step = 99999;
        }
        timeView.setText(WechatStepsHelper.formatDuration(step));
        distanceView.setText(WechatStepsHelper.formatDistance(step));
        caloriesView.setText(WechatStepsHelper.formatKcal(step));
        currentStepView.setText(String.valueOf(step));
    }

}
