package com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui;

import app.AppContext;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.obterel.history.ObterelHistoryViewHolder;
import app.valrorex.HistoryRecommendAdapter;
import app.valrorex.SoftItemAdapter;
import app.ui.util.ImageLoader;
import app.ui.util.MiuiJumpUtil;
import app.util3.FileStore;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.AppCategory;
import com.tencent.belnonor.apps.recommend.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverToSearchObject;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.ObterelYyEntry;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.recycleview.HeaderFooterAdapter;
import com.tencent.belnonor.apps.obterel.functionmodule.search.ui.ObterelSearchActivity;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import feature.flag.SystemFeatures;
import java.util.ArrayList;
import java.util.List;
import prefs.SharedPrefsSettings;

public class ObterelRecoverFragmentActivity extends PimBaseActivity {

  private static final String TAG = "ObterelRecoverFragmentActivity";
  private static final String PARCEABLE_FILE = "parceable_file_data";

  public enum ResultState {
    SUCCESS, FAIL, UNKNOW
  }

  private RecyclerView recyclerView;
  private DownloadStateImageView downloadStateView;
  private View contentView;
  private View loadingView;
  private View footerView;
  private View resultLayout;
  private ImageView backIcon;
  private ObterelYyEntry recommendTopic;
  private SoftItemAdapter adapter;
  private Dialog gameDialog;
  private HistoryRecommendAdapter recoverAdapter;
  private ObterelViewMostUsedView mostUsedView;
  private TextView searchHintView;
  public enum ListType {
    MOST_USE, GAME_CONFIG
  }

  private Long startTime;

  private VisibleItemReporter exposeHandleThread;

  private ArrayList<RecoverSoftItem> recoverItems = new ArrayList<RecoverSoftItem>();
  private List<BaseItemInfo> allItems = new ArrayList<BaseItemInfo>();
  private int loadState = 0;

  private List<BaseItemInfo> allItems2 = new ArrayList<BaseItemInfo>();
  private List<BaseItemInfo> bannerInfos = new ArrayList<BaseItemInfo>();
  private List<BaseItemInfo> baseItems = new ArrayList<BaseItemInfo>();

  //刷新标志
  protected long lastRefreshTime = 0L;
  private int currentItemIndex = -1;
  private int pendingPosition = -1;

  protected boolean hasMore2 = false;

  // recycle view pool

  private RecyclerView.RecycledViewPool recycledViewPool;

  private Boolean hasLoaded = false;

  private RecoverHandler handler2;
  
  
  // MostUseView 配置
  private int mostUseCount = 0;
  private ArrayList<RecoverSoftItem> downloadableItems = new ArrayList<RecoverSoftItem>();
  private ArrayList<RecoverSoftItem> allMostUsedItems = new ArrayList<RecoverSoftItem>();

  private void refreshMostUsed(boolean checkAndReload) {
    if (mostUsedView != null) {
      List<RecoverSoftItem> removeItems = new ArrayList<RecoverSoftItem>();
      List<RecoverSoftItem> addItems = new ArrayList<RecoverSoftItem>();
      // 检查是否进入完成状态, 是则增加到列表
      for (RecoverSoftItem item : allMostUsedItems) {
        // Only items in these states are added, so downloading or installed items wait for a later
        // call. Matching is by name, so an item already shown is not added twice.
        if (item.downloadMode == DownloadStatus.FINISH || item.downloadMode == DownloadStatus.INSTALL_FAIL
            || item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PAUSE
            || item.downloadMode == DownloadStatus.NORMAL) {
          boolean flag = false;
          for (RecoverSoftItem compare : downloadableItems) {
            if (compare.name.equals(item.name)) {
              flag = true;
              break;
            }
          }
          if (flag == false) {
            addItems.add(item);
          }
        }
      }
      // 检查原来的数据是否还在, 不在了, 移除
      for (RecoverSoftItem compare : downloadableItems) {
        boolean flag = false;
        for (RecoverSoftItem item : allMostUsedItems) {
          if (item.name.equals(compare.name)) {
            flag = true;
            break;
          } else {
            continue;
          }
        }
        if (flag == false) {
          removeItems.add(compare);
        }
      }
      
      if (addItems.size() > 0 || removeItems.size() > 0) {
  
        // The height is read before the lists change so the expand animation starts from the old
        // size.
        final int preHeight = mostUsedView.getMostUseLayout().getMeasuredHeight();
        // 增加及删除物体
        this.downloadableItems.addAll(addItems);
        this.downloadableItems.removeAll(removeItems);
        // The layout is shown when items exist but is never hidden here, even when the list
        // becomes empty.
        if (downloadableItems.size() > 0) {
          mostUsedView.getMostUseLayout().setVisibility(View.VISIBLE);
        }
        recoverAdapter.notifyDataSetChanged();
        // measure(0, 0) measures with UNSPECIFIED specs, so the new heights reflect the changed
        // item count before resizing.
        mostUsedView.getRecyclerView().measure(0, 0);
        mostUsedView.getDownloadLayout().measure(0, 0);
        resizeMostUsedView(preHeight);
        updateMostUsedTitle();
      }
      // When the most-used view exists the method ends here. The reload below runs only when that
      // view is null.
      return;
    }
    if (checkAndReload && resultLayout.getVisibility() == View.VISIBLE) {
      checkAndLoad();
    }
  }
  
  private void resizeMostUsedView(int preHeight) {
    ObterelAnimUtils.animateExpand(preHeight, mostUsedView, new ObterelAnimUtils.OnCollapseEndListener() {
      @Override
      public void onCollapseEnd() {
      }
    }, downloadableItems.size());
  }
  
  private void updateSearchHint(){
    if(searchHintView == null){
      return;
    }
    // The count form of the hint is used only for a positive mostUseCount.
    if(mostUseCount > 0){
      searchHintView.setText(getString(R.string.obterel_most_use_search_hint, mostUseCount));
    } else {
      searchHintView.setText(getString(R.string.obterel_search_what_you_want));
    }
  }

  /**
   * Both top bar methods act only while the topic has items and is not selected. A partial alpha
   * detaches the back click listener so a faded bar ignores taps, and showTopBarOpaque reattaches
   * it.
   */
  private void setTopBarAlpha(float alpha) {
    if (recommendTopic != null && recommendTopic.items != null && recommendTopic.selected == false) {
      contentView.setVisibility(View.VISIBLE);
      if (Build.VERSION.SDK_INT >= 11) {
        contentView.setAlpha(alpha);
        backIcon.setOnClickListener(null);
      }
    }
  }

  private void showTopBarOpaque() {
    if (recommendTopic != null && recommendTopic.items != null && recommendTopic.selected == false) {
      contentView.setVisibility(View.VISIBLE);
      if (Build.VERSION.SDK_INT >= 11) {
        contentView.setAlpha(1f);
        backIcon.setOnClickListener(clickListener);
      }
    }
  }

  @Override
  protected void onUIInitFinished() {

    checkAndLoad();
    startTime = System.currentTimeMillis();
    // hasLoaded is only ever raised from the stored flag here, never cleared.
    Boolean result5 = SharedPrefsSettings.getInstance().getBoolean("H_L_M_R_D", false);
    if (result5) {
      this.hasLoaded = true;
    }
    
    SoftUseUploadController.reportCount(31051, false);
    SoftUseUploadController.reportCount(30829, false);
    
    if(MiuiJumpUtil.isMiuiVersion() == true){
      SoftUseUploadController.reportCount(30992, false);
    }
  }

  private void initViews5() {
    loadingView = findViewById(R.id.obterel_recover_topbar);

    // back function
    findViewById(R.id.obterel_recover_topbar_left).setOnClickListener(clickListener);

    // update
    if (SystemFeatures.isUnsupported()) {
      // When SystemFeatures reports unsupported, the update entry is hidden and its click listener
      // is never set.
      findViewById(R.id.obterel_recover_update_layout).setVisibility(View.GONE);
    } else {
      findViewById(R.id.obterel_recover_update_layout).setVisibility(View.VISIBLE);
      findViewById(R.id.obterel_recover_update_layout).setOnClickListener(clickListener);
    }
    
    // download 
    downloadStateView =  (DownloadStateImageView) findViewById(R.id.obterel_history_download_iv);
    downloadStateView.setDownloadState(DownloadStateImageView.DownloadState.NONE);

    // manage center
    footerView = findViewById(R.id.obterel_recover_manage_center_layout);
    footerView.setOnClickListener(clickListener);

    // set header
    loadingView.getBackground().setAlpha(255);
    // exposeHandleThread must already exist when this runs.
    exposeHandleThread.setHeaderView(loadingView);
    
  }

  /**
   * 
   * 开始下载安装所选的应用
   * */
  private void launchInstalledApps() {
    List<Integer> downloads = new ArrayList<Integer>();
    List<Integer> installed = new ArrayList<Integer>();
    List<SoftItem> originalDownloads = new ArrayList<SoftItem>();
    List<SoftItem> originalInstalled = new ArrayList<SoftItem>();
    // i counts every item, so the stored indexes are positions in recommendTopic.items.
    int i = 0;
    int needDownload = 0;
    for (RecoverSoftItem item : recommendTopic.items) {
      if (item.downloadMode == DownloadStatus.PAUSE || item.downloadMode == DownloadStatus.NORMAL
          || item.downloadMode == DownloadStatus.FAIL || item.downloadMode == DownloadStatus.PRE_DOWNLOADED) {
        needDownload++;
      } else if (item.downloadMode == DownloadStatus.FINISH || item.downloadMode == DownloadStatus.INSTALL_FAIL) {
        originalDownloads.add(item);
        downloads.add(i);
      } else if (item.downloadMode == DownloadStatus.INSTALL_SUCCESS) {
        originalInstalled.add(item);
        installed.add(i);
      }
      i++;
    }
    // When any item still needs downloading, one batch download takes the whole item list, and the
    // per-item lists are cleared so no item is started twice.
    if (needDownload > 0) {
      // 开始批量下载
      downloads.clear();
      originalDownloads.clear();
      startBatchDownload(downloads, originalDownloads, recommendTopic.items, null, ListType.GAME_CONFIG);
    }
    for (Integer index : downloads) {
      int pos = index.intValue();
      startSoftItemDownload(((SoftItem) recommendTopic.items.get(pos)), pos, null, null);
    }
    // Installed apps are opened even when a batch download was started. app.name is used as the
    // package name.
    for (SoftItem app : originalInstalled) {
      // getLaunchIntentForPackage returns null for a package with no launcher activity. The catch
      // keeps one failure from stopping the remaining launches.
      try {
        Intent it = getPackageManager().getLaunchIntentForPackage(app.name);
        startActivity(it);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void reportRecoverItems() {
    // Nothing is reported when the topic or its items are null.
    if (recommendTopic != null && recommendTopic.items != null) {
      for (RecoverSoftItem item : recommendTopic.items) {
        ObteRelUsageReporter.addObteRelItemLegacy(2,
            8,
            item.packageName,
            item.name,
            item.iconUrl,
            item.installType,
            item.description,
            item.hasUpdate,
            false,
            item.sizeBytes,
            item.versionName,
            item.developer,
            item.category,
            item.language,
            item.screenshotUrl);
      }
    }
  }

  private void handleRecoverAction() {
    // recommendTopic must be set before this runs. The page URL is read from packageName, and the
    // dialog background is read from downloadUrl.
    switch (recommendTopic.linkType) {
    case YY_H5:
      Bundle bundle = new Bundle();
      bundle.putString("url", recommendTopic.packageName);
      BelnoNorWebViewActivity.jumpToMe(this, bundle);
      break;
    case YY_DOWNLOAD:
      // 下载所有应用
      reportRecoverItems();
      launchInstalledApps();
      break;
    case YY_WINDOW_H5:
      // 1. show dialog
      // 2. 点击关闭按钮, 关闭弹窗
      // 3. 空白其余部分, 打开QQPIMWebview
      // 4. 背景填充resourceURL
      SoftUseUploadController.reportCount(31787, false);
      View webDialogView = LayoutInflater.from(AppContext.context).inflate(R.layout.obterel_game_layout, null, false);
      webDialogView.findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          gameDialog.dismiss();
        }
      });
      // setAlpha exists only from API 11 on.
      if(Build.VERSION.SDK_INT >= 11){
        webDialogView.findViewById(R.id.game_close).setAlpha(0.5f);
      }
      ImageView gameBg = (ImageView) (webDialogView.findViewById(R.id.game_bg));
      // The view is freshly inflated and not yet measured, so both sizes passed here are 0.
      ImageLoader.getInstance(AppContext.context).display((View) gameBg, recommendTopic.downloadUrl, gameBg.getMeasuredWidth(),
          gameBg.getMeasuredHeight());
      // With a windowUrl only the background image reacts to taps. Without one, the whole
      // game_layout does.
      if (!TextUtils.isEmpty(recommendTopic.windowUrl)) {
        webDialogView.findViewById(R.id.game_bg).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SoftUseUploadController.reportCount(31837, false);
            Bundle bundle = new Bundle();
            bundle.putString("url", recommendTopic.packageName);
            BelnoNorWebViewActivity.jumpToMe(ObterelRecoverFragmentActivity.this, bundle);
            gameDialog.dismiss();
          }
        });
      } else {
        webDialogView.findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SoftUseUploadController.reportCount(31837, false);
            Bundle bundle = new Bundle();
            bundle.putString("url", recommendTopic.packageName);
            BelnoNorWebViewActivity.jumpToMe(ObterelRecoverFragmentActivity.this, bundle);
            gameDialog.dismiss();
          }
        });
      }
      DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
      builder.setCancelable(true).setCustomView(webDialogView);
      // gameDialog is replaced each time a dialog is shown. The close and tap listeners dismiss
      // whichever dialog the field holds at click time.
      gameDialog = builder.create(11);
      gameDialog.show();
      break;
    case YY_WINDOW_DOWNLOAD:
      // 1. show dialog
      // 2. 点击关闭按钮, 关闭弹窗
      // 3. 空白其余部分, 下载所有应用
      // 4. 背景填充resourceURL
      reportRecoverItems();
      SoftUseUploadController.reportCount(31787, false);
      View downloadWebDialogView = LayoutInflater.from(AppContext.context)
          .inflate(R.layout.obterel_game_layout, null, false);
      downloadWebDialogView.findViewById(R.id.game_close).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          gameDialog.dismiss();
        }
      });
      if(Build.VERSION.SDK_INT >= 11){
        downloadWebDialogView.findViewById(R.id.game_close).setAlpha(0.5f);
      }
      ImageView downloadGameBg = (ImageView) (downloadWebDialogView.findViewById(R.id.game_bg));
      ImageLoader.getInstance(AppContext.context).display((View) downloadGameBg, recommendTopic.downloadUrl,
          downloadGameBg.getMeasuredWidth(), downloadGameBg.getMeasuredHeight());
      if (!TextUtils.isEmpty(recommendTopic.windowUrl)) {
        downloadWebDialogView.findViewById(R.id.game_bg).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SoftUseUploadController.reportCount(31837, false);
            launchInstalledApps();
            gameDialog.dismiss();
          }
        });
      } else {
        downloadWebDialogView.findViewById(R.id.game_layout).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            SoftUseUploadController.reportCount(31837, false);
            launchInstalledApps();
            gameDialog.dismiss();
          }
        });
      }
      DialogManager.DialogBuilder builder_1 = new DialogManager.DialogBuilder(this, this.getClass());
      builder_1.setCancelable(true).setCustomView(downloadWebDialogView);
      gameDialog = builder_1.create(11);
      gameDialog.show();
      break;
    default:
      break;
    }
  }

  private void jumpToSearch() {

    // 得到所有可下载的项目
    ArrayList<SoftItem> recoverObjects = new ArrayList<SoftItem>();
    if (allMostUsedItems != null && allMostUsedItems.size() > 0) {
      for (SoftItem item : allMostUsedItems) {
        // Most-used items qualify when enabled and without an update. Recover items must also be
        // visible DATA rows. An item in both lists is added twice.
        if (item.enabled && !item.hasUpdate) {
          recoverObjects.add(item);
        }
      }
    }
    if (recoverItems != null && recoverItems.size() > 0) {
      for (RecoverSoftItem item : recoverItems) {
        if (item.visible && item.enabled && item.hasUpdate != true
            && item.viewType == RecoverSoftItem.RecoverViewType.DATA) {
          recoverObjects.add(item);
        }
      }
    }
    // 创建对像, 包括total Apps
    RecoverToSearchObject object = new RecoverToSearchObject();
    object.softItems = recoverObjects;

    // 测试尺寸
    Parcel tempTest = Parcel.obtain();
    tempTest.setDataPosition(0);
    object.writeToParcel(tempTest, 0);
    byte[] bytes = tempTest.marshall();
    tempTest.recycle();
    // Intent extras travel through the binder transaction buffer, so a list whose parcel reaches
    // 128 * 1024 = 131072 bytes is written to PARCEABLE_FILE and only the IS_USE_FILE flag is
    // sent; smaller lists go inline under RECOVER_LIST.
    if (bytes.length >= 128 * 1024) {
      Intent intentSearch = new Intent(ObterelRecoverFragmentActivity.this, ObterelSearchActivity.class);
      intentSearch.putExtra("IS_USE_FILE", true);
      // 超过128K, 采用文件传值
      FileStore.writeToFile(PARCEABLE_FILE, bytes);

      startActivity(intentSearch);
    } else {
      Intent intentSearch = new Intent(ObterelRecoverFragmentActivity.this, ObterelSearchActivity.class);
      intentSearch.putParcelableArrayListExtra("RECOVER_LIST", recoverObjects);
      startActivity(intentSearch);
    }
  }

  /**
   * Rebinds the holder of the item at dataPosition if it is visible; otherwise, when bulkUpdate
   * is set, lets the adapter refresh that item.
   */
  private void refreshItemView(final RecoverSoftItem preLoadDownload, final int dataPosition, boolean bulkUpdate) {

    // 判断是否在显示
    try {

      // Every view change is posted through runOnUiThread, which runs at once on the main thread
      // and queues otherwise, so callers may be on any thread. Any exception is only logged, and
      // the row keeps its previous state.
      GridLayoutManager mGridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      if (mGridLayoutManager == null) {
        return;
      }
      int first = mGridLayoutManager.findFirstVisibleItemPosition();
      int last = mGridLayoutManager.findLastVisibleItemPosition();
      final RecyclerView.Adapter adp = recyclerView.getAdapter();
      if (adp instanceof HeaderFooterAdapter) {
        int offset = ((HeaderFooterAdapter) adp).getHeaderCount();

        // Adapter positions include header rows, so with one header the data item at position 3
        // sits at layout index 4.
        int index = dataPosition + offset;
        // Rows outside the visible range have no holder to rebind. They are refreshed through the
        // adapter only when bulkUpdate is set, and are otherwise left as they are.
        if ((first <= index && index <= last) == false) {
          if (bulkUpdate) {
            runOnUiThread(new Runnable() {
              public void run() {
                adapter.notifyItemChanged(dataPosition);
              }
            });
          }
          return;
        }

        View view = recyclerView.getLayoutManager().findViewByPosition(index);
        if (view == null) {
          return;
        }
        // The holder is read from a view tag, so a row whose layout does not set
        // tag_obterel_view_holder falls through to the adapter branch.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag(R.id.tag_obterel_view_holder);

        if (holder instanceof ObterelHistoryViewHolder) {
          final ObterelHistoryViewHolder viewHolder5 = (ObterelHistoryViewHolder) holder;
          // run in UI Thread
          runOnUiThread(new Runnable() {
            public void run() {
              viewHolder5.bind(viewHolder5, preLoadDownload);
            }
          });
        } else if (holder instanceof SoftItemAdapter.SingleCardHolder) {
          final SoftItemAdapter.SingleCardHolder vh6 = (SoftItemAdapter.SingleCardHolder) holder;
          // 转回主线程
          
          runOnUiThread(new Runnable() {
            public void run() {
              vh6.bindState(vh6, preLoadDownload);

            }
          });
        } else {
          if (bulkUpdate) {
            runOnUiThread(new Runnable() {
              public void run() {
                adapter.notifyItemChanged(dataPosition);
              }
            });
          }
        }
      } else {
        if (bulkUpdate) {
          runOnUiThread(new Runnable() {
            public void run() {
              adapter.notifyItemChanged(dataPosition);
            }
          });
        }
      }

    } catch (Exception e) {
      FileLog.logInfoByObject(this, e.toString());
    }

  }

  /**
   * Merges topics of onlyBaseItems into topics of itemsWithBanner with the same name and
   * returns the topics that found no match.
   */
  private List<BaseItemInfo> mergeTopicsByName(List<BaseItemInfo> onlyBaseItems,
      List<BaseItemInfo> itemsWithBanner) {
    List<BaseItemInfo> fourMoreTopics = new ArrayList<BaseItemInfo>();
    for (BaseItemInfo infoAdd : onlyBaseItems) {
      boolean editorFlag = false;
      // There is no break, so a topic is merged into every same-named target and its apps can
      // appear more than once.
      for (BaseItemInfo infoAdded : itemsWithBanner) {
        // Only TopicInfo pairs are compared, so a non-topic entry of onlyBaseItems never matches
        // and is always returned. Null names count as empty, so two unnamed topics merge.
        if (infoAdd instanceof TopicInfo && infoAdded instanceof TopicInfo) {
          // 合并新的编辑推荐中的项，需要过滤类目和应用名相同的
          String addAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdd).name);
          String addedAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdded).name);
          if (addAppName.equals(addedAppName)) {
            editorFlag = true;
            ((TopicInfo) infoAdded).apps.addAll(((TopicInfo) infoAdd).apps);
          }
        }
      }
      if (!editorFlag) {
        fourMoreTopics.add(infoAdd);
      }
    }
    return fourMoreTopics;
  }
  
  
  /**
   * Merges topics of onlyBaseItems into topics of itemsWithBanner with the same title and
   * returns the topics that found no match.
   */
  private List<BaseItemInfo> mergeTopicsByKey(List<BaseItemInfo> onlyBaseItems,
      List<BaseItemInfo> itemsWithBanner) {
    List<BaseItemInfo> fourMoreTopics = new ArrayList<BaseItemInfo>();
    for (BaseItemInfo infoAdd : onlyBaseItems) {
      boolean editorFlag = false;
      // There is no break, so a topic is merged into every target with the same title. Null titles
      // count as empty, and non-topic entries are always returned.
      for (BaseItemInfo infoAdded : itemsWithBanner) {
        if (infoAdd instanceof TopicInfo && infoAdded instanceof TopicInfo) {
          // 合并新的编辑推荐中的项，需要过滤类目和应用名相同的
          String addAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdd).title);
          String addedAppName = StringUtil.nullToEmpty(((TopicInfo) infoAdded).title);
          if (addAppName.equals(addedAppName)) {
            editorFlag = true;
            ((TopicInfo) infoAdded).apps.addAll(((TopicInfo) infoAdd).apps);
          }
        }
      }
      if (!editorFlag) {
        fourMoreTopics.add(infoAdd);
      }
    }
    return fourMoreTopics;
  }
  
  /**
   * Merges items of onlyBaseItems into items of itemsWithBanner with the same code and
   * returns the items that found no match.
   */
  private List<BaseItemInfo> mergeItemsByCode(List<BaseItemInfo> onlyBaseItems,
      List<BaseItemInfo> itemsWithBanner) {
    List<BaseItemInfo> fourMoreTopics = new ArrayList<BaseItemInfo>();
    for (BaseItemInfo infoAdd : onlyBaseItems) {
      boolean editorFlag = false;
      // Unlike the topic merges, any item type matches by code, but apps move only between two
      // TopicInfo. A matched non-topic item is dropped from the result.
      for (BaseItemInfo infoAdded : itemsWithBanner) {
          // 合并新的编辑推荐中的项，需要过滤类目和应用名相同的
          String addAppName = StringUtil.nullToEmpty(infoAdd.code);
          String addedAppName = StringUtil.nullToEmpty(infoAdded.code);
          if (addAppName.equals(addedAppName)) {
            editorFlag = true;
            if(infoAdd instanceof TopicInfo && infoAdded instanceof TopicInfo){
              ((TopicInfo) infoAdded).apps.addAll(((TopicInfo) infoAdd).apps);
            }
          }
      }
      if (!editorFlag) {
        fourMoreTopics.add(infoAdd);
      }
    }
    return fourMoreTopics;
  }
  
  /**
   * Merges non-empty topics of mostUseItems into the first topic of topicWithType with the same
   * category and returns the non-empty topics that found no match.
   */
  private List<BaseItemInfo> mergeTopicsByType(List<BaseItemInfo> mostUseItems,
      List<BaseItemInfo> topicWithType) {
    List<BaseItemInfo> whiteKeysList = new ArrayList<BaseItemInfo>();
    for (BaseItemInfo infoAdd : mostUseItems) {
      if (infoAdd != null && infoAdd instanceof TopicInfo) {
        TopicInfo topicInfo = (TopicInfo) infoAdd;
        // Topics with null or empty apps are neither merged nor returned.
        if (topicInfo.apps != null && topicInfo.apps.size() > 0) {
          AppCategory currentType = getTopicType(topicInfo);
          boolean gameFlag = false;
          // 查询当前所有类别中有没有
          for (BaseItemInfo info : topicWithType) {
            // Every element of topicWithType must be a TopicInfo, or this cast throws. Only the
            // first target of the same category receives the apps.
            TopicInfo editorTopicInfo = (TopicInfo) info;
            if (isSameTopicType(currentType, getTopicType(editorTopicInfo))) {
              gameFlag = true;
              if (editorTopicInfo.apps == null) {
                editorTopicInfo.apps = new ArrayList<>();
              }
              editorTopicInfo.apps.addAll(topicInfo.apps);
              break;
            }
          }
          if (!gameFlag) {
            whiteKeysList.add(infoAdd);
          }
        }
      }
    }
    return whiteKeysList;
  }

  private boolean isSameTopicType(AppCategory topicType1, AppCategory topicType2) {
    // Two null categories count as the same. Comparing ordinals is the same as comparing the
    // constants.
    if (topicType1 == null && topicType2 == null) {
      return true;
    } else if (topicType1 == null && topicType2 != null) {
      return false;
    } else if (topicType1 != null && topicType2 == null) {
      return false;
    } else {
      return (topicType1.ordinal() == topicType2.ordinal());
    }
  }

  /**
   * The category of the first app stands for the whole topic. A topic without apps counts as
   * UNKNOWN, so an empty target matches sources whose first app is UNKNOWN.
   */
  private AppCategory getTopicType(TopicInfo topicInfo) {
    if (topicInfo.apps != null && topicInfo.apps.size() > 0) {
      return topicInfo.apps.get(0).category;
    }
    return AppCategory.UNKNOWN;
  }

}
