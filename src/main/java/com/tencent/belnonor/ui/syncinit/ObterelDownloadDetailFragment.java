/*
 * Shows the download tasks of the sync-init flow in a list, lets the user start, install or open
 * each app, and keeps each row in step with download events. Items come from DownloadCenter once
 * in onViewCreated into downloadItems, a list shared by reference with the adapter. Row clicks go
 * through itemClickListener, which starts downloads through startDownload or hands finished
 * packages to the install strategy. DownloadCenter then reports back through downloadListener,
 * which changes the item in place and redraws its row via refreshItemView. Separately, the
 * fragment registers a binder callback with the PermissionAccessibility service and, from the
 * connection state and stored preferences, shows or hides a banner about installing without
 * confirmation.
 */
package com.tencent.belnonor.ui.syncinit;

import com.tencent.belnonor.apps.health.NotificationSettingsHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBack;
import com.tencent.belnonor.apps.accessibilityclick.aidl.IAccessibilityCallBackParcelable;
import com.tencent.belnonor.apps.accessibilityclick.logic.AccessibilityGuideLogic;
import com.tencent.belnonor.apps.accessibilityclick.logic.SettingsGuideHelper;
import com.tencent.belnonor.apps.accessibilityclick.ui.AccessibilityInstallLauncher;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.syncinit.soft.DownloadDetailAdapter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import network.NetworkChecker;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.install.InstallStrategyFactory;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.ui.util.SettingsLauncher;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import account.AccountApiProvider;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import prefs.SettingsStore;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.software.MarketLauncher;
import prefs.SharedPrefsSettings;

public class ObterelDownloadDetailFragment extends SyncinitBaseFragment {

  private RecyclerView recyclerView;
  /**
   * Created in onCreateView over the same downloadItems instance, so every later change to that
   * list or its items must be followed by a notify call or updateState to appear on screen.
   */
  private DownloadDetailAdapter adapter;
  /**
   * Filled in onViewCreated in reverse of the order getVisibleTasks returns; callbacks locate rows
   * by their index in this list, so index and adapter position are the same.
   */
  private List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
  /**
   * Only used in onStart, where it is given the current count of visible tasks.
   */
  private AccessibilityGuideLogic downloadReporter = new AccessibilityGuideLogic();

  private DownloadDetailAdapter.DownloadItemListener itemClickListener =
      new DownloadDetailAdapter.DownloadItemListener() {
        @Override
        public void onItemClick(final DownloadItem item, DownloadDetailAdapter adapter, final int position) {
          if (position >= downloadItems.size()) {
            return;
          }
          final DownloadItem i = downloadItems.get(position);
          switch (i.status) {
            case NORMAL:
            case FAIL:
            case PAUSE:
            // Every start-able state goes through the same checks in order: network available,
            // icon URL present, mobile-network notice, Google Play build; only then is a download
            // started or the Wi-Fi choice offered.
            case WIFI_WAITING: {// 开始
              // network
              if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                SoftUseUploadController.reportCount(31184, false);
                showNetErrorDialog();
                return;
              }
              // An item with no icon URL is not downloaded; instead a semicolon-joined record of
              // account, package, title and version is reported and the click ends.
              if (TextUtils.isEmpty(i.iconUrl)) {
                SoftUseUploadController.reportCountWithParam(30772,
                    "downloadcenter" + ";" + AccountApiProvider.getAccount().getAccount() + ";" + i.packageName + ";" + i.pageTitle + ";" + i.versionCode, false);
                return;
              }
              // Despite the name, isNotGprs is set true when the network type is anything other
              // than WIFI, and that value decides between the Wi-Fi dialog and a direct start.
              boolean isNotGprs = false;
              if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                // The toast shows the bytes still to fetch, e.g. fileSize 50,000,000 at progress
                // 40 gives 50,000,000 * 60 / 100 = 30,000,000 before formatting.
                String info = getString(
                    R.string.obterel_download_under_gprs_wording,
                    FileSizeFormat.formatSizeDecimal((i.fileSize * (100 - i.progress)) / 100L));
                Toast.makeText(AppContext.context,
                    info,
                    Toast.LENGTH_SHORT).show();
                isNotGprs = true;
              }

              // On a Google Play build the download is never started here; the store search for
              // the package opens instead, after the mobile-network toast may already have shown.
              if (ConfigFacade.isGooglePlay()) {
                SoftUseUploadController.reportCount(31185, false);
                MarketLauncher.launchMarketSearch(getActivity(), i.packageName);
                return;
              }

              if (isNotGprs) {
                showWifiDownloadDialog(i, isNotGprs, position);
              } else {
                // On Wi-Fi isNotGprs is false, so startDownload marks the task wifiOnly and queues
                // it as WAITING.
                startDownload(i, isNotGprs, position, DownloadStatus.WAITING);
              }
              break;
            }
            case FINISH: {
              // A finished item keeps the local package path in versionName; if that file is gone
              // the item is reset to NORMAL with zero progress and size, and a full refresh shows
              // it as downloadable again.
              File apk = new File(i.versionName);
              if (!apk.exists()) {
                Toast.makeText(getActivity(), getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT)
                    .show();
                i.status = DownloadStatus.NORMAL;
                i.progress = 0;
                i.downloadedSize = 0L;
                refreshItemView(position, i, true);
                return;
              }
              String packageName = i.packageName;
              String title = i.pageTitle;
              int versionCode = i.versionCode;
              String versionName = i.versionName;
              DownloadScene scene = DownloadScene.OBTEREL_SOFT_LIST;
              RcmReportItem.DisplayStyle displayStyle = RcmReportItem.DisplayStyle.GRID;
              ObterelEntryScene obterelEntryScene = ObterelEntryScene.INIT;
              String recommendId = i.recommendId;
              String salesId = i.salesId;
              String intentExtra = i.extraInfo;
              String productInfo = i.reportInfo;
              // The install report uses a fixed scene, grid style and INIT entry scene, and sends
              // the paused flag as 1 or 0, before the install screen opens and the one-item list
              // goes to the install strategy.
              SoftInstallReportHelper.reportInstallBegin(packageName, title, versionCode, versionName, scene,
                  i.paused ? 1 : 0, 0, position, displayStyle, obterelEntryScene, "",
                  recommendId, salesId, intentExtra, productInfo);
              SoftInstallReportHelper.startInstallActivity(i.packageName, i.versionName);
              List<DownloadItem> list = new ArrayList<DownloadItem>(1);
              list.add(i);
              InstallStrategyFactory.getInstallStrategy().install(list);
              break;
            }
            case INSTALL_SUCCESS: {
              // Builds the dialog on the main thread; OK asks the package manager for the app's
              // launch intent and starts it, and any exception from that is printed so the dialog
              // is still dismissed.
              MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                  DialogManager.DialogBuilder builder =
                      new DialogManager.DialogBuilder(getActivity(), ObterelDownloadDetailFragment.class);
                  builder.setTitleRes(R.string.soft_download_reminder_title).setMessage(
                          AppContext.context.getString(R.string.str_opp_third_app, i.appName))
                      .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                          try {
                            Intent intent =
                                getActivity().getPackageManager().getLaunchIntentForPackage(i.packageName);
                            startActivity(intent);
                          } catch (Exception e) {
                            e.printStackTrace();
                          }
                          dialog.dismiss();
                        }
                      }).setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                      dialog.dismiss();
                    }
                  });
                  builder.setCancelable(true);
                  builder.create(2).show();
                }
              });
              break;
            }
            // Any other status, such as START, RUNNING or WAITING, opens the software detail page
            // for the converted item instead of acting on the download.
            default:
              SoftItem softItem = DownloadItemConverter.toSoftItem(i);
              ObterelSoftwareDetailActivity.jumpToMe(getActivity(), softItem, ObterelEntryScene.INIT, position);
          }
        }

        /**
         * 上报
         * */
        @Override
        public void onItemBound(DownloadItem item, int position) {
          // Each bound row sends one report to ReportIntentService carrying the row position, the
          // INIT entry scene as source, the converted item and the item's own scene.
          SoftItem softItem = DownloadItemConverter.toSoftItem(item);
          Intent intent = new Intent(getActivity(), ReportIntentService.class);
          intent.putExtra("position", position);
          intent.putExtra("sourcefrom", ObterelEntryScene.INIT.toInt());
          intent.putExtra("softboxitem", softItem);
          intent.putExtra("fromwhich", item.scene.toInt());
          ServiceStarter.startServiceSafely(getActivity(), intent);
        }
      };

  /**
   * Receives task events from DownloadCenter, registered in onCreateView and removed in onDestroy.
   * Each id-based handler scans downloadItems for the first item whose apkMd5 equals the id
   * ignoring case, counts its index as it goes, updates only that item, and ignores ids it does
   * not find.
   */
  private DownloadCallback downloadListener = new DownloadCallback() {
    @Override
    public void onRefresh() {

    }

    @Override
    public void onItemsLoaded(List<DownloadItem> items) {

    }

    @Override
    public void onDownloadsChanged() {

    }

    @Override
    public void onDownloadStarted(String id) {
      int position = 0;
      for (DownloadItem i : downloadItems) {
        if (i.apkMd5.equalsIgnoreCase(id)) {
          i.status = DownloadStatus.START;
          // Started, progress and pause events pass updateItem false, so a row that is off screen
          // is not redrawn; the item in the shared list is still changed.
          refreshItemView(position, i, false);
          break;
        }
        position++;
      }
    }

    @Override
    public void onProgress(String id, int progress, long downloadedSize) {
      int position = 0;
      for (DownloadItem i : downloadItems) {
        if (!i.apkMd5.equalsIgnoreCase(id)) {
          position++;
          continue;
        }

        i.status = DownloadStatus.RUNNING;
        i.progress = progress;
        i.downloadedSize = downloadedSize;
        refreshItemView(position, i, false);
        break;
      }
    }

    @Override
    public void onInstalled(String id, String packageName) {
      FileLog.logInfo("MyObterelManageCenter", "downloadSuccess1:" + id);
      int position = 0;
      for (DownloadItem i : downloadItems) {
        if (i.apkMd5.equalsIgnoreCase(id)) {
          i.status = DownloadStatus.FINISH;
          // Installed, error, removed and cancelled events pass updateItem true, so an off-screen
          // row triggers notifyDataSetChanged instead of being skipped.
          refreshItemView(position, i, true);
          break;
        }
        position++;
      }
    }

    @Override
    public void onError(String id, int status, String msg) {
      int position = 0;
      for (DownloadItem i : downloadItems) {
        if (i.apkMd5.equalsIgnoreCase(id)) {
          i.status = DownloadStatus.FAIL;
          refreshItemView(position, i, true);
          break;
        }
        position++;
      }
    }

    @Override
    public void onPausedChanged(String id, boolean paused) {
      int position = 0;
      for (DownloadItem i : downloadItems) {
        if (!i.apkMd5.equalsIgnoreCase(id)) {
          position++;
          continue;
        }

        i.status = DownloadStatus.PAUSE;
        // The status becomes PAUSE whether paused is true or false; only when it is true is the
        // item's position field reset to 0.
        if (paused) {
          i.position = 0;
        }

        refreshItemView(position, i, false);
        break;
      }
    }

    @Override
    public void onRemoved(String id) {
      int position = 0;
      for (DownloadItem i : downloadItems) {
        if (i.apkMd5.equalsIgnoreCase(id)) {
          // A removed task is shown as INSTALL_SUCCESS, so a later click on it offers to open the
          // app.
          i.status = DownloadStatus.INSTALL_SUCCESS;
          refreshItemView(position, i, true);
          break;
        }
        position++;
      }
    }

    @Override
    public void onPackagesChecked(List<String> appMd5s) {
      // Each md5 removes at most one item, the first one whose apkMd5 matches exactly, case
      // included; removal and notify run together on the UI thread so the adapter never sees the
      // list change without a notify.
      if (appMd5s != null) {
        final List<DownloadItem> removed = new ArrayList<DownloadItem>();
        for (String md5 : appMd5s) {
          for (DownloadItem item : downloadItems) {
            if (md5.equals(item.apkMd5)) {
              removed.add(item);
              break;
            }
          }
        }

        if (removed.size() > 0) {
          getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
              downloadItems.removeAll(removed);
              adapter.notifyDataSetChanged();
            }
          });
        }
      }
    }

    @Override
    public void onCancelled(String id) {
      int position = 0;
      for (DownloadItem i : downloadItems) {
        if (i.apkMd5.equalsIgnoreCase(id)) {
          i.status = DownloadStatus.PAUSE;
          // Cancelled tasks get the same PAUSE status and position value 3 that the wait-for-Wi-Fi
          // choice sets.
          i.position = 3;
          refreshItemView(position, i, true);
          break;
        }
        position++;
      }
    }

    @Override
    public void onRecordUpdated(String id, String productInfo, String intentExtra) {
      // Only the first matching item is changed and no redraw is asked for.
      for (DownloadItem i : downloadItems) {
        if (i.apkMd5.equalsIgnoreCase(id)) {
          i.iconPath = intentExtra;
          i.extraInfo = productInfo;
          break;
        }
      }
    }
  };

  /**
   * Offered when the device is not on Wi-Fi and cannot be cancelled, so one of its two buttons
   * must be chosen. Waiting passes isGprs false, giving a wifiOnly task queued as PAUSE;
   * downloading now passes the caller's true value, giving a task that may use mobile data, queued
   * as WAITING.
   */
  private void showWifiDownloadDialog(final DownloadItem item, final boolean isGprs, final int position) {
    SoftUseUploadController.reportCount(31792, false);
    final DialogManager.DialogBuilder builder =
        new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
    builder.setMessageRes(R.string.obterel_smart_download_message)
        .setTitleRes(R.string.str_warmtip_title)
        .setCancelable(false)
        .setIconRes(android.R.drawable.ic_dialog_alert)
        .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(31794, false);
                dialog.dismiss();
                item.position = 3;
                startDownload(item, false, position, DownloadStatus.PAUSE);
              }
            })
        .setNegativeButton(getString(R.string.obterel_smart_download_immediately,
                FileSizeFormat.formatSizeMinimal(item.fileSize / 1024L)),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(31793, false);
                dialog.dismiss();
                startDownload(item, isGprs, position, DownloadStatus.WAITING);
              }
            });

    builder.create(2).show();
  }

  /**
   * Sets the status and wifiOnly on the shown item first, then gives DownloadCenter a copy made by
   * the DownloadItem copy constructor, so the row's object and the queued task are separate. A
   * storage error puts the row back to NORMAL and shows a dialog, and lack of space marks it FAIL
   * with a toast. The finally block always does a full refresh, so the row shows whichever status
   * was left.
   */
  private void startDownload(DownloadItem item, boolean isGprs, int position, DownloadStatus status) {
    try {
      item.status = status;
      item.wifiOnly = !isGprs;
      List<DownloadItem> items = new ArrayList<DownloadItem>();
      DownloadItem i = new DownloadItem(item);
      items.add(i);
      DownloadCenter.getInstance().retryAddDownloadTasks(items);
    } catch (StorageUnavailableException e) {
      SoftUseUploadController.reportCount(31186, false);
      item.status = DownloadStatus.NORMAL;
      showSdcardUnavailableDialog();
    } catch (InsufficientSpaceException e) {
      SoftUseUploadController.reportCount(31187, false);
      Toast.makeText(AppContext.context,
          getString(R.string.obterel_storage_not_enough, item.appName),
          Toast.LENGTH_SHORT).show();
      item.status = DownloadStatus.FAIL;
    } finally {
      refreshItemView(position, item, true);
    }
  }

  private void showSdcardUnavailableDialog() {
    final DialogManager.DialogBuilder builder =
        new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
    builder.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title)
        .setIconRes(android.R.drawable.ic_dialog_alert)
        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

    builder.create(1).show();
  }

  /**
   * The only button opens settings through SettingsLauncher and does not dismiss the dialog
   * itself.
   */
  private void showNetErrorDialog() {
    final DialogManager.DialogBuilder builder =
        new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
    builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title)
        .setIconRes(android.R.drawable.ic_dialog_alert)
        .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            SettingsLauncher.openSettings(getActivity());
          }
        });

    builder.create(1).show();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    final List<DownloadItem> items = DownloadCenter.getInstance().getVisibleTasks();
    // getVisibleTasks' list is reversed in place before copying, so its last task becomes the
    // first row.
    Collections.reverse(items);
    downloadItems.clear();
    downloadItems.addAll(items);
    adapter.notifyDataSetChanged();
  }

  private View accessibilityLayout;
  private TextView accessibilityTitle;
  private TextView accessibilityDesc;
  private Button accessibilityButton;

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // With no tasks the inherited listener is told at once that this step is done, with a count of
    // 0.
    if (downloadItems.size() <= 0 && listener != null) {
      listener.onComplete(downloadItems.size());
    }
  }

  /**
   * The button either asks for notification permission first or confirms leaving the step, and
   * every path that ends the step calls listener.onComplete with the current task count. A tap on
   * the banner outside the button opens the accessibility install dialog instead.
   */
  private View.OnClickListener accessibilityClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.new_fragment_syncinit_manage_center_accessibility_layout_btn: {
          // Without notification permission only the permission dialog is shown and the click
          // ends; its positive button opens the app's notification settings using package name and
          // uid, and its negative button dismisses and completes the step.
          if (!NotificationSettingsHelper.isPermissionGranted(AppContext.context)) {
              DialogManager.DialogBuilder builder =
                      new DialogManager.DialogBuilder(getActivity(), getClass());
              builder.setTitleRes(R.string.notification_open_title)
                      .setMessageRes(R.string.notification_open_msg)
                      .setIconRes(android.R.drawable.ic_dialog_info)
                      .setPositiveButtonRes(R.string.notification_open_positive, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              NotificationSettingsHelper.openNotificationSettings(AppContext.context, AppContext.context.getPackageName(), AppContext.context.getApplicationInfo().uid);
                              dialog.dismiss();
                          }
                      })
                      .setNegativeButtonRes(R.string.notification_open_negative, new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                          dialog.dismiss();
                          if (listener != null) {
                              listener.onComplete(downloadItems.size());
                          }
                          }
                      });
              builder.create(2).show();
              return;
          }
          DialogManager.DialogBuilder builder =
              new DialogManager.DialogBuilder(getActivity(), getClass());
          builder.setTitleRes(R.string.str_warmtip_title).setMessageRes(R.string.str_sync_init_soft_download_remain_msg)
              .setIconRes(android.R.drawable.ic_dialog_info)
              .setPositiveButtonRes(R.string.str_sync_init_soft_download_remain_negative_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              })
              .setNegativeButtonRes(R.string.str_sync_init_soft_download_remain_positive_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  if (listener != null) {
                    listener.onComplete(downloadItems.size());
                  }
                }
              });
          builder.create(2).show();
          break;
        }
        // Last case, so the missing break has no effect.
        case R.id.new_fragment_syncinit_manage_center_accessibility_layout: {
          AccessibilityInstallLauncher.launchInstallDialog();
        }
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        R.layout.new_fragment_syncinit_for_manage_ceter_fragment, container, false);

    recyclerView = (RecyclerView) view.findViewById(R.id.new_fragment_syncinit_manage_center_rv);
    accessibilityButton = (Button)
        view.findViewById(R.id.new_fragment_syncinit_manage_center_accessibility_layout_btn);
    accessibilityLayout = view.findViewById(R.id.new_fragment_syncinit_manage_center_accessibility_layout);
    accessibilityLayout.setOnClickListener(accessibilityClickListener);
    accessibilityTitle = (TextView)
        view.findViewById(R.id.new_fragment_syncinit_manage_center_accessibility_layout_title);
    accessibilityDesc = (TextView)
        view.findViewById(R.id.new_fragment_syncinit_manage_center_accessibility_layout_desc);
    accessibilityButton.setOnClickListener(accessibilityClickListener);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
    // Nested scrolling is turned off, so the list scrolls together with any scrolling parent in
    // the layout rather than on its own.
    recyclerView.setHasFixedSize(true);
    recyclerView.setNestedScrollingEnabled(false);
    adapter = new DownloadDetailAdapter(getActivity(), downloadItems, itemClickListener);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    DownloadCenter.getInstance().addListener(downloadListener);
    initAccessibilityService();

    accessibilityHelper = new SettingsGuideHelper();

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    DownloadCenter.getInstance().removeListener(downloadListener);
    try {
      Intent intent = new Intent(getActivity(), PermissionAccessibility.class);
      IAccessibilityCallBackParcelable callbackParcelable =
          new IAccessibilityCallBackParcelable(accessibilityCallback.asBinder());
      intent.setAction("ACTION_REMOVE_CALLBACK");
      Bundle data = new Bundle();
      data.setClassLoader(PermissionAccessibility.class.getClassLoader());
      data.putParcelable("accessibility_callback", callbackParcelable);
      intent.putExtra("accessibility_bundle", data);
      ServiceStarter.startServiceSafely(getActivity(), intent);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  private static final String TAG = "ObterelDownloadDetailFragment";

  private SettingsGuideHelper accessibilityHelper;

  /**
   * Set only by accessibilityCallback; read by updateAccessibilityLayout and by onResume to decide
   * whether to repeat the handshake.
   */
  private boolean serviceConnected;

  /**
   * Binder callback handed to PermissionAccessibility; unbind and destroy mark the service as
   * gone, and connect marks it as up and redraws the banner at once.
   */
  private IAccessibilityCallBack accessibilityCallback = new IAccessibilityCallBack.Stub() {
    @Override
    public void onServiceUnbind() throws RemoteException {
      serviceConnected = false;
    }

    @Override
    public void onServiceDestroyed() throws RemoteException {
      serviceConnected = false;
    }

    @Override
    public void onServiceConnected() throws RemoteException {
      serviceConnected = true;
      updateAccessibilityLayout();
    }
  };

  /**
   * Sends two separate starts to PermissionAccessibility: ACTION_INIT_SERVICE with this fragment's
   * callback wrapped in a parcelable, then ACTION_CHECK_SERVICE_ALIVE. Any failure is printed and
   * leaves serviceConnected false, so onResume tries again.
   */
  private void initAccessibilityService() {
    try {
      Intent intent = new Intent(getActivity(), PermissionAccessibility.class);
      IAccessibilityCallBackParcelable callbackParcelable =
          new IAccessibilityCallBackParcelable(accessibilityCallback.asBinder());
      intent.setAction("ACTION_INIT_SERVICE");
      Bundle data = new Bundle();
      // The bundle's class loader is set to the service class's loader so the custom parcelable
      // can be read back out of the bundle.
      data.setClassLoader(PermissionAccessibility.class.getClassLoader());
      data.putParcelable("accessibility_callback", callbackParcelable);
      intent.putExtra("accessibility_bundle", data);
      ServiceStarter.startServiceSafely(getActivity(), intent);

      Intent requestIntent = new Intent(getActivity(), PermissionAccessibility.class);
      requestIntent.setAction("ACTION_CHECK_SERVICE_ALIVE");
      ServiceStarter.startServiceSafely(getActivity(), requestIntent);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

    /**
     * Decides banner visibility from the connection flag, helper support and the stored open
     * result. Not connected shows the banner with its current text. Connected but unsupported
     * hides it. Connected, supported and a recent true result also hides it. Otherwise it is shown
     * with the install-permission title and the helper's guide text.
     */
    private void updateAccessibilityLayout() {
        boolean open = SharedPrefsSettings.getInstance().getBoolean("INSTALL_INTERCEPT_OPEN_RESULT", false);
        // With the default of 0 the elapsed time is always over the limit, so a result that was
        // never saved counts as not open.
        long lastTime = SharedPrefsSettings.getInstance().getLong("INSTALL_INTERCEPT_OPEN_RESULT_LAST_TIME", 0L);
        // the stored result is only trusted for 14 days
        if (System.currentTimeMillis() - lastTime > 1209600000L) {
            open = false;
        }
        if (serviceConnected) {
            if (accessibilityHelper.isSupported()) {
                if (open) {
                    accessibilityLayout.setVisibility(View.GONE);
                } else {
                    accessibilityLayout.setVisibility(View.VISIBLE);
                    accessibilityTitle.setText(R.string.noconfirminstallpermission);
                    accessibilityDesc.setText(accessibilityHelper.getGuideDescription());
                }
            } else {
                accessibilityLayout.setVisibility(View.GONE);
            }
        } else {
            accessibilityLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
  public void onResume() {
    super.onResume();
    updateAccessibilityLayout();
    if (!serviceConnected) {
      initAccessibilityService();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    FileLog.logInfo(TAG, "onStart");
    // Passes the number of visible tasks to the guide logic; storage and space errors from that
    // call are printed and ignored.
    try {
      downloadReporter.requestGuide(null, null,
          DownloadCenter.getInstance().getVisibleTasks().size());
    } catch (StorageUnavailableException e) {
      e.printStackTrace();
    } catch (InsufficientSpaceException e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts to the UI thread because download events may arrive from other threads. A row that is
   * not visible is redrawn only when updateItem is true, through a full notify; otherwise nothing
   * is done, and the changed item in the list is still there for the next full refresh. A visible
   * row is updated in place through the view holder kept in the child's tag, and is skipped when
   * its view or tag is missing.
   */
  private void refreshItemView(final int position, final DownloadItem item, final boolean updateItem) {
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView
            .getLayoutManager());
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        if (firstItemPosition > position || position > lastItemPosition) {
          if (updateItem) {
            adapter.notifyDataSetChanged();
          }
          return;
        }
        View child = recyclerView.getLayoutManager().findViewByPosition(position);
        if (child == null) {
          return;
        }
        Object tag = child.getTag();
        if (tag != null) {
          adapter.updateState((DownloadDetailAdapter.DownloadViewHolder) tag, item);
        }
      }
    });
  }
}
