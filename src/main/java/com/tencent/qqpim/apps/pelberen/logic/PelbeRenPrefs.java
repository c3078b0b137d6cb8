/*
 * Keeps three independent one-time records in shared prefs: started and launched, keyed by a task
 * id and position pair, and a guide mark, keyed by a string. Each mark method returns false the
 * first time it sees a key and stores it, then returns true for the same key afterwards. The
 * matching clear method resets its key to null, so every key counts as new again. The three item
 * getters only forward to PelbeRenSource.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import android.text.TextUtils;

import java.util.List;

import app.doctor.PelbeRenJumpParam;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;

/**
 * The item lists forward to PelbeRenSource. The other methods keep one-time marks in shared prefs
 * as "@@"-joined strings, and they are synchronized so that each read-modify-write of a key is not
 * interleaved.
 */
public final class PelbeRenPrefs {
   public static List<PelbeRenJumpParam> getMainItems() {
      return PelbeRenSource.getMainItems();
   }

   public static List<PelbeRenJumpParam> getSecondaryItems() {
      return PelbeRenSource.getSecondaryItems();
   }

   public static List<PelbeRenJumpParam> getTopicItems() {
      return PelbeRenSource.getTopicItems();
   }

   public static synchronized void clearStartedState() {
      SharedPrefsSettings.getInstance().putString("d_dc_st_o_in_p_pa", null);
   }

   // Entries are stored as "taskId|position|true", joined by "@@".
   public static synchronized boolean markStartedOnce(int taskId, int position) {
      SettingsStore settings = SharedPrefsSettings.getInstance();
      String saved = settings.getString("d_dc_st_o_in_p_pa", (String)null);
      // A missing or empty value starts the record. For example, markStartedOnce(3, 1) stores
      // "3|1|true" and returns false, and a second identical call returns true.
      if (TextUtils.isEmpty(saved)) {
         String entry = String.valueOf(taskId) + "|" + String.valueOf(position) + "|" + String.valueOf(true);
         SharedPrefsSettings.getInstance().putString("d_dc_st_o_in_p_pa", entry);
         return false;
      }

      String[] entries = saved.split("@@");
      for (String entry : entries) {
         if (entry != null) {
            String[] parts = entry.split("\\|");
            // Both fields must match. After (3, 1), a call with (3, 2) is appended, giving
            // "3|1|true@@3|2|true".
            if (taskId == Integer.valueOf(parts[0]) && position == Integer.valueOf(parts[1])) {
               // These methods only ever write "true" as the third field, so a match returns true.
               return Boolean.valueOf(parts[2]);
            }
         }
      }

      saved = saved + "@@" + String.valueOf(taskId) + "|" + String.valueOf(position) + "|" + String.valueOf(true);
      SharedPrefsSettings.getInstance().putString("d_dc_st_o_in_p_pa", saved);
      return false;
   }

   public static synchronized void clearLaunchedState() {
      SharedPrefsSettings.getInstance().putString("d_dc_la_o_in_p_pa", null);
   }

   public static synchronized void clearGuideMark() {
      SharedPrefsSettings.getInstance().putString("d_dc_g_cm_in_p_pa", null);
   }

   /**
    * mark must not be null, since mark.equals is called on it. Marks are compared as whole
    * entries, so "ab" does not match a stored "abc".
    */
   public static synchronized boolean markGuideShown(String mark) {
      SettingsStore settings = SharedPrefsSettings.getInstance();
      String saved = settings.getString("d_dc_g_cm_in_p_pa", (String)null);
      if (TextUtils.isEmpty(saved)) {
         SharedPrefsSettings.getInstance().putString("d_dc_g_cm_in_p_pa", mark);
         return false;
      } else {
         String[] entries = saved.split("@@");
         for (String entry : entries) {
            if (entry != null && mark.equals(entry)) {
               return true;
            }
         }

         saved = saved + "@@" + mark;
         SharedPrefsSettings.getInstance().putString("d_dc_g_cm_in_p_pa", saved);
         return false;
      }
   }

   /**
    * Works like markStartedOnce but under its own key, so started and launched pairs never affect
    * each other.
    */
   public static synchronized boolean markLaunchedOnce(int taskId, int position) {
      SettingsStore settings = SharedPrefsSettings.getInstance();
      String saved = settings.getString("d_dc_la_o_in_p_pa", (String)null);
      if (TextUtils.isEmpty(saved)) {
         String entry = String.valueOf(taskId) + "|" + String.valueOf(position) + "|" + String.valueOf(true);
         SharedPrefsSettings.getInstance().putString("d_dc_la_o_in_p_pa", entry);
         return false;
      }

      String[] entries = saved.split("@@");
      for (String entry : entries) {
         if (entry != null) {
            String[] parts = entry.split("\\|");
            if (taskId == Integer.valueOf(parts[0]) && position == Integer.valueOf(parts[1])) {
               return Boolean.valueOf(parts[2]);
            }
         }
      }

      saved = saved + "@@" + String.valueOf(taskId) + "|" + String.valueOf(position) + "|" + String.valueOf(true);
      SharedPrefsSettings.getInstance().putString("d_dc_la_o_in_p_pa", saved);
      return false;
   }
}
