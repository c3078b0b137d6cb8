/*
 * Reads doctor settings from the config strategy on every call, so each getter sees the config as
 * it is now. It also builds topic items from the CMS cache.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import android.app.Activity;
import android.text.SpannableString;

import com.tencent.belnonor.apps.pelberen.logic.PelbeRenCmsCache;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;

import java.util.ArrayList;
import java.util.List;

import app.config.strategy.ConfigStrategyFactory;
import app.doctor.DoctorParam;
import app.doctor.PelbeRenJumpParam;

final class PelbeRenSource {
   private static DoctorParam getDoctorModel() {
      // Fetched anew on each call. Nothing is cached in this class.
      return (DoctorParam)ConfigStrategyFactory.getDoctorStrategy().getConfigData();
   }

   static List<SpannableString> getItemsAt(int taskId, Object result) {
      return getDoctorModel().getWording(taskId, result);
   }

   static int getDetectDelayMs() {
      return getDoctorModel().detectDelayMs;
   }

   static void jump(Activity activity, int taskId) {
      PelbeRenJumper.jump(activity, taskId, getDoctorModel());
   }

   static List<PelbeRenJumpParam> getMainItems() {
      return getDoctorModel().getNoKillItems();
   }

   static List<PelbeRenJumpParam> getSecondaryItems() {
      return getDoctorModel().getKillItems();
   }

   static List<PelbeRenJumpParam> getTopicItems() {
      // Always returns a list, empty when there is no topic info or no app survives the
      // installed-app filter.
      List<PelbeRenJumpParam> items = new ArrayList<>();
      TopicInfo topicInfo = PelbeRenCmsCache.loadTopicInfo();
      if (topicInfo != null && topicInfo.apps != null && topicInfo.apps.size() > 0) {
         List<PelbeRenJumpParam> topicItems = PelbeRenCmsCache.convertToRcmList(PelbeRenCmsCache.filterInstalledApps(topicInfo.apps));
         if (topicItems != null && topicItems.size() > 0) {
            items.addAll(topicItems);
         }
      }

      return items;
   }
}
