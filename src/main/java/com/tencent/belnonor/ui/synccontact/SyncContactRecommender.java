/*
 * Supplies a process-wide set of app recommendations tied to contact sync, keeping only apps that
 * are installed on the device according to PackageChecker. A client sets a listener and calls
 * deliverCached. From the idle or failed state this reads a serialized TopicInfo from private
 * storage on a background thread, reports it through onCachedAppsLoaded, and then asks
 * SyncContactRecommendProtocol for a fresh topic. outgoingCallback compares the fresh topic's
 * installed package names with the stored ones and sends onNormalAppsLoaded either the new apps or
 * an empty list, saving the new topic when it is reported. gameCallback follows the same steps for
 * a game topic and its own file.
 */
package com.tencent.belnonor.ui.synccontact;

import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelAppProtocol;
import com.tencent.belnonor.apps.obterel.protocol.SyncContactRecommendProtocol;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import app.install3.PackageChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the per-process state: stored topics, load-state counters, the app lists last delivered,
 * and one listener that receives every result.
 */
public class SyncContactRecommender {
   /**
    * Volatile so that double-checked locking in getInstance never hands out a partly built object.
    */
   private static volatile SyncContactRecommender instance;
   /**
    * Filled only by readNormalTopicFile. saveNormalTopic writes the file but leaves this field
    * alone, so a newly saved topic only becomes the comparison baseline after the next read.
    */
   private TopicInfo normalTopic;
   private TopicInfo gameTopic;
   // 1 = idle, 2 = loading, 3 = loaded, 4 = failed
   private AtomicInteger normalState = new AtomicInteger(1);
   /**
    * Uses the same state codes as normalState. Only gameCallback writes it.
    */
   private AtomicInteger gameState = new AtomicInteger(1);
   /**
    * Installed apps from the stored topic. It is written under this object's lock and copied out
    * by deliverCached while loading is still under way.
    */
   private List<RcmAppInfo> normalList = new ArrayList();
   /**
    * Installed apps from the latest network topic. deliverCached hands it out once normalState
    * reaches 3.
    */
   private List<RcmAppInfo> outgoingList = new ArrayList();
   private List<RcmAppInfo> cachedList = new ArrayList();
   /**
    * Replaced only when a game response has at least one installed app, so an empty response keeps
    * the previous contents.
    */
   private List<RcmAppInfo> gameList = new ArrayList();
   /**
    * A single receiver. Callbacks check it for null at each use because reset or setListener may
    * clear it at any time.
    */
   private AppInfoListListener listener;
   private SyncContactRecommendProtocol outgoingLoader;
   /**
    * Handles the game topic response and mirrors outgoingCallback, but has no logging or counters
    * and saves to the game file.
    */
   private ObterelAppProtocol.ProtocolListener gameCallback = new ObterelAppProtocol.ProtocolListener() {

      @Override
      public void onResult(List<BaseItemInfo> items) {
         // The state is set to loaded before the items are checked, so empty or malformed replies
         // also count as loaded.
         SyncContactRecommender.this.gameState.set(3);
         if(items != null && items.size() > 0) {
            BaseItemInfo firstItem = items.get(0);
            if(firstItem instanceof TopicInfo) {
               TopicInfo topic = (TopicInfo)firstItem;
               if(topic.apps != null && topic.apps.size() > 0) {
                  // Only installed apps survive, so an empty result here means none of the
                  // recommended packages are present on the device.
                  List apps = SyncContactRecommender.this.filterInstalled(topic.apps);
                  if(apps != null && apps.size() > 0) {
                     SyncContactRecommender.this.gameList.clear();
                     SyncContactRecommender.this.gameList.addAll(apps);
                  }

                  // With no stored game topic there is nothing to compare against. The installed
                  // subset is reported, possibly empty, and the topic is persisted.
                  if(SyncContactRecommender.this.gameTopic == null) {
                     if(SyncContactRecommender.this.listener != null) {
                        SyncContactRecommender.this.listener.onGameAppsLoaded(SyncContactRecommender.this.filterInstalled(topic.apps));
                     }

                     SyncContactRecommender.this.saveGameTopic(topic);
                  } else {
                     List storedApps = SyncContactRecommender.this.filterInstalled(SyncContactRecommender.this.gameTopic.apps);
                     // The comparison uses concatenated package names in list order. For example,
                     // a stored [a,b] and a new [a,b] give "ab" on both sides, so the listener
                     // gets an empty list and nothing is saved.
                     if(SyncContactRecommender.this.joinPackageNames(storedApps).equals(SyncContactRecommender.this.joinPackageNames(apps))) {
                        if(SyncContactRecommender.this.listener != null) {
                           SyncContactRecommender.this.listener.onGameAppsLoaded(new ArrayList());
                        }
                     } else {
                        // If the first app of the new topic is already installed, the topic is
                        // dropped. The listener then gets an empty list and the file keeps the old
                        // topic.
                        if((new LocalAppScanner(AppContext.context)).getPackageInfo(topic.apps.get(0).packageName) != null) {
                           topic = null;
                        }

                        if(topic != null) {
                           if(SyncContactRecommender.this.listener != null) {
                              SyncContactRecommender.this.listener.onGameAppsLoaded(SyncContactRecommender.this.filterInstalled(topic.apps));
                           }

                           SyncContactRecommender.this.saveGameTopic(topic);
                        } else if(SyncContactRecommender.this.listener != null) {
                           SyncContactRecommender.this.listener.onGameAppsLoaded(new ArrayList());
                        }
                     }
                  }
               } else if(SyncContactRecommender.this.listener != null) {
                  SyncContactRecommender.this.listener.onGameAppsLoaded(new ArrayList());
               }
            } else if(SyncContactRecommender.this.listener != null) {
               SyncContactRecommender.this.listener.onGameAppsLoaded(new ArrayList());
            }
         } else if(SyncContactRecommender.this.listener != null) {
            SyncContactRecommender.this.listener.onGameAppsLoaded(new ArrayList());
         }

      }

      @Override
      public void onError() {
         // Only the state changes on error. The listener is not called.
         SyncContactRecommender.this.gameState.set(4);
      }
   };
   /**
    * Receives the normal recommendation response that refreshOutgoing requests. It updates
    * outgoingList, notifies the listener and persists the topic when it is new.
    */
   private SyncContactRecommendProtocol.SyncContactListener outgoingCallback = new SyncContactRecommendProtocol.SyncContactListener() {
      @Override
      public void onDataLoaded(List<BaseItemInfo> items) {
         // Marks loaded before validation, so deliverCached will then serve outgoingList even
         // after an empty reply.
         SyncContactRecommender.this.normalState.set(3);
         if(items != null && items.size() > 0) {
            BaseItemInfo firstItem = items.get(0);
            if(firstItem instanceof TopicInfo) {
               TopicInfo topic = (TopicInfo)firstItem;
               if(topic.apps != null && topic.apps.size() > 0) {
                  List apps = SyncContactRecommender.this.filterInstalled(topic.apps);
                  if(apps != null && apps.size() > 0) {
                     SyncContactRecommender.this.outgoingList.clear();
                     SyncContactRecommender.this.outgoingList.addAll(apps);
                  }

                  // Counter 32286 is reported when a topic with apps arrives. 32288 covers an
                  // empty list or a topic without apps, and 32287 is reported from onNoData.
                  SoftUseUploadController.reportCount(32286, false);
                  // normalTopic is null when no cache file existed or it failed to load. In that
                  // case the fresh topic is always reported and saved.
                  if(SyncContactRecommender.this.normalTopic == null) {
                     if(SyncContactRecommender.this.listener != null) {
                        FileLog.logInfo("SyncContact", "\u901a\u77e5\u65b0\u7684\u51fa\u53bb");
                        SyncContactRecommender.this.listener.onNormalAppsLoaded(SyncContactRecommender.this.filterInstalled(topic.apps));
                     }

                     SyncContactRecommender.this.saveNormalTopic(topic);
                  } else {
                     List storedApps = SyncContactRecommender.this.filterInstalled(SyncContactRecommender.this.normalTopic.apps);
                     // The check runs on the installed subsets, not the full topic lists. If only
                     // uninstalled apps changed, both sides can still be equal, and the listener
                     // is told there is nothing new.
                     if(SyncContactRecommender.this.joinPackageNames(storedApps).equals(SyncContactRecommender.this.joinPackageNames(apps))) {
                        FileLog.logInfo("SyncContact", "\u73b0\u5728\u5b8c\u5168\u4e00\u81f4\uff0c\u6240\u4ee5\u4e0d\u7528\u901a\u77e5\u51fa\u53bb");
                        if(SyncContactRecommender.this.listener != null) {
                           SyncContactRecommender.this.listener.onNormalAppsLoaded(new ArrayList());
                        }
                     } else {
                        // The first entry of the unfiltered list decides the outcome. For example,
                        // new apps [x,y] with x installed leads to an empty notification and no
                        // save, even when y is installed.
                        if((new LocalAppScanner(AppContext.context)).getPackageInfo(topic.apps.get(0).packageName) != null) {
                           topic = null;
                        }

                        if(topic != null) {
                           if(SyncContactRecommender.this.listener != null) {
                              FileLog.logInfo("SyncContact", "\u901a\u77e5\u65b0\u7684\u51fa\u53bb");
                              SyncContactRecommender.this.listener.onNormalAppsLoaded(SyncContactRecommender.this.filterInstalled(topic.apps));
                           }

                           SyncContactRecommender.this.saveNormalTopic(topic);
                        } else if(SyncContactRecommender.this.listener != null) {
                           SyncContactRecommender.this.listener.onNormalAppsLoaded(new ArrayList());
                        }
                     }
                  }
               } else {
                  // A topic item with no apps counts as an empty result, both for the counter and
                  // for the listener.
                  SoftUseUploadController.reportCount(32288, false);
                  if(SyncContactRecommender.this.listener != null) {
                     SyncContactRecommender.this.listener.onNormalAppsLoaded(new ArrayList());
                  }
               }
            } else if(SyncContactRecommender.this.listener != null) {
               SyncContactRecommender.this.listener.onNormalAppsLoaded(new ArrayList());
            }
         } else {
            SoftUseUploadController.reportCount(32288, false);
            if(SyncContactRecommender.this.listener != null) {
               SyncContactRecommender.this.listener.onNormalAppsLoaded(new ArrayList());
            }
         }

      }

      @Override
      public void onNoData() {
         // No listener call happens here. A later deliverCached in state 4 starts the whole load
         // again.
         SyncContactRecommender.this.normalState.set(4);
         SoftUseUploadController.reportCount(32287, false);
      }
   };

   /**
    * The protocol is bound to outgoingCallback once, so every refreshOutgoing reply goes to that
    * handler.
    */
   private SyncContactRecommender() {
      this.outgoingLoader = new SyncContactRecommendProtocol(this.outgoingCallback);
   }

   /**
    * Only the first check runs without the lock. The second check inside the lock keeps two racing
    * threads from both constructing an instance.
    */
   public static SyncContactRecommender getInstance() {
      if(instance == null) {
         synchronized(SyncContactRecommender.class) {
            if(instance == null) {
               instance = new SyncContactRecommender();
            }
         }
      }

      return instance;
   }

   /**
    * Builds a single comparison key by appending package names with no separator. Null or empty
    * input gives "".
    */
   private String joinPackageNames(List<RcmAppInfo> apps) {
      StringBuilder builder = new StringBuilder();
      if(apps != null && apps.size() != 0) {
         Iterator iterator = apps.iterator();

         while(iterator.hasNext()) {
            builder.append(((RcmAppInfo)iterator.next()).packageName);
         }
      }

      return builder.toString();
   }

   /**
    * Runs off the calling thread. It first serves cached apps, then always triggers the network
    * refresh, whether or not the cache existed.
    */
   private void loadNormalTopicAsync() {
      BackgroundExecutor.getInstance().execute(new Runnable() {
         @Override
         public void run() {
            // Blocking file I/O. On any failure normalTopic ends up null, and the else branch
            // reports an empty cached list.
            SyncContactRecommender.this.readNormalTopicFile();
            if(SyncContactRecommender.this.normalTopic != null) {
               if(SyncContactRecommender.this.listener != null) {
                  List apps = SyncContactRecommender.this.filterInstalled(SyncContactRecommender.this.normalTopic.apps);
                  if(apps != null && apps.size() > 0) {
                     // The lock is the same monitor that deliverCached holds, so a concurrent
                     // deliverCached in state 2 sees either the old list or the new one, never a
                     // mix.
                     synchronized(SyncContactRecommender.this) {
                        SyncContactRecommender.this.normalList.clear();
                        SyncContactRecommender.this.normalList.addAll(apps);
                     }
                  }

                  if(SyncContactRecommender.this.listener != null) {
                     SyncContactRecommender.this.listener.onCachedAppsLoaded(apps);
                  }
               }
            } else if(SyncContactRecommender.this.listener != null) {
               SyncContactRecommender.this.listener.onCachedAppsLoaded(new ArrayList());
            }

            // This is reached on every path through run, so outgoingCallback is what eventually
            // moves normalState from 2 to 3.
            SyncContactRecommender.this.refreshOutgoing();
         }
      });
   }

   /**
    * Reads the Java-serialized TopicInfo written by saveNormalTopic. The file name must match
    * exactly, and TopicInfo must stay serialization-compatible or the read fails and the cache is
    * treated as absent.
    */
   private void readNormalTopicFile() {
      File file = AppContext.context.getFileStreamPath("synccontactnormalrmd");
      if(file != null && file.exists()) {
         FileInputStream fileStream = null;
         ObjectInputStream objectStream = null;

         try {
            fileStream = AppContext.context.openFileInput("synccontactnormalrmd");
            objectStream = new ObjectInputStream(fileStream);
            // If the stored object is not a TopicInfo, the cast throws and the catch clears
            // normalTopic.
            this.normalTopic = (TopicInfo)objectStream.readObject();
            objectStream.close();
            // Nulling after a successful close keeps the catch path from closing the object stream
            // twice if the file stream close throws. That throw also clears normalTopic.
            objectStream = null;
            fileStream.close();
         } catch (Throwable e) {
            try {
               e.printStackTrace();
               this.normalTopic = null;
            } finally {
               if(objectStream != null) {
                  try {
                     objectStream.close();
                  } catch (IOException closeError) {
                     closeError.printStackTrace();
                  }
               }

               if(fileStream != null) {
                  try {
                     fileStream.close();
                  } catch (IOException closeError) {
                     closeError.printStackTrace();
                  }
               }
            }
         }
      }

   }

   /**
    * Overwrites the normal cache file with the given topic. Failures are only printed, so the
    * caller cannot tell whether the save happened.
    */
   private void saveNormalTopic(TopicInfo topic) {
      FileOutputStream fileStream = null;
      ObjectOutputStream objectStream = null;

      try {
         // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file instead of appending
         // to it.
         fileStream = AppContext.context.openFileOutput("synccontactnormalrmd", 0);
         objectStream = new ObjectOutputStream(fileStream);
         objectStream.writeObject(topic);
         objectStream.close();
         objectStream = null;
         fileStream.close();
      } catch (Throwable e) {
         try {
            e.printStackTrace();
         } finally {
            if(objectStream != null) {
               try {
                  objectStream.close();
               } catch (IOException closeError) {
                  closeError.printStackTrace();
               }
            }

            if(fileStream != null) {
               try {
                  fileStream.close();
               } catch (IOException closeError) {
                  closeError.printStackTrace();
               }
            }
         }
      }

   }

   /**
    * Same steps as saveNormalTopic but writes "synccontactgamermd". No method shown reads that
    * file back, so gameTopic stays as it is.
    */
   private void saveGameTopic(TopicInfo topic) {
      FileOutputStream fileStream = null;
      ObjectOutputStream objectStream = null;

      try {
         fileStream = AppContext.context.openFileOutput("synccontactgamermd", 0);
         objectStream = new ObjectOutputStream(fileStream);
         objectStream.writeObject(topic);
         objectStream.close();
         objectStream = null;
         fileStream.close();
      } catch (Throwable e) {
         try {
            e.printStackTrace();
         } finally {
            if(objectStream != null) {
               try {
                  objectStream.close();
               } catch (IOException closeError) {
                  closeError.printStackTrace();
               }
            }

            if(fileStream != null) {
               try {
                  fileStream.close();
               } catch (IOException closeError) {
                  closeError.printStackTrace();
               }
            }
         }
      }

   }

   /**
    * Returns a new list holding only the entries whose packageName PackageChecker reports as
    * installed, in the original order. Null or empty input yields an empty list, never null.
    */
   private List<RcmAppInfo> filterInstalled(List<RcmAppInfo> apps) {
      ArrayList result = new ArrayList();
      if(apps != null && apps.size() != 0) {
         Iterator iterator = apps.iterator();

         while(iterator.hasNext()) {
            RcmAppInfo app = (RcmAppInfo)iterator.next();
            if(PackageChecker.isPackageInstalled(AppContext.context, app.packageName)) {
               result.add(app);
            }
         }

         return result;
      } else {
         return result;
      }
   }

   /**
    * Sends the request asynchronously. The reply goes to outgoingCallback's onDataLoaded or
    * onNoData.
    */
   private void refreshOutgoing() {
      this.outgoingLoader.requestSyncContactRecommend();
   }

   /**
    * Synchronized on this object, so only one call at a time can move the state from idle or
    * failed to loading.
    */
   public synchronized void deliverCached() {
      switch(this.normalState.get()) {
         case 1:
         case 4:
            // The state is set before the async load starts, so a second call arriving now falls
            // into case 2 instead of starting another load.
            this.normalState.set(2);
            this.loadNormalTopicAsync();
            break;
         // While loading, whatever normalList holds is delivered as a copy: cached apps from an
         // earlier read, or an empty list.
         case 2:
            if(this.listener != null) {
               if(this.normalList != null && this.normalList.size() > 0) {
                  this.listener.onCachedAppsLoaded(new ArrayList(this.normalList));
                  break;
               }

               this.listener.onCachedAppsLoaded(new ArrayList());
            }
            break;
         // Unlike case 2, the listener receives outgoingList itself rather than a copy.
         case 3:
            if(this.listener != null) {
               if(this.outgoingList != null && this.outgoingList.size() > 0) {
                  this.listener.onNormalAppsLoaded(this.outgoingList);
                  break;
               }

               this.listener.onNormalAppsLoaded(new ArrayList());
            }
            break;
         default:
            break;
      }
   }

   /**
    * The instance is cleared under the class lock, so the next getInstance builds a fresh object
    * with idle states.
    */
   public void reset() {
      synchronized(SyncContactRecommender.class) {
         instance = null;
      }

      // Clears this object's lists and listener, so callbacks still pending on it deliver nowhere.
      // Its state counters and topics are left unchanged.
      this.normalList.clear();
      this.outgoingList.clear();
      this.listener = null;
   }

   /**
    * Must be called before deliverCached for the first results to reach the listener, because
    * callbacks that find no listener just skip the call.
    */
   public void setListener(AppInfoListListener listener) {
      this.listener = listener;
   }
}
