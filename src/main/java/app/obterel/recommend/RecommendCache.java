/*
 * Keeps one process-wide list of recommended items, tied to the account it was loaded for, and
 * passes results to registered listeners. loadFromServer() runs on BackgroundExecutor. When the
 * cached account matches the signed-in one, it replays the stored items; otherwise it asks
 * ObterelProtocolManager.cancelRecover for data and maps the result code to a ResultCode for every
 * listener. clear() empties both the listeners and the cache, so the next load goes to the server.
 */
package app.obterel.recommend;

import android.text.TextUtils;

import account.AccountInfo2;
import executor.BackgroundExecutor;
import com.tencent.belnonor.apps.recommamd.object.BaseItemInfo;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.apps.obterel.protocol.ObterelRecoverObjectResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐应用缓存管理器
 */
public class RecommendCache {

  // 推荐应用列表
  private List<BaseItemInfo> items = new ArrayList<BaseItemInfo>();

  // RecommendCache本地缓存将要缓存的用户ID
  private String userId;

  /**
   * Also serves as the lock for registering and notifying listeners; where both locks are taken,
   * items is locked first and listeners second.
   */
  private final List<RecommendListener> listeners = new ArrayList<RecommendListener>();
    

  /**
   * 添加监听器
   * 
   * @param listener
   */
  public void addListener(RecommendListener listener) {
    if (null == listener)
      return;
    synchronized (listeners) {
      if (!listeners.contains(listener)) {
        listeners.add(listener);
      }
    }

  }


  /**
   * 移除监听器
   * 
   * @param listener
   */
  public void removeListener(RecommendListener listener) {
    if (null == listener)
      return;
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  private static volatile RecommendCache instance;

  private RecommendCache() {

  }

  public static RecommendCache getInstance() {
    if (null == instance) {
      synchronized (RecommendCache.class) {
        if (null == instance) {
          instance = new RecommendCache();
        }
      }
    }
    return instance;
  }
  
  

  /**
   * Clearing userId sends the next loadFromServer() call to the server.
   */
  public void clear() {
    synchronized (listeners) {
      listeners.clear();
    }
    synchronized (items) {
      userId = null;
      items.clear();
    }
  }


  void loadFromServer() {
    BackgroundExecutor.getInstance().execute(new Runnable() {

      @Override
      public void run() {
        // A null or empty userId, or a different signed-in account, takes the server path.
        if (!TextUtils.isEmpty(userId) && userId.equals(AccountInfo2.getInstance().getAccount())) {
          // 从本地加载
          synchronized (items) {
            synchronized (listeners) {
              for (RecommendListener listener : listeners) {
                if (listener != null) {
                  // Listeners receive the cached list itself, not a copy, while items is locked.
                  listener.onResult(ResultCode.SUCCESS, items);
                }
              }
            }
          }
        } else {
          // 从服务端拉取
          ObterelProtocolManager.cancelRecover(new ObterelProtocolManager.ObterelRecoverCallback() {
            
            @Override
            public void onRecover(int resultCode, ObterelRecoverObjectResult results) {
              // Code 0 stores the account and topItems and reports SUCCESS with results.topItems,
              // which can be null. Code -1 reports FAIL and -2 reports LOGINKEY_EXPIRE, both with
              // null data. Any other code notifies no one.
              switch (resultCode) {
              case 0:
                synchronized (items) {
                  userId = AccountInfo2.getInstance().getAccount();
                  items.clear();
                  if (results.topItems != null && results.topItems.size() > 0) {
                    items.addAll(results.topItems);
                  }
                }
                synchronized (listeners) {
                  for (RecommendListener listener : listeners) {
                    if (listener != null) {
                      listener.onResult(ResultCode.SUCCESS, results.topItems);
                    }

                  }
                }
                break;
              case -1:
                // 加载失败
                synchronized (listeners) {
                  for (RecommendListener listener : listeners) {
                    if (listener != null) {
                      listener.onResult(ResultCode.FAIL, null);
                    }

                  }
                }
                break;
              case -2:
                // loginkey过期
                synchronized (listeners) {
                  for (RecommendListener listener : listeners) {
                    if (listener != null) {
                      listener.onResult(ResultCode.LOGINKEY_EXPIRE, null);
                    }

                  }
                }
                break;
              default:
                break;
              }
              
            }
          });
          

        }

      }
    });

  }


  /**
   * 监听器
   * 
   * 
   */
  public interface RecommendListener {
    /**
     * result is null for FAIL and LOGINKEY_EXPIRE.
     */
    void onResult(ResultCode resultCode, List<BaseItemInfo> result);
  }

  /**
   * 结果码
   * 
   * 
   */
  public enum ResultCode {
    SUCCESS, FAIL, LOGINKEY_EXPIRE
  }
}
