/*
 * Gathers four health figures and reports them once, both as a beacon user action and through
 * SoftUseUploadController. The figures come from three asynchronous queries: today's cloud steps,
 * the step history and the mission golds. Each callback stores its value and calls trigger.
 * trigger does nothing until days, today's steps and golds are all set, then reports and sets
 * mHandled so that later callbacks report nothing. A null history list counts as one day, and the
 * total then falls back to today's steps.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.apps.health.missions.Mission;
import com.tencent.belnonor.apps.health.missions.MissionController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.report2.SoftUseUploadController;
import health.steps.StepCounter;
import app.steps.sync.DailyStep;
import app.steps.sync.StepSyncHelper;

public class HealthBeaconCheckTask extends BgTaskBase {
  /**
   * Becomes true after the single report, and from then on every trigger call returns at once.
   */
  private boolean mHandled = false;
  private AtomicInteger mDays;
  private AtomicInteger mTodaySteps;
  private AtomicInteger mTotalSteps;
  private AtomicInteger mGolds;

  public HealthBeaconCheckTask(int batchId, Object param) {
    super(batchId, param);
  }

  @Override
  public void run() {
    handleBeaconReport();
  }

  private void handleBeaconReport() {
    StepCounter.getInstance().queryCloudStepAndNotify(new StepCounter.StepListener() {
      @Override
      public void onStepChanged(int steps) {
        // A step notification that arrives after the report overwrites the value but sends nothing
        // new.
        mTodaySteps = new AtomicInteger(steps);
        trigger();
      }
    });
    StepCounter.getInstance().queryStepRecords(new StepSyncHelper.HistoryStepsCallback() {
      @Override
      public void onHistoryResult(int resultCode, List<DailyStep> list) {
        if (list == null) {
          mDays = new AtomicInteger(1);
          mTotalSteps = null;
        } else {
          // days counts the history entries plus one, so 6 records give 7. The total sums only the
          // history, so 3000 and 4000 give 7000 without today's steps.
          mDays = new AtomicInteger(list.size() + 1);
          int total = 0;
          for (DailyStep dailyStep : list) {
            total += dailyStep.steps;
          }
          mTotalSteps = new AtomicInteger(total);
        }
        trigger();
      }
    });
    new MissionController().queryMissions(new MissionController.MissionsCallback() {
      @Override
      public void onMissions(int golds, List<Mission> missions) {
        mGolds = new AtomicInteger(golds);
        trigger();
      }
    });
  }

  private void trigger() {
    // The check and the report run under a lock on the class, so two callbacks cannot both pass
    // the mHandled check.
    synchronized (HealthBeaconCheckTask.class) {
      if (mHandled) {
        return;
      }
      if (mDays == null || mTodaySteps == null || mGolds == null) {
        return;
      }
      // mTotalSteps is null only when the history list was null or has not arrived yet, and then
      // it takes today's steps.
      if (mTotalSteps == null) {
        mTotalSteps = new AtomicInteger(mTodaySteps.get());
      }
      Map<String, String> properties = new HashMap<String, String>();
      properties.put("days", String.valueOf(mDays.get()));
      properties.put("todaySteps", String.valueOf(mTodaySteps.get()));
      properties.put("golds", String.valueOf(mGolds.get()));
      properties.put("totalSteps", String.valueOf(mTotalSteps.get()));
      // mHandled is set before reporting, so a repeated trigger inside this lock still sees it.
      mHandled = true;
      UserAction.onUserAction("BelnoNor_Health_Step_Detail", true, -1L, -1L, properties, true, true);
      SoftUseUploadController.reportStringParams(35704,
          false, String.valueOf(mDays.get()), String.valueOf(mTodaySteps.get()),
          String.valueOf(mGolds.get()), String.valueOf(mTotalSteps.get()));
    }
  }

  @Override
  public boolean canDiscardIfHaveTaskWaitingForRun() {
    return false;
  }
}
