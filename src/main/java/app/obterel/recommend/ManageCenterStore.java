/*
 * Gathers what the management center shows and reports it through StoreCallback.
 * syncManageCenter() runs on BackgroundExecutor: it collects download and present items and
 * reports them, reads the two cached topics from private files and reports those, then requests
 * fresh topics from the server. The answer arrives in topicProtocolListener, which compares each
 * first topic with its cached one through isSameTopic. When one differs, it passes the changed
 * topics to the callback and writes them to the same files. The class also converts between
 * DownloadItem and SoftItem field by field.
 */
package app.obterel.recommend;

import android.content.Context;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.ManagerCenterProtocol;
import com.tencent.belnonor.apps.obterel.protocol.ProtocolWrapper;
import com.tencent.wscl.wslib.platform.StringUtil;
import app.AppContext;
import app.download.notify.PresentItem;
import executor.BackgroundExecutor;
import obterel.sync.AppPackageSyncer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 管理中心内容管理器
 */
public class ManageCenterStore {

  /**
   * May be null; every use of the callback is guarded by a null check.
   */
  private StoreCallback callback;

  /** 获取管理中心推荐应用接口 */
  private ManagerCenterProtocol topicProtocol = null;

  private ProtocolWrapper recommendProtocol = null;

  /**
   * Filled from the cache files in syncManageCenter(); the server result is compared against these
   * values.
   */
  private TopicInfo manageRecommend;

  private TopicInfo manageTopic;

  public ManageCenterStore(StoreCallback storeCallback) {
    callback = storeCallback;
    // Both listeners are field initializers, and these run before the constructor body, so neither
    // is null when passed here.
    topicProtocol = new ManagerCenterProtocol(topicProtocolListener);
    recommendProtocol = new ProtocolWrapper(recommendProtocolListener);
  }

  /**
   * 同步下载信息
   */
  public void syncManageCenter() {
    BackgroundExecutor.getInstance().execute(new Runnable() {

      @Override
      public void run() {
        final List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
        final List<PresentItem> presentItems = new ArrayList<PresentItem>();
        AppPackageSyncer syncer = new AppPackageSyncer();
        // The syncer fills both empty lists in place. They are then reversed, so they hold the
        // opposite of the order it wrote.
        syncer.onItemsFiltered(downloadItems, presentItems);
        Collections.reverse(downloadItems);
        Collections.reverse(presentItems);

        if (null != callback) {
          // Items at position 3 whose status is PAUSE or WIFI_WAITING are all reported as PAUSE;
          // other items keep their status.
          for (DownloadItem item : downloadItems) {
            if (3 == item.position
                && (DownloadStatus.PAUSE == item.status || DownloadStatus.WIFI_WAITING == item.status)) {
              item.status = DownloadStatus.PAUSE;
            }
          }
          for (PresentItem item : presentItems) {
            if (3 == item.item.position
                && (DownloadStatus.PAUSE == item.item.status || DownloadStatus.WIFI_WAITING == item.item.status)) {
              item.item.status = DownloadStatus.PAUSE;
            }
          }
          callback.onDownloadsChanged(downloadItems, presentItems);
        }

        // 读取推荐缓存
        manageRecommend = readTopic("managecenterrmd");
        manageTopic = readTopic("managecentertopic");
        if (null != manageRecommend && null != callback) {
          callback.onRecommendChanged(manageRecommend, manageTopic);
        }

        // 请求管理中心推荐内容
        releaseProtocols();
      }
    });

  }

  /**
   * 将DownloadItem转换成SoftItem
   * 
   * @param item
   * @return
   */
  public SoftItem toSoftItem(DownloadItem item) {
    // Copies DownloadItem fields one by one into SoftItem fields under different names. deleteApk
    // is inverted into supported, enabled is always true, and fileSize is divided by 1024 with
    // integer division, so 3000 becomes 2.
    SoftItem softItem = new SoftItem();
    softItem.uniqueKey = item.apkMd5;
    softItem.sizeBytes = item.fileSize / 1024L;
    softItem.packageName = item.appName;
    softItem.name = item.packageName;
    softItem.versionName = item.iconUrl;
    softItem.summary = item.downloadUrl;
    softItem.hasUpdate = item.paused;
    softItem.targetSdk = item.priority;
    softItem.versionCode = item.retryCount;
    softItem.enabled = true;
    softItem.supported = !item.deleteApk;
    softItem.installType = item.versionCode;
    softItem.iconUrl = item.pageTitle;
    softItem.description = item.sourceName;
    softItem.developer = item.recommendId;
    softItem.category = item.salesId;
    softItem.language = item.extraInfo;
    softItem.screenshotUrl = item.reportInfo;
    softItem.position = item.sequence;
    softItem.permissions = item.channel;

    return softItem;
  }

  /**
   * 将SoftItem转DownloadItem
   * 
   * @param softItem
   * @return
   */
  public DownloadItem toDownloadItem(SoftItem softItem) {
    // Pairs the fields the same way as toSoftItem and turns supported back into deleteApk;
    // SoftItem.enabled has no counterpart here.
    DownloadItem downloadItem = new DownloadItem();
    downloadItem.apkMd5 = softItem.uniqueKey;
    downloadItem.fileSize = softItem.sizeBytes;
    downloadItem.appName = softItem.packageName;
    downloadItem.packageName = softItem.name;
    downloadItem.iconUrl = softItem.versionName;
    downloadItem.downloadUrl = softItem.summary;
    downloadItem.paused = softItem.hasUpdate;
    downloadItem.priority = softItem.targetSdk;
    downloadItem.retryCount = softItem.versionCode;
    downloadItem.deleteApk = !softItem.supported;
    downloadItem.versionCode = softItem.installType;
    downloadItem.pageTitle = softItem.iconUrl;
    downloadItem.sourceName = softItem.description;
    downloadItem.recommendId = softItem.developer;
    downloadItem.salesId = softItem.category;
    downloadItem.extraInfo = softItem.language;
    downloadItem.reportInfo = softItem.screenshotUrl;
    downloadItem.sequence = softItem.position;
    downloadItem.channel = softItem.permissions;

    return downloadItem;
  }

  /** 管理器协议监听器 */
  private ManagerCenterProtocol.ManagerCenterListener topicProtocolListener = new ManagerCenterProtocol.ManagerCenterListener() {

    @Override
    public void onResult(List<BaseItemInfo> recommendTopics, List<BaseItemInfo> studentTopics) {
      // Only the first entry of each list is used, and only if it is a TopicInfo; otherwise that
      // side's topic stays null.
      TopicInfo topic = null;
      if (recommendTopics != null && recommendTopics.size() > 0) {
        BaseItemInfo item = recommendTopics.get(0);
        if (item instanceof TopicInfo) {
          topic = (TopicInfo) item;
        }
      }
      // isSameTopic returns true when the topics differ, so recommendChanged is true on a
      // difference, and topic is set to null when nothing changed.
      boolean recommendChanged = isSameTopic(topic, manageRecommend);
      if (!recommendChanged) {
        topic = null;
      }

      TopicInfo topic2 = null;
      if (studentTopics != null && studentTopics.size() > 0) {
        BaseItemInfo item = studentTopics.get(0);
        if (item instanceof TopicInfo) {
          topic2 = (TopicInfo) item;
        }
      }
      boolean topicChanged = isSameTopic(topic2, manageTopic);
      if (!topicChanged) {
        topic2 = null;
      }
      // The callback gets null for a side that did not change. A side is written to its cache file
      // only when it changed and the new topic is not null, so a topic that became empty leaves
      // the old file in place.
      if (recommendChanged || topicChanged) {
        if (null != callback) {
          callback.onTopicChanged(topic, topic2);
        }
        if (topic != null) {
          writeTopic(topic, "managecenterrmd");
        }
        if (topic2 != null) {
          writeTopic(topic2, "managecentertopic");
        }
      }
    }

    @Override
    public void onError() {
      // 静默失败
    }
  };

  private ProtocolWrapper.ProtocolWrapperListener recommendProtocolListener = new ProtocolWrapper.ProtocolWrapperListener() {

  };

  /**
   * 请求管理中心推荐内容
   */
  private void releaseProtocols() {
    // Starts the management center request; its result comes back through
    // topicProtocolListener.onResult.
    topicProtocol.requestManagerCenter();
  }

  private TopicInfo readTopic(String fileName) {
    FileInputStream fis = null;
    ObjectInputStream ois = null;
    try {
      // Opens the file in app-private storage through AppContext.context. Any Throwable, such as a
      // missing file or a stored object that no longer matches TopicInfo, is logged, both streams
      // are closed, and null is returned.
      fis = AppContext.context.openFileInput(fileName);
      ois = new ObjectInputStream(fis);
      TopicInfo topic = (TopicInfo) ois.readObject();
      ois.close();
      fis.close();
      return topic;
    } catch (Throwable e) {
      e.printStackTrace();
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      return null;
    }

  }

  private void writeTopic(TopicInfo topic, String fileName) {
    FileOutputStream fos = null;
    ObjectOutputStream oos = null;
    try {
      // MODE_PRIVATE replaces any existing file of that name. On failure the error is only logged
      // and the streams are closed, so the caller learns nothing.
      fos = AppContext.context.openFileOutput(fileName, Context.MODE_PRIVATE);
      oos = new ObjectOutputStream(fos);
      oos.writeObject(topic);
      oos.close();
      fos.close();
    } catch (Throwable e) {
      e.printStackTrace();
      if (oos != null) {
        try {
          oos.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
      }
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e2) {
          e2.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns true when the topics differ. A side without apps counts as empty: both empty gives
   * false, and only one empty gives true. With equal app counts the result is true only if some
   * new package name is missing from the old list, and null names compare as empty. Example: new
   * [a, b] and old [b, a] give false; new [a, c] and old [a, b] give true; different counts always
   * give true.
   */
  private boolean isSameTopic(TopicInfo newTopic, TopicInfo oldTopic) {
    if (newTopic == null || newTopic.apps == null) {
      if (oldTopic == null || oldTopic.apps == null) {
        return false;
      } else {
        return true;
      }
    } else {
      if (oldTopic == null || oldTopic.apps == null) {
        return true;
      } else if (newTopic.apps.size() == oldTopic.apps.size()) {
        boolean hasFound = true;
        for (RcmAppInfo newInfo : newTopic.apps) {
          hasFound = false;
          for (RcmAppInfo oldInfo : oldTopic.apps) {
            if (StringUtil.nullToEmpty(newInfo.packageName).equals(StringUtil.nullToEmpty(oldInfo.packageName))) {
              hasFound = true;
              break;
            }
          }
          if (!hasFound) {
            break;
          }
        }
        return !hasFound;
      } else {
        return true;
      }
    }
  }

  /**
   * 回调
   */
  public interface StoreCallback {

    /**
     * 下载队列信息变化
     * 
     * @param recentDownloads
     * @param presentDownloads
     */
    void onDownloadsChanged(List<DownloadItem> recentDownloads, List<PresentItem> presentDownloads);

    /**
     * 推荐内容数据源改变
     */
    void onRecommendChanged(TopicInfo manageRecommend, TopicInfo manageTopic);

    /**
     * Called from the server listener, with null for whichever side did not change.
     */
    void onTopicChanged(TopicInfo manageRecommend, TopicInfo manageTopic);
  }

}
