/*
 * Routes a task id chosen by the desktop doctor to a destination, then closes the host activity.
 * jump is the single entry point. Its switch either only reports, reads the current problem
 * wording list (handleDesktopItem), matches configured operating items by position (jumpToItem),
 * hands off to PelbeRenJumpBridge, or opens the detection screen. jumpToItem tries each content
 * kind of a matching item in a fixed order, and the first non-null kind decides the jump. The link
 * kind fetches its icon on a background thread before jumping on the UI thread.
 */
package com.tencent.qqpim.apps.pelberen.logic;

import com.tencent.belnonor.apps.pelberen.logic.PelbeRenJumpBridge;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;

import com.tencent.belnonor.apps.doctor.ui.DoctorAnimationActivity;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.common.webview.NewsNormalWebViewActivity;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.AppContext;
import app.util.TextCodec;
import app.doctor.DoctorParam;
import app.doctor.PelbeRenJumpParam;
import app.config.items.ItemDetail;
import app.jump.JumpDispatcher;
import app.jump.JumpRequest.JumpRequestBuilder;
import app.jump.JumpRequest.JumpType;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;

final class PelbeRenJumper {
   private PelbeRenJumper() {}

   /**
    * param is read only by the 100 and 199 cases, which pass it on to jumpToItem.
    */
   static void jump(final Activity activity, int taskId, DoctorParam param) {
      FileLog.logInfo("PelbeRenJumper", "jumpToProblemHandler()");
      // A null activity is only logged. Nothing is reported, jumped to or finished.
      if (activity == null) {
         FileLog.logError("PelbeRenJumper", "jumpToProblemHandler activity is Null");
      } else {
         // Id 99 does nothing before the finish. Any id not listed opens DoctorDetectNewActivity.
         switch(taskId) {
         case 0:
            PelbeRenReporter.reportProblemShow(taskId, null, null);
            break;
         case 98:
            handleDesktopItem(activity, taskId);
            break;
         case 99:
            break;
         case 100:
         case 199:
            jumpToItem(activity, taskId, param);
            break;
         case 101:
         case 102:
         case 103:
         case 104:
         case 105:
         case 106:
         case 107:
         case 108:
         case 109:
         case 110:
         case 111:
            PelbeRenReporter.reportProblemShow(taskId, null, null);
            PelbeRenJumpBridge.jumpWithTaskId(activity, taskId);
            break;
         default:
            startDetectActivity(activity);
         }

         // Runs after every case, including the asynchronous link case, so the host activity
         // closes while a share jump may still be pending.
         finishActivity(activity);
      }
   }

   // Index 3 of the wording list holds the jump type; 7..10 hold the jump target data.
   private static void handleDesktopItem(Activity activity, int taskId) {
      List<SpannableString> items = PelbeRenProblemHandler.getAllProblemItems();
      // Eight entries are enough for types 2 to 4, which read index 7. Type 1 reads up to index
      // 10, so it also needs eleven. A list of nine entries with type 1 dispatches nothing.
      if (items != null && items.size() >= 8) {
         int jumpType = Integer.valueOf(items.get(3).toString());
         if (jumpType == 1 && items.size() >= 11) {
            SoftItem softItem = new SoftItem();
            softItem.name = items.get(8).toString();
            softItem.packageName = items.get(9).toString();
            softItem.iconUrl = items.get(10).toString();
            // The app details request carries only the name, package name and icon URL taken from
            // the wording list.
            JumpDispatcher.dispatch((new JumpRequestBuilder()).setType(JumpType.APP_DETAILS).setSoftItem(softItem).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP).setSourceClass(PelbeRenJumper.class).build());
         } else if (jumpType == 2) {
            JumpDispatcher.dispatch((new JumpRequestBuilder()).setType(JumpType.WEBVIEW).setTarget(items.get(7).toString()).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP).setSourceClass(PelbeRenJumper.class).build());
         } else if (jumpType == 3) {
            JumpDispatcher.dispatch((new JumpRequestBuilder()).setType(JumpType.SCHEME).setTarget(items.get(7).toString()).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP).setSourceClass(PelbeRenJumper.class).build());
         } else if (jumpType == 4) {
            JumpDispatcher.dispatch((new JumpRequestBuilder()).setType(JumpType.FUNCTION).setTarget(items.get(7).toString()).setEntryScene(ObterelEntryScene.DOCTOR_DESKTOP).setSourceClass(PelbeRenJumper.class).build());
         }

      }
   }

   private static void jumpToItem(final Activity activity, int taskId, DoctorParam param) {
      TaskPosition position = PelbeRenProblemHandler.getTaskPosition(taskId);
      // With no position for this task id there is nothing to match, so nothing is reported or
      // jumped.
      if (position == null) {
         return;
      }

      // Matching compares position.taskId with item.taskPosition and position.innerPosition with
      // item.innerPosition. For example, position 2:0 matches only items whose taskPosition is 2
      // and innerPosition is 0.
      FileLog.logInfo("PelbeRenJumper", "itemPosition = " + position.taskId + " : " + position.innerPosition);
      for (final PelbeRenJumpParam item : param.operatingItems) {
         if (item == null || position.taskId != item.taskPosition || position.innerPosition != item.innerPosition) {
            continue;
         }

         // Each matching item is reported before its content is checked, so an item with null
         // content is still reported.
         PelbeRenReporter.reportProblemShow(taskId, String.valueOf(position.taskId), String.valueOf(position.innerPosition));
         if (item.content != null) {
            // Content kinds are tried in this order: paramItem, wapItem, linkItem, bannerItem,
            // textItem, detailItem, pairItem. Every kind except pairItem returns, so only the
            // first matching item is used. After a pairItem jump or null content, the loop goes on
            // to later items with the same positions.
            if (item.content.paramItem != null) {
               // && binds tighter than ||, so the params check applies only to "belnonor_home". The
               // count is sent for "newscontent", or for "belnonor_home" with jump_tab "news".
               if (item.content.paramItem.key != null && (item.content.paramItem.key.equals("newscontent") || item.content.paramItem.key.equals("belnonor_home") && item.content.paramItem.params != null && item.content.paramItem.params.get("jump_tab") != null && item.content.paramItem.params.get("jump_tab").equals("news"))) {
                  SoftUseUploadController.reportCount(33865, false);
               }

               JumpRouter.jumpWithParams(item.content.paramItem.key, item.content.paramItem.params, null, DoctorAnimationActivity.class.getCanonicalName());
               return;
            }

            if (item.content.wapItem != null) {
               JumpRouter.jumpToUrl(item.content.wapItem.wapUrl, DoctorAnimationActivity.class.getCanonicalName());
               return;
            }

            if (item.content.linkItem != null) {
               // The share icon is downloaded off the main thread, then the share jump runs on the UI thread.
               BackgroundExecutor.getInstance().execute(new Runnable() {
                  @Override
                  public void run() {
                     // base64Icon is null when the tag is empty or the fetch fails. The share
                     // still goes ahead, with the link's iconUrl passed beside it.
                     final String base64Icon = PelbeRenJumper.fetchIconBase64(item.content.linkItem.tag);
                     FileLog.logInfo("PelbeRenJumper", "base64Icon = " + base64Icon);
                     activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           JumpRouter.jumpToShare(false, item.content.linkItem.url, item.content.linkItem.title, base64Icon, item.content.linkItem.iconUrl, DoctorAnimationActivity.class.getCanonicalName());
                        }
                     });
                  }
               });
               return;
            }

            if (item.content.bannerItem != null) {
               // Any Throwable from building or queuing the download is only printed. The method
               // returns either way.
               try {
                  DownloadItem downloadItem = new DownloadItem();
                  downloadItem.iconUrl = item.content.bannerItem.logoUrl;
                  downloadItem.pageTitle = item.content.bannerItem.versionName;
                  downloadItem.appName = item.content.bannerItem.appName;
                  // An empty package name leaves the DownloadItem's own default in place.
                  if (!TextUtils.isEmpty(item.content.bannerItem.packageName)) {
                     downloadItem.packageName = item.content.bannerItem.packageName;
                  }

                  downloadItem.apkMd5 = downloadItem.appName + ".apk";
                  downloadItem.downloadUrl = item.content.bannerItem.downloadUrl;
                  downloadItem.scene = DownloadScene.TOPIC;
                  downloadItem.recoverMode = ObterelEntryScene.MAINUI;
                  downloadItem.autoInstall = true;
                  List<DownloadItem> downloadItems = new ArrayList<>();
                  downloadItems.add(downloadItem);
                  // The single item is wrapped in a list because retryAddDownloadTasks takes a
                  // list.
                  DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
               } catch (Throwable e) {
                  e.printStackTrace();
               }
               return;
            }

            if (item.content.textItem != null) {
               // The text item's text is what the router receives as the URL.
               JumpRouter.jumpToWxUrl(item.content.textItem.text, DoctorAnimationActivity.class.getCanonicalName());
               return;
            }

            if (item.content.detailItem != null) {
               handleJumpToGame(item.content.detailItem, activity);
               return;
            }

            if (item.content.pairItem != null) {
               // There is no return here, unlike the other kinds, so the loop keeps looking for
               // further matching items.
               jumpToNewsWebView(item, activity);
            }
         }
      }
   }

   /**
    * Uses the operating item's own title and the pair's second value as the page URL. It sets the
    * back-to-main flag to true.
    */
   private static void jumpToNewsWebView(PelbeRenJumpParam item, Activity activity) {
      Bundle bundle = new Bundle();
      bundle.putString("title", item.title);
      bundle.putString("url", item.content.pairItem.second);
      bundle.putBoolean("KEY_NEED_BACK_TO_MAIN", true);
      NewsNormalWebViewActivity.jumpToMe(activity, bundle);
   }

   /**
    * Does nothing when the package named by game.name is installed. An enabled game opens the
    * obterel detail page. A disabled game opens game.title as a URL if it is set. Otherwise, if
    * actionText is set, it queues a download built from the game's fields: actionText as icon URL,
    * type as page title, label as name, description as download URL.
    */
   private static void handleJumpToGame(ItemDetail game, Activity activity) {
      FileLog.logInfo("PelbeRenJumper", "handleJumpToGame   " + game.enabled.toString());
      // A new scanner is built on each call. For an installed package both branches are skipped.
      if (!(new LocalAppScanner(AppContext.context)).isPackageInstalled(game.name)) {
         if (!game.enabled) {
            if (game.title != null) {
               JumpRouter.jumpToUrl(game.title, DoctorAnimationActivity.class.getCanonicalName());
            } else if (game.actionText != null) {
               try {
                  DownloadItem downloadItem = new DownloadItem();
                  downloadItem.iconUrl = game.actionText;
                  downloadItem.pageTitle = game.type;
                  downloadItem.appName = game.label;
                  downloadItem.downloadUrl = game.description;
                  downloadItem.scene = DownloadScene.TOPIC;
                  downloadItem.recoverMode = ObterelEntryScene.MAINUI;
                  downloadItem.autoInstall = true;
                  List<DownloadItem> downloadItems = new ArrayList<>();
                  downloadItems.add(downloadItem);
                  DownloadCenter.getInstance().retryAddDownloadTasks(downloadItems);
                  return;
               } catch (Throwable e) {
                  e.printStackTrace();
                  return;
               }
            }
         } else {
            SoftItem softItem = new SoftItem();
            softItem.packageName = game.name;
            // Only the package name is set on the SoftItem that the detail page receives.
            ObterelSoftwareDetailActivity.jumpToMe(activity, softItem, ObterelEntryScene.DOCTOR_DESKTOP, 0);
         }

      }
   }

   /**
    * Returns the icon bytes Base64-encoded. It returns null on an empty URL, a failed download or
    * missing data. The body is read into memory and nothing is cached, so each call makes a network
    * fetch; call it off the main thread.
    */
   private static String fetchIconBase64(String iconUrl) {
      if (TextUtils.isEmpty(iconUrl)) {
         return null;
      } else {
         FileLog.logInfo("PelbeRenJumper", "iconUrl = " + iconUrl);
         HttpDownloader downloader = new HttpDownloader(AppContext.context);
         // In-memory mode keeps the body in the buffer that getBuffer returns below.
         downloader.setInMemory(true);
         AtomicLong size = new AtomicLong();
         if (!downloader.download(iconUrl, false, size)) {
            return null;
         } else {
            byte[] data = downloader.getBuffer();
            if (data == null) {
               FileLog.logInfo("PelbeRenJumper", "data == null");
               return null;
            } else {
               String iconBase64 = TextCodec.encode(data);
               FileLog.logInfo("PelbeRenJumper", "iconBase64 = " + iconBase64);
               return iconBase64;
            }
         }
      }
   }

   /**
    * A plain intent with no extras. It is used for any task id the switch does not list.
    */
   private static void startDetectActivity(Activity activity) {
      Intent intent = new Intent(activity, DoctorDetectNewActivity.class);
      activity.startActivity(intent);
   }

   /**
    * Skips a null activity or one that is already finishing. Both jump and PelbeRenLogic call this
    * after their jumps.
    */
   static void finishActivity(Activity activity) {
      if (activity != null && !activity.isFinishing()) {
         activity.finish();
      }

   }
}
