/*
 * Connects the doctor screen to the detection engine. The constructor builds a DoctorService with
 * this object as its callback. Engine results flow through onEngineFinished and
 * onTaskNeedsHandling into PelbeRenProblemHandler, and getItems and getTaskId read them back. A
 * jump or dismissal records the task as handled or not, re-arms detection, and finishes the
 * screen's activity. Ads load on a background thread into adData, which getAdData reads under the
 * same class lock.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import android.app.Activity;
import android.text.SpannableString;
import android.util.SparseArray;

import com.tencent.qqpim.discovery.AdActionHandler;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import ad.AdBatchLoader;
import ad.AdBatchLoader.AdResultListener;
import app.alarm2.AlarmController;
import doctor.engine2.DoctorService;
import doctor.engine2.ServiceCallback;
import executor.BackgroundExecutor;

/**
 * Drives the desktop doctor: it starts detection, receives the engine callbacks, and handles the
 * user's jump or dismiss. Reads of the problem handler and of adData are done under the
 * PelbeRenLogic class lock.
 */
public final class PelbeRenLogic implements ServiceCallback {
   /**
    * May be null. onTaskNeedsHandling checks for that before setting the red dot.
    */
   private Activity activity;
   private DoctorService detectTask;
   /**
    * Stays null until the first ad load succeeds. Each later success replaces it with a new
    * holder.
    */
   private PelbeRenAdHolder adData;

   public PelbeRenLogic(Activity activity) {
      FileLog.logInfo("PelbeRenLogic", "PelbeRenLogic");
      this.activity = activity;
      this.detectTask = new DoctorService(this);
   }

   public void refreshAd() {
      this.loadAd();
   }

   public SpannableString getSummary() {
      return PelbeRenProcessInfoHandler.getProcessInfo();
   }

   public void startDetect() {
      this.detectTask.startDetect();
   }

   // Detects right away when no delay is configured, otherwise re-arms the alarm.
   private void scheduleNextDetect() {
      // The delay comes from the doctor config on each call. Zero or a negative value detects at
      // once instead of waiting.
      int delayMs = PelbeRenSource.getDetectDelayMs();
      if (delayMs <= 0) {
         FileLog.logInfo("PelbeRenLogic", "delayTimeMs <= 0");
         this.startDetect();
      } else {
         // Cancelling first means the new delay counts from this call rather than keeping an
         // earlier schedule.
         AlarmController.getInstance().cancelPelbeRenAlarm();
         AlarmController.getInstance().setPelbeRenAlarm(delayMs);
      }

   }

   public List<SpannableString> getItems() {
      synchronized(PelbeRenLogic.class) {
         return PelbeRenProblemHandler.getProblemList();
      }
   }

   public int getTaskId() {
      synchronized(PelbeRenLogic.class) {
         return PelbeRenProblemHandler.getTaskId();
      }
   }

   public void jumpToBelnoNor(Activity currentActivity) {
      // A disabled problem only closes the activity. No task state is recorded and detection is
      // not re-armed.
      if (PelbeRenProblemHandler.isProblemDisabled()) {
         PelbeRenJumper.finishActivity(this.activity);
      } else {
         int taskId;
         // Reading the task id and recording it as handled under one lock keeps another reader
         // from seeing the id between the two steps.
         synchronized(PelbeRenLogic.class) {
            taskId = PelbeRenProblemHandler.getTaskId();
            this.setTaskState(taskId, true);
         }

         FileLog.logInfo("PelbeRenLogic", "jumpToBelnoNor taskId = " + taskId);
         // The jump uses the caller's activity. this.activity is finished afterwards, once
         // detection has been re-armed.
         PelbeRenSource.jump(currentActivity, taskId);
         this.scheduleNextDetect();
         PelbeRenJumper.finishActivity(this.activity);
      }
   }

   public void dismiss() {
      synchronized(PelbeRenLogic.class) {
         // Records the current task as not handled. jumpToBelnoNor records it as handled.
         this.setTaskState(PelbeRenProblemHandler.getTaskId(), false);
      }

      this.scheduleNextDetect();
      PelbeRenJumper.finishActivity(this.activity);
   }

   private void setTaskState(int taskId, boolean handled) {
      // handled is true from jumpToBelnoNor and false from dismiss.
      this.detectTask.updatePollConfig(taskId, handled);
   }

   @Override
   public void onEngineStart() {
      FileLog.logInfo("PelbeRenLogic", "onDetectStart");
   }

   @Override
   public void onFirstPageTaskStart(int taskId) {
      FileLog.logInfo("PelbeRenLogic", "onFirstPageStart taskId = " + taskId);
   }

   @Override
   public void onFirstPageTaskEnd(int taskId, Object result) {
      FileLog.logInfo("PelbeRenLogic", "onFirstPageEnd taskId = " + taskId);
   }

   @Override
   public void onEngineFinished() {
      FileLog.logInfo("PelbeRenLogic", "onDetectEndAllOk");
      // A clean run clears the last red dot result, then records task 0 with no problem.
      PelbeRenRedDotHandler.resetLastRedDotResult();
      PelbeRenProblemHandler.updateProblemForBgDetect(0, false, null, this.detectTask);
   }

   @Override
   public void onTaskNeedsHandling(int taskId, Object result) {
      FileLog.logInfo("PelbeRenLogic", "onDetectEndNotOk taskId = " + taskId);
      // Only tasks 105 and 106 set the red dot, and only when an activity is present.
      if ((taskId == 105 || taskId == 106) && this.activity != null) {
         FileLog.logInfo("PelbeRenLogic", "onDetectEndNotOk set RedDot taskId = " + taskId);
         PelbeRenRedDotHandler.executeOneTimeAtOneDay(this.activity);
      }

      PelbeRenProblemHandler.updateProblemForBgDetect(taskId, true, result, this.detectTask);
   }

   public PelbeRenAdHolder getAdData() {
      synchronized(PelbeRenLogic.class) {
         return this.adData;
      }
   }

   private void loadAd() {
      BackgroundExecutor.getInstance().execute(new Runnable() {
         @Override
         public void run() {
            // One request for one ad, with a single template type.
            List<AdRequestData> requests = new ArrayList<>(1);
            AdRequestData request = new AdRequestData();
            request.positionId = 70100011;
            request.adCount = 1;
            request.templateTypes = new ArrayList<>(1);
            request.templateTypes.add(Integer.valueOf(242));
            requests.add(request);
            (new AdBatchLoader(new AdResultListener() {
               @Override
               public void onAdsLoaded(SparseArray<List<AdDisplayModel>> ads, AdActionHandler actionHandler) {
                  FileLog.logInfo("PelbeRenLogic", "广点通拉取成功");
                  synchronized(PelbeRenLogic.class) {
                     // A new holder is made on every success, even when no ad models come back. In
                     // that case adInfo is set and displayModel stays null.
                     adData = new PelbeRenAdHolder();
                     adData.adInfo = actionHandler;
                     if (ads != null) {
                        // Keeps the first ad of the first non-empty result list.
                        for (int i = 0; i < ads.size(); i++) {
                           List<AdDisplayModel> models = ads.get(ads.keyAt(i));
                           if (models != null && models.size() > 0) {
                              adData.displayModel = models.get(0);
                              return;
                           }
                        }
                     }
                  }
               }
            })).loadAds(requests);
         }
      });
   }
}
